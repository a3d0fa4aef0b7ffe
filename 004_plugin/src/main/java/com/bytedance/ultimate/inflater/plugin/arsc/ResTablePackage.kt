/*
 * Parses a resource table package chunk into a data class and builds lookup tables from type and
 * resource names to packed resource ids, and from ids back to names. Annotated casters fill the
 * fields from a shared ByteList. The string-pool, type-spec and type casters move the cursor to
 * positions measured from the package header's index. The init block resolves every entry key
 * against the key string pool before building the maps, and the two lookup methods translate a
 * type name to its one-based index in the type string pool.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field

data class ResTablePackage(

    @unit_size_t_group
    val header: ResChunkHeader,

    @unit_32_t
    val id: Int,

    @FieldCast(FieldNameCaster::class)
    val nameInfo: NameInfo,

    @unit_32_t
    val typeStrings: Int,

    @unit_32_t
    val lastPublicType: Int,

    @unit_32_t
    val keyStrings: Int,

    @unit_32_t
    val lastPublicKey: Int,

    @unit_32_t
    val typeIdOffset: Int,

    @FieldCast(FieldTypeStringPoolCaster::class)
    val typeStringPool: ResStringPool,

    @FieldCast(FieldKeyStringPoolCaster::class)
    val keyStringPool: ResStringPool,

    @FieldCast(FieldTypeSpecsCaster::class)
    val typeSpecs: List<ResTableTypeSpec>,

    @FieldCast(FieldTypeTypesCaster::class)
    val typeTypes: Map<Int, List<ResTableType>>

) {

    val name = nameInfo.string

    private val resourceTypeToTypeId: Map<String, Int>
    private val typeIdToResourceId: Map<Int, Map<String /*resourceName*/, ResourceId>>
    private val typeIdToResourceName: Map<Int, Map</*id*/Int, /*resourceName*/String>>

    init {
        // A zero package id is rejected, so every built resource id carries a non-zero package
        // byte.
        if (id == 0) throw IllegalStateException("invalid id")
        // Keys must hold their resolved strings before typeIdToResourceId is built below, because
        // that step reads key.value.
        typeTypes.values.flatten()
            .flatMap { it.entries.values }
            .map { it.entry.key }
            .forEach { it.updateValue(keyStringPool) }

        // Type ids are one-based positions in the type string pool: if index 0 is "attr" and index
        // 1 is "layout", then "layout" maps to 2. A repeated type name keeps its last index,
        // because toMap keeps the last pair.
        resourceTypeToTypeId = typeStringPool.strings
            .map { it.string }
            .mapIndexed { index, type ->
                type to (index + 1)
            }
            .toMap()

        val packageId = id
        typeIdToResourceId = typeTypes
            .map { (typeId, typeList) ->
                typeId to typeList
                    .flatMap { it.entries.entries }
                    .map { (entryId, entry) ->
                        val resourceName = entry.entry.key.value
                        if (resourceName != null) {
                            // Joins the entry id as two bytes, the type id as one byte and the
                            // package id as one byte, in that order, into a four-byte list that is
                            // turned into the numeric value and a hex string.
                            resourceName to listOf(
                                entryId.toByteList(2),
                                typeId.toByteList(1),
                                packageId.toByteList(1)
                            )
                                .flatten()
                                .let {
                                    ResourceId(
                                        value = it.toInt(),
                                        hex = it.toHex()
                                    )
                                }
                        } else {
                            // Entries whose key has no resolved name are left out. A name repeated
                            // within one type keeps only its last entry.
                            return@map null
                        }
                    }
                    .filterNotNull()
                    .toMap()
            }
            .toMap()

        // Inverts each per-type map so that a full packed id value leads back to its resource
        // name.
        typeIdToResourceName = typeIdToResourceId
            .map { (typeId, resources) ->
                typeId to resources
                    .map { (resourceName, resourceId) ->
                        resourceId.value to resourceName
                    }
                    .toMap()
            }
            .toMap()

    }

    /**
     * Returns null when the type name is not in the type pool or the name is not among that type's
     * entries.
     */
    fun getResourceId(type: String, name: String): Int? {
        return resourceTypeToTypeId[type]?.let { typeId ->
            typeIdToResourceId[typeId]?.get(name)?.value
        }
    }

    /**
     * The id must be the full packed value built in init, not just the entry index.
     */
    fun getResourceName(type: String, id: Int): String? {
        return resourceTypeToTypeId[type]?.let { typeId ->
            typeIdToResourceName[typeId]?.get(id)
        }
    }


    data class ResourceId(
        val value: Int,
        val hex: String
    )


    data class NameInfo(
        val data: List<Byte>,
        val string: String
    )

    class FieldNameCaster : DefaultFieldCaster<NameInfo>() {

        companion object {
            /**
             * The package name always takes this fixed width, whatever the length of the text.
             */
            private const val FIELD_SIZE = 256
        }

        override fun getFieldSize(field: Field, value: NameInfo): Int {
            return FIELD_SIZE
        }

        override fun cast(field: Field, byteList: ByteList): NameInfo {
            val data = byteList.subList(0, FIELD_SIZE)
            // Each two-byte pair becomes one character. Trailing zero characters are dropped,
            // which strips the padding, but zeros inside the text are kept.
            val string = data.chunked(2)
                .map { it.toInt().toChar() }
                .dropLastWhile { it.code == 0 }
                .joinToString("") { it.toString() }
            return NameInfo(
                data = data,
                string = string
            )
        }

    }

    abstract class AbsStringPoolCaster : DefaultFieldCaster<ResStringPool>() {

        private val headerIndex : Int by lazy { getFieldIndex("header") }
        abstract val fromOffsetFieldName: String

        /**
         * Reports the pool's own chunk size, as read from its header.
         */
        override fun getFieldSize(field: Field, value: ResStringPool) = value.run {
            header.header.size
        }

        final override fun cast(field: Field, byteList: ByteList): ResStringPool {
            val fromOffset = (getFieldValue(fromOffsetFieldName) as Number).toInt()
            // Moves the cursor to the header index plus the offset field. For example, with the
            // header at 100, the cursor at 400 and an offset of 288, the cursor moves by -12 to
            // 388.
            byteList += (headerIndex - byteList.currentIndex + fromOffset)
            return byteList.cast(ResStringPool::class.java)
        }
    }

    class FieldTypeStringPoolCaster : AbsStringPoolCaster() {
        override val fromOffsetFieldName = "typeStrings"
    }

    class FieldKeyStringPoolCaster : AbsStringPoolCaster() {
        override val fromOffsetFieldName = "keyStrings"
    }

    class FieldTypeSpecsCaster : DefaultFieldCaster<List<ResTableTypeSpec>>() {

        private val header : ResChunkHeader by lazy {
            getFieldValue("header")
        }
        private val headerIndex : Int by lazy { getFieldIndex("header") }

        override fun cast(field: Field, byteList: ByteList): List<ResTableTypeSpec> {
            // Starts scanning just past the package header, headerSize bytes after its index.
            byteList += (headerIndex - byteList.currentIndex + header.headerSize)
            val list = ArrayList<ResTableTypeSpec>()
            // Reads each following chunk header and keeps only type-spec chunks. Every chunk,
            // matched or not, is skipped by its declared size until the list is no longer valid.
            while (byteList.isValid) {
                val chunk = byteList.cast(ResChunkHeader::class.java)
                if (chunk.type == ResXmlType.RES_TABLE_TYPE_SPEC_TYPE) {
                    list += byteList.cast(ResTableTypeSpec::class.java)
                }
                byteList += chunk.size
            }
            return list
        }

    }

    class FieldTypeTypesCaster: DefaultFieldCaster<Map<Int, List<ResTableType>>>() {

        private val header : ResChunkHeader by lazy {
            getFieldValue("header")
        }
        private val headerIndex : Int by lazy { getFieldIndex("header") }

        override fun cast(field: Field, byteList: ByteList): Map<Int, List<ResTableType>> {
            byteList += (headerIndex - byteList.currentIndex + header.headerSize)
            val map = LinkedHashMap<Int, MutableList<ResTableType>>()
            while (byteList.isValid) {
                val chunk = byteList.cast(ResChunkHeader::class.java)
                if (chunk.type == ResXmlType.RES_TABLE_TYPE_TYPE) {
                    val type = byteList.cast(ResTableType::class.java)
                    // Groups every type chunk under its id in the order the chunks are read, so
                    // one id can collect several chunks.
                    map.getOrPut(type.id) {ArrayList()} += type
                }
                byteList += chunk.size
            }
            return map
        }

    }

}
