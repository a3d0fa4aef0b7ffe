/*
 * Represents an element as a start/end pair linked into a parent-child tree, and pushes
 * string-pool resolution down through that tree.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import com.android.build.gradle.internal.utils.toImmutableList

class ResXmlTreeNodeElement : AbsResXmlTreeNodePair<ResXmlTreeStartElement, ResXmlTreeEndElement>() {
    val name by lazy {
        start.name
    }

    val attributes by lazy {
        start.attributes
    }

    private var _parent: ResXmlTreeNodeElement? = null
    private val _children: MutableList<ResXmlTreeNodeElement> = mutableListOf()

    val parent: ResXmlTreeNodeElement? get() = _parent
    /**
     * Links both ways by recording the parent and appending this element to its children; a second
     * call throws, so an element joins only one parent.
     */
    fun setParent(parent: ResXmlTreeNodeElement) {
        if (_parent != null) {
            throw IllegalStateException("Cannot set parent twice.")
        }
        _parent = parent
        parent._children += this
    }

    /**
     * Returns null rather than an empty list when there are no children; otherwise it returns an
     * immutable list built from them.
     */
    val children: List<ResXmlTreeNodeElement>?
        get() = if (_children.isEmpty()) {
            null
        } else {
            _children.toImmutableList()
        }

    /**
     * Resolves this pair through the base class, then recurses so every descendant is resolved
     * with the same pool.
     */
    override fun updateWithResStringPool(resStringPool: ResStringPool) {
        super.updateWithResStringPool(resStringPool)
        _children.forEach {
            it.updateWithResStringPool(resStringPool)
        }
    }
}
