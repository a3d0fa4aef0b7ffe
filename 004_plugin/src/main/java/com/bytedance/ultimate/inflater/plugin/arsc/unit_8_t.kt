package com.bytedance.ultimate.inflater.plugin.arsc

// unit_8_t means an unsigned 1-byte value.
@Target(AnnotationTarget.FIELD)
annotation class unit_8_t
