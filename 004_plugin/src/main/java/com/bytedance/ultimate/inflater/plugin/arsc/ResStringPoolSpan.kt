/*
 * Pairs a string pool reference with first and last 32-bit character positions.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

@ResStringPoolRefContainer
data class ResStringPoolSpan(
        @unit_size_t_group
        val ref: ResStringPoolRef,
        @unit_32_t val firstChar: Int,
        @unit_32_t val lastChar: Int,
)
