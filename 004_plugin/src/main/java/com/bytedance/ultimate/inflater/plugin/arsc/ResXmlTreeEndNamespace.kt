/*
 * End-namespace node that exposes its prefix and URI strings lazily.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class ResXmlTreeEndNamespace(
    @unit_size_t_group
    val node: ResXmlTreeNode,
    @unit_size_t_group
    val ext: ResXmlTreeNamespaceExt
) : IResXmlTreeNode {
    /**
     * Cached on first read; throws if the value is null.
     */
    val prefix by lazy {
        ext.prefix.value!!
    }

    val uri by lazy {
        ext.uri.value!!
    }
}
