/*
 * Pairs a generic tree node header with end-element extension data.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class ResXmlTreeEndElement(
    @unit_size_t_group
    val node: ResXmlTreeNode,
    @unit_size_t_group
    val ext: ResXmlTreeEndElementExt
) : IResXmlTreeNode
