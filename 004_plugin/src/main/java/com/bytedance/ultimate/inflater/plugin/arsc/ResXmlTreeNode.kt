package com.bytedance.ultimate.inflater.plugin.arsc

/**
 * Data every XML node carries: chunk header, source line number and comment reference.
 */
@ResStringPoolRefContainer
data class ResXmlTreeNode(
    @unit_size_t_group
    val header: ResChunkHeader,
    @unit_32_t val lineNumber: Int,
    @unit_size_t_group
    val comment: ResStringPoolRef
)
