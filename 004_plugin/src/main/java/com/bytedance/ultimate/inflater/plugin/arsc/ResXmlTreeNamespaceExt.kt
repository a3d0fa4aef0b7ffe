/*
 * Holds prefix and URI string references used by namespace tree nodes.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

@ResStringPoolRefContainer
data class ResXmlTreeNamespaceExt(
    @unit_size_t_group
    val prefix: ResStringPoolRef,
    @unit_size_t_group
    val uri: ResStringPoolRef
)
