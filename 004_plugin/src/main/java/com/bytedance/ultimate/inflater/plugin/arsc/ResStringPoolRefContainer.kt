package com.bytedance.ultimate.inflater.plugin.arsc

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Runtime retention is needed because hasRefStringPoolRef reads this through declaredAnnotations.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ResStringPoolRefContainer
