/*
 * Marks a field whose size is the summed size of its type.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

@Target(AnnotationTarget.FIELD)
annotation class unit_size_t_group
