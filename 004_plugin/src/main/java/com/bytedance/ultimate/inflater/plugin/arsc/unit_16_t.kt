package com.bytedance.ultimate.inflater.plugin.arsc

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

// unit_16_t means an unsigned 2-byte short.
@Target(AnnotationTarget.FIELD)
annotation class unit_16_t
