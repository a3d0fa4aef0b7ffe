/*
 * A single name and value pair inside a map entry's list.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

@ResStringPoolRefContainer
data class ResTableMap(
    @unit_size_t_group
    val name: ResStringPoolRef,
    @unit_size_t_group
    val value: ResValue,
)
