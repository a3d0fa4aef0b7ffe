/*
 * Parses a compiled resources table from raw bytes and maps resource names to ids and back. It
 * reads the table header, skips past it, then steps through the chunks that follow, keeping the
 * string pool and each package chunk and ignoring every other type. After that, string pool
 * references in value and map entries are resolved against the pool. Lookups try the packages in
 * parse order and return the first match.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.util.ArrayList
import java.util.Collections

/**
 * Parsed resources table: the table header followed by the global string pool
 * and the package chunks.
 */
class ResTable(data: ByteArray) {

    private lateinit var _header: ResTableHeader
    private lateinit var _stringPool: ResStringPool
    private val _resTablePackages: MutableList<ResTablePackage> = ArrayList()

    val header: ResTableHeader get() = _header
    val size get() = header.header.size
    val stringPool: ResStringPool get() = _stringPool
    val resTablePackages: List<ResTablePackage> get() = Collections.unmodifiableList(_resTablePackages)

    init {
        // References are resolved only after every chunk is read, so the string pool is already
        // set when updateValue is called.
        addInternal(data)
        // Resolve every string pool reference held by the entries against the global string pool.
        _resTablePackages.flatMap { p -> p.typeTypes.flatMap { it.value } }
            .map { it.entries }
            .forEach { entryMap ->
                entryMap.forEach { (_, entry) ->
                    when (entry) {
                        is ResValueResTableEntry -> entry.resValue.getAllResStringPoolRefs()
                        is ResTableMapEntry -> entry.values.getAllResStringPoolRefs()
                        else -> null // Ignore unknown entry.
                    }?.forEach { ref -> ref.updateValue(_stringPool) }
                }
            }
    }

    private fun addInternal(data: ByteArray) {

        val byteList = ByteList(data.toList())

        _header = byteList.cast()

        // Skips the table header so that the loop starts at the first child chunk.
        byteList += header.header.headerSize

        while (byteList.isValid) {
            val chunk = byteList.cast<ResChunkHeader>()
            when (chunk.type) {
                ResXmlType.RES_STRING_POOL_TYPE -> {
                    // If more than one string pool chunk appears, the last one read replaces the
                    // earlier ones.
                    _stringPool = byteList.cast()
                }
                ResXmlType.RES_TABLE_PACKAGE_TYPE -> {
                    val resTablePackage: ResTablePackage = byteList.cast()
                    _resTablePackages.add(resTablePackage)
                }
                else -> {
                }
            }
            // Moves past the whole chunk, header and body, so the next cast lands on the following
            // chunk.
            byteList += chunk.size
        }
    }

    fun getLayoutId(layoutName: String) = getResourceId("layout", layoutName)

    fun getLayoutName(layoutId: Int) = getResourceName("layout", layoutId)

    fun getResourceId(type: String, name: String): Int {
        _resTablePackages.forEach { p ->
            val resourceId = p.getResourceId(type, name)
            if (resourceId != null) {
                return resourceId
            }
        }
        // When no package matches, error throws an IllegalStateException that names the type and
        // the name.
        error("Cannot get resource id with type $type and name $name")
    }

    fun getResourceName(type: String, id: Int): String {
        _resTablePackages.forEach { p ->
            val resourceName = p.getResourceName(type, id)
            if (resourceName != null) {
                return resourceName
            }
        }
        error("Cannot get resource name with type $type and id $id")
    }

}
