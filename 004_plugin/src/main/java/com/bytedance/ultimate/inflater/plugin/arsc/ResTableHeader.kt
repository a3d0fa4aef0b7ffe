package com.bytedance.ultimate.inflater.plugin.arsc

/**
 * ResTable reads this first, then skips header.headerSize bytes.
 */
data class ResTableHeader(
    @unit_size_t_group val header: ResChunkHeader,
    /**
     * The number of ResTable_package structures.
     */
    @unit_32_t val packageCount: Int,
)
