package com.bytedance.ultimate.inflater.plugin.arsc

import kotlin.reflect.KClass

/**
 * Description:
 * 表示 Field 字段下用来实现 AOP的切面，此切面需要继承 [FieldCaster]
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldCast(val value:KClass<out FieldCaster<*>>)
