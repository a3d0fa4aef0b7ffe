package com.bytedance.ultimate.inflater.plugin.arsc

// unit_32_t means an unsigned 4-byte integer.
@Target(AnnotationTarget.FIELD)
annotation class unit_32_t
