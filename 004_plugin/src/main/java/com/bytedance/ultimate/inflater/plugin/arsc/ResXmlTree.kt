/*
 * Parses a compiled Android binary XML tree from raw bytes into its header, string pool, resource
 * map, namespaces and a single root element. setTo validates the header sizes, walks the chunks
 * after the header, keeps the string pool and resource map, and turns node chunks into tree nodes.
 * parseResXmlTreeNodes then pairs start and end chunks on stacks to build the namespace list and
 * the element hierarchy, and finally names are resolved against the string pool. The
 * lateinit-backed properties can only be read after setTo has run.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import com.bytedance.ultimate.inflater.plugin.arsc.single.SingleNodeResXmlTree
import java.util.Collections
import java.util.Stack

class ResXmlTree {
    private lateinit var _dataList: List<Byte>
    val dataList: List<Byte>
        get() {
            // Returns a read-only view of the list passed to setTo, not a copy.
            return Collections.unmodifiableList(_dataList)
        }

    private lateinit var _header: ResXmlTreeHeader
    val header: ResXmlTreeHeader
        get() {
            return _header
        }

    private var _size: Int = 0
    val size: Int
        get() {
            return _size
        }

    private lateinit var _stringPool: ResStringPool
    val stringPool: ResStringPool
        get() {
            return _stringPool
        }

    private lateinit var _resourceMap: ResXmlResourceMap
    val resourceMap: ResXmlResourceMap
        get() {
            return _resourceMap
        }

    private val _namespaces = mutableListOf<ResXmlTreeNodeNamespace>()
    val namespaces: List<ResXmlTreeNodeNamespace>
        get() {
            return Collections.unmodifiableList(_namespaces)
        }

    private lateinit var _rootNode: ResXmlTreeNodeElement
    val rootNode: ResXmlTreeNodeElement
        get() {
            return _rootNode
        }

    fun setTo(data: ByteArray) {
        setTo(data.toList())
    }

    fun setTo(dataList: List<Byte>) {
        _dataList = dataList
        val byteList = ByteList(dataList)
        _header = byteList.cast(ResXmlTreeHeader::class.java)
        _size = _header.header.size
        // The header must fit inside the declared chunk size, and that size must fit in the data;
        // e.g. headerSize 8 and size 100 with only 80 bytes of data throws here.
        if (_header.header.headerSize > _size || _size > byteList.size) {
            throw IllegalStateException(
                "header size ${_header.header.headerSize} or " +
                "total size $_size" +
                " is large than data size : ${byteList.size}"
            )
        }

        // Moves past the tree header so that chunk iteration starts at the first child chunk
        // rather than at the tree chunk itself.
        byteList += _header.header.headerSize

        val chunkList = byteList.chunkMapNotNull { header, chunk ->
            when (header.type) {
                ResXmlType.RES_STRING_POOL_TYPE -> {
                    _stringPool = chunk.cast(ResStringPool::class.java)
                    Unit
                }
                ResXmlType.RES_XML_RESOURCE_MAP_TYPE -> {
                    _resourceMap = chunk.cast(ResXmlResourceMap::class.java)
                    Unit
                }
                ResXmlType.RES_XML_FIRST_CHUNK_TYPE,
                ResXmlType.RES_XML_START_NAMESPACE_TYPE,
                ResXmlType.RES_XML_END_NAMESPACE_TYPE,
                ResXmlType.RES_XML_START_ELEMENT_TYPE,
                ResXmlType.RES_XML_END_ELEMENT_TYPE -> castAsTreeNode(chunk)
                else -> null
            }
        }

        // The string pool and resource map branches yield Unit, so this filter keeps only the node
        // objects for tree building.
        parseResXmlTreeNodes(chunkList.filterIsInstance<IResXmlTreeNode>())

        namespaces.forEach {
            it.updateWithResStringPool(stringPool)
        }

        // If no element was closed, _rootNode is uninitialized and this access throws.
        rootNode.updateWithResStringPool(stringPool)
    }

    private fun parseResXmlTreeNodes(treeNodeList: List<IResXmlTreeNode>) {
        // Every start chunk needs a matching end chunk, so an odd count cannot be balanced; an
        // even but misordered list still fails when pop hits an empty stack.
        if (treeNodeList.size % 2 != 0) {
            throw IllegalStateException("Invalid size of ResXmlTreeNode.")
        }

        val namespaceList = mutableListOf<ResXmlTreeNodeNamespace>()
        val namespaceStack = Stack<ResXmlTreeNodeNamespace>()
        val elementStack = Stack<ResXmlTreeNodeElement>()

        treeNodeList.forEach {
            if (it is ResXmlTreeStartNamespace) {
                val namespace = ResXmlTreeNodeNamespace()
                namespace.start = it
                namespaceList += namespace
                namespaceStack.push(namespace)
                return@forEach
            }

            if (it is ResXmlTreeEndNamespace) {
                // An end namespace closes the most recently opened namespace.
                namespaceStack.pop().end = it
                return@forEach
            }

            if (it is ResXmlTreeStartElement) {
                val element = ResXmlTreeNodeElement()
                element.start = it
                elementStack.push(element)
                return@forEach
            }

            if (it is ResXmlTreeEndElement) {
                // Elements are linked when they close, to whatever element is still open; for
                // <A><B/></A>, ending B attaches it to A, and ending A leaves the stack empty so A
                // becomes root.
                val element = elementStack.pop()
                element.end = it
                val parent = if (elementStack.empty()) {
                    null
                } else {
                    elementStack.peek()
                }
                if (parent != null) {
                    element.setParent(parent)
                } else {
                    // An element without parent is the root; only one is allowed.
                    if (this::_rootNode.isInitialized) {
                        throw IllegalStateException("Can not set rootNode twice.")
                    }
                    _rootNode = element
                }
                return@forEach
            }
            // Any other node type, including one produced from RES_XML_FIRST_CHUNK_TYPE, is
            // rejected.
            throw IllegalStateException("Invalid node : $it")
        }

        // Replaces rather than appends, so the namespaces reflect only this parse.
        _namespaces.clear()
        _namespaces.addAll(namespaceList)
    }

    fun asSingleNodeResXmlTree(layoutFullName: String): SingleNodeResXmlTree {
        return SingleNodeResXmlTree.parse(this, layoutFullName)
    }
}

/**
 * Convenience entry points that construct a tree and parse the given bytes in one step.
 */
fun ByteArray.toResXmlTree(): ResXmlTree = ResXmlTree().also {
    it.setTo(this)
}

fun List<Byte>.toResXmlTree(): ResXmlTree = ResXmlTree().also {
    it.setTo(this)
}
