package com.bytedance.ultimate.inflater.plugin.arsc

// unit_16_t means an unsigned 2-byte short.
@Target(AnnotationTarget.FIELD)
annotation class unit_16_t
