package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTree
import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTreeNodeElement

/**
 * One element of a layout: its name, its attributes and, in [data], a compiled XML that holds
 * only this element. Its children are wrapped the same way.
 */
class SingleNodeResXmlTree private constructor(
    private val tree: ResXmlTree,
    private val element: ResXmlTreeNodeElement,
    private val layoutFullName: String
) {
    val viewName: String
        get() = element.name

    /**
     * Header, string pool, resource map, namespaces and this one element, with the string pool
     * cut down to the strings the element uses.
     */
    val data: List<Byte> by lazy {
        ResXmlTreeGenerator.elementAsResXmlTree(
            tree.header, tree.stringPool, tree.resourceMap, tree.namespaces, element
        )
    }

    /**
     * Null, not empty, when the element has no children.
     */
    val children: List<SingleNodeResXmlTree>? by lazy {
        element.children?.map { SingleNodeResXmlTree(tree, it, layoutFullName) }
    }

    /**
     * Keyed by the name without namespace. References come as hex strings ("0x7f0a0001"), ints
     * as Int, strings as String.
     */
    fun getAttribute(name: String): Any? = element.attributes[name]

    fun requireAttribute(name: String): String = getAttribute(name)?.toString()
        ?: throw IllegalStateException("Cannot find attribute $name of <$viewName> in $layoutFullName")

    companion object {
        fun parse(tree: ResXmlTree, layoutFullName: String): SingleNodeResXmlTree {
            return SingleNodeResXmlTree(tree, tree.rootNode, layoutFullName)
        }
    }
}
