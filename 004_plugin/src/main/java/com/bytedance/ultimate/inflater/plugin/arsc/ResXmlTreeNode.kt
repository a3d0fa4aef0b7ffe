/*
 * Defines the common node header with a line number and comment reference, and dispatches raw
 * chunk bytes to the matching node type by chunk type.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

@ResStringPoolRefContainer
data class ResXmlTreeNode(
    @unit_size_t_group
    val header: ResChunkHeader,
    @unit_32_t val lineNumber: Int,
    @unit_size_t_group
    val comment: ResStringPoolRef
)

/**
 * Reads the chunk header first, then parses the same bytes again as the node class its type
 * selects; any other type throws IllegalStateException.
 */
fun castAsTreeNode(byteList: ByteList): IResXmlTreeNode {
    val header = cast(byteList, ResChunkHeader::class.java)
    return when (header.type) {
        // The first-chunk type shares this branch, so it parses as a start-namespace node.
        ResXmlType.RES_XML_FIRST_CHUNK_TYPE,
        ResXmlType.RES_XML_START_NAMESPACE_TYPE
        -> cast(byteList, ResXmlTreeStartNamespace::class.java)

        ResXmlType.RES_XML_END_NAMESPACE_TYPE
        -> cast(byteList, ResXmlTreeEndNamespace::class.java)

        ResXmlType.RES_XML_START_ELEMENT_TYPE
        -> cast(byteList, ResXmlTreeStartElement::class.java)

        ResXmlType.RES_XML_END_ELEMENT_TYPE
        -> cast(byteList, ResXmlTreeEndElement::class.java)
        else -> throw IllegalStateException("type ${header.type} is not ResXmlTreeNode.")
    }
}
