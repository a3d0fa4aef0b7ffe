package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field
import java.util.TreeMap

/**
 * struct ResTable_type
 * {
 *     // Type of the data stored in this entry. DO NOT CHANGE THIS
 *     // FORMAT.
 *     uint8_t id;
 *
 *     uint8_t flags;
 *
 *     // Must be 0.
 *     uint16_t reserved;
 *
 *     // Number of uint32_t entry indices that follow.
 *     uint32_t entryCount;
 *
 *     // Offset from header where ResTable_entry data starts.
 *     uint32_t entriesStart;
 *
 *     // Configuration this collection of entries is designed for.
 *     union
 *     {
 *         const ResTable_config config;
 *         uint32_t _copy_data[MIN_TABLE_CONFIG_BYTE_COUNT / sizeof(uint32_t)];
 *     }
 *
 *     // Followed by uin32_t entryCount;
 * }
 */
data class ResTableType(
        @unit_size_t_group val header: ResChunkHeader,
        @unit_8_t val id: Int,
        @unit_8_t val flags: Int,
        @unit_16_t val reserved: Int,
        @unit_32_t val entryCount: Int,
        @unit_32_t val entriesStart: Int,
        @unit_size_t_group @FieldCast(FieldConfigCaster::class) val config: ResTableConfig,

        @FieldCast(FieldEntriesCaster::class) val entries: Map<Int, IResTableEntry>
) {


    /**
     * * These can be added to ResTable_type's flags.
     * enum
     * {
     *     // If set, this is a sparse map of entries to data, instead of a
     *     // dense array with all values.
     *     FLAG_SPARSE = 0x01,
     * };
     */
    fun isSparseEntry(): Boolean {
        // Equality, not a bit test: flags with any other bit set alongside 0x01 return false here.
        return flags == FLAG_SPARSE
    }

    class FieldConfigCaster : DefaultFieldCaster<ResTableConfig>() {
        override fun getFieldSize(field: Field, value: ResTableConfig): Int {
            return value.size
        }

        /**
         * Config length comes from its own size field, so configs of different lengths are
         * handled.
         */
        override fun cast(field: Field, byteList: ByteList): ResTableConfig {
            return cast<ResTableConfig>(byteList)
        }
    }

    class FieldEntriesCaster : DefaultFieldCaster<Map<Int, IResTableEntry>>() {
        /**
         * These read sibling fields lazily, so header, flags, entryCount, entriesStart and config
         * must be parsed before this field is cast.
         */
        private val header: ResChunkHeader by lazy {
            getFieldValue("header")
        }
        private val flags: Int by lazy {
            (getFieldValue("flags") as Number).toInt()
        }
        private val entryCount: Int by lazy {
            (getFieldValue("entryCount") as Number).toInt()
        }
        private val entriesStart: Int by lazy {
            (getFieldValue("entriesStart") as Number).toInt()
        }
        private val headerIndex: Int by lazy {
            getFieldIndex("header")
        }
        private val configIndex: Int by lazy {
            getFieldIndex("config")
        }
        private val configSize: Int by lazy {
            getFieldValue<ResTableConfig>("config").size
        }

        override fun getFieldSize(field: Field, value: Map<Int, IResTableEntry>): Int {
            // Bytes from the end of config to the end of the chunk, e.g. header at 0 with size 100
            // and config at 20 with size 56 gives 24.
            return headerIndex + header.size - (configIndex + configSize)
        }

        override fun cast(field: Field, byteList: ByteList): Map<Int, IResTableEntry> {
            // Sparse tables are not parsed; they yield an empty map, as does a zero or negative
            // count.
            if (flags == FLAG_SPARSE || entryCount <= 0) {
                return emptyMap()
            }

            // The offset table lies between the end of config and entriesStart.
            val entryOffsetByteList = byteList.subList(
                    configIndex,
                    configSize,
                    (headerIndex + entriesStart - configIndex)
            ).toByteList()
            // A table whose length disagrees with entryCount gives no entries rather than misread
            // ones; integer division ignores up to 3 trailing bytes.
            if (entryOffsetByteList.size / 4 != entryCount) {
                return emptyMap()
            }

            val entryByteList = byteList.subList(headerIndex, entriesStart, header.size).toByteList()
            val entries = TreeMap<Int, IResTableEntry>()
            (0 until entryCount).forEach {
                val entryOffset = entryOffsetByteList.castToIntAndPlusAssign(4)
                // -1 (0xFFFFFFFF) means no entry for this index, so that key stays absent from the
                // map.
                if (entryOffset != IResTableEntry.NO_ENTRY) {
                    // Offsets are relative to entriesStart, so the move is undone after parsing;
                    // without that, later offsets would accumulate.
                    entryByteList += entryOffset
                    entries[it] = IResTableEntry.parse(entryByteList)
                    entryByteList -= entryOffset
                }
            }
            return entries
        }
    }

    companion object {
        private const val FLAG_SPARSE = 0x01

    }

}
