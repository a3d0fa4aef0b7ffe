/*
 * Classifies binary XML chunk types as namespace or element tree nodes, maps raw type numbers to
 * ResXmlType, and walks a ByteList chunk by chunk, passing each header and its bytes to a
 * callback.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

fun ResXmlType.isNamespace(): Boolean {
    return when (this) {
        ResXmlType.RES_XML_FIRST_CHUNK_TYPE,
        ResXmlType.RES_XML_START_NAMESPACE_TYPE,
        ResXmlType.RES_XML_END_NAMESPACE_TYPE -> {
            true
        }
        else -> {
            false
        }
    }
}

fun ResXmlType.isElement(): Boolean {
    return when (this) {
        ResXmlType.RES_XML_START_ELEMENT_TYPE,
        ResXmlType.RES_XML_END_ELEMENT_TYPE -> {
            true
        }
        else -> {
            false
        }
    }
}

// The first chunk type is reported as a start-namespace chunk
fun Int.toResXmlType(): ResXmlType {
    // Searches every enum value in order; a number with no match throws IllegalStateException
    // instead of returning null.
    return ResXmlType.values().firstOrNull { it.value == this }?.let { ty ->
        if (ty == ResXmlType.RES_XML_FIRST_CHUNK_TYPE) {
            ResXmlType.RES_XML_START_NAMESPACE_TYPE
        } else {
            ty
        }
    } ?: throw IllegalStateException("Unknown ResXmlType : $this")
}

fun ResChunkHeader.isNamespace(): Boolean {
    return type.isNamespace()
}

fun ResChunkHeader.isElement(): Boolean {
    return type.isElement()
}

fun ResChunkHeader.isTreeNode(): Boolean {
    return isNamespace() || isElement()
}

inline fun <T> ByteList.chunkMapNotNull(
    action: (ResChunkHeader, ByteList) -> T?
): List<T> {
    val resultList = mutableListOf<T>()
    // Each pass reads the header at the current position and slices exactly header.size bytes as
    // that chunk. It then advances by the same size, until isValid turns false.
    while (isValid) {
        val header = cast<ResChunkHeader>()
        val chunk = ByteList(subList(0, header.size))
        // Null results from action are dropped, so one pass both filters and maps.
        action(header, chunk)?.let {
            resultList.add(it)
        }
        this += header.size
    }
    return resultList
}
