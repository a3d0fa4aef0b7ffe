/*
 * Header of one table entry: its size, its flag bits and a key reference.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

@ResStringPoolRefContainer
data class ResTableEntry(
    @unit_16_t val size: Int,
    @unit_16_t val flags: Int,
    @unit_size_t_group val key: ResStringPoolRef,
) {
    companion object {
        /**
         * Each flag is a distinct bit, so flags may combine them.
         */
        const val FLAG_COMPLEX = 0x0001
        const val FLAG_PUBLIC = 0x0002
        const val FLAG_WEAK = 0x0004
    }
}
