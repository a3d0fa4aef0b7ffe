package com.bytedance.ultimate.inflater.plugin.arsc

/**
 * Chunk types of the resource format, see ResourceTypes.h.
 */
enum class ResXmlType(val value: Int) {
    RES_NULL_TYPE(0),
    RES_STRING_POOL_TYPE(1),
    RES_TABLE_TYPE(2),
    RES_XML_TYPE(3),

    // Chunk types in RES_XML_TYPE
    RES_XML_FIRST_CHUNK_TYPE(0x0100),
    /**
     * Shares 0x0100 with RES_XML_FIRST_CHUNK_TYPE, so a lookup by value cannot tell the two apart.
     * Code matching one constant should also match the other.
     */
    RES_XML_START_NAMESPACE_TYPE(0x0100),
    RES_XML_END_NAMESPACE_TYPE(0x0101),
    RES_XML_START_ELEMENT_TYPE(0x0102),
    RES_XML_END_ELEMENT_TYPE(0x0103),
    RES_XML_CDATA_TYPE(0x0104),
    RES_XML_LAST_CHUNK_TYPE(0x017f),
    // This contains a uint32_t array mapping strings in the string
    // pool back to resource identifiers.
    RES_XML_RESOURCE_MAP_TYPE(0x0180),

    // Chunk types in RES_TABLE_TYPE
    RES_TABLE_PACKAGE_TYPE(0x0200),
    RES_TABLE_TYPE_TYPE(0x0201),
    RES_TABLE_TYPE_SPEC_TYPE(0x0202),
    RES_TABLE_LIBRARY_TYPE(0x0203),
    RES_TABLE_OVERLAYABLE_TYPE(0x0204),
    RES_TABLE_OVERLAYABLE_POLICY_TYPE(0x0205),
    RES_TABLE_STAGED_ALIAS_TYPE(0x0206);

}
