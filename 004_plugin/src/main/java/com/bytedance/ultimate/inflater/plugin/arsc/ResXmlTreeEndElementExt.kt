/*
 * Holds namespace and name string references that close an element.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

@ResStringPoolRefContainer
data class ResXmlTreeEndElementExt(
    @unit_size_t_group
    val ns: ResStringPoolRef,
    @unit_size_t_group
    val name: ResStringPoolRef
)
