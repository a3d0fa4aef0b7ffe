/*
 * Namespace-start chunk holding a node header, then an extension whose prefix and uri resolve
 * lazily.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class ResXmlTreeStartNamespace(
    @unit_size_t_group
    val node: ResXmlTreeNode,

    @unit_size_t_group
    val ext: ResXmlTreeNamespaceExt
) : IResXmlTreeNode {
    val prefix: String by lazy {
        ext.prefix.value!!
    }

    val uri: String by lazy {
        ext.uri.value!!
    }
}
