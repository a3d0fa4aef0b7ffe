package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field

/**
 * struct ResTable_typeSpec
 * {
 *     struct ResChunk_header header;
 *
 *     // The type identifier this chunk is holding.  Type IDs start
 *     // at 1 (corresponding to the value of the type bits in a
 *     // resource identifier).  0 is invalid.
 *     uint8_t id;
 *
 *     // Must be 0.
 *     uint8_t res0;
 *     // Must be 0.
 *     uint16_t res1;
 *
 *     // Number of uint32_t entry configuration masks that follow.
 *     uint32_t entryCount;
 *
 *     // Repeated entryCount * sizeof(uint32_t) times.  The index here is
 *     // the resource entry.  The value is a bitmask of configuration
 *     // differences (CONFIG_*) impacted by the resource when selecting values.
 *     // uint32_t entryConfigs[];
 * }
 *
 */
data class ResTableTypeSpec(
        @unit_size_t_group val header: ResChunkHeader,
        @unit_8_t val id: Int,
        @unit_8_t val res0: Int,
        @unit_16_t val res1: Int,
        @unit_32_t val entryCount: Int,
        @FieldCast(FieldEntriesCaster::class) val entries: List<EntryInfo>
) {

    /**
     * One 4-byte configuration mask kept as raw bytes, with its hex text.
     */
    data class EntryInfo(val data: List<Byte>, val hex: String)

    class FieldEntriesCaster : DefaultFieldCaster<List<EntryInfo>>() {
        private val entryCount: Int by lazy {
            (getFieldValue("entryCount") as Number).toInt()
        }

        override fun getFieldSize(field: Field, value: List<EntryInfo>): Int {
            // Four bytes per entry, e.g. entryCount 3 gives 12.
            return entryCount * 4
        }

        override fun cast(field: Field, byteList: ByteList): List<EntryInfo> {
            // Masks are split into 4-byte groups but never decoded to integers.
            return byteList.subList(0, 4 * entryCount)
                    .chunked(4)
                    .map {
                        EntryInfo(it, it.toHex())
                    }
        }

    }

}
