/*
 * Describes a map entry: the shared entry header, a parent reference and a count, followed by
 * count ResTableMap records that a custom caster decodes.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field

data class ResTableMapEntry(
    @unit_size_t_group
    override val entry: ResTableEntry,
    /*
    {ResTable_ref} Resource identifier of the parent mapping, or 0 if there is none.
     */
    @unit_size_t_group
    val parent: ResStringPoolRef,
    @unit_32_t
    val count: Int,
    @FieldCast(FieldValuesCaster::class)
    val values: List<ResTableMap>,
) : IResTableEntry {

    class FieldValuesCaster : DefaultFieldCaster<List<ResTableMap>>() {
        private val count by lazy { (getFieldValue("count") as Number).toInt() }
        private val resTableMapSize by lazy { ResTableMap::class.sizeOf() }
        override fun cast(field: Field, byteList: ByteList): List<ResTableMap> {
            // Takes count times the record size in bytes from the start and cuts them into
            // records, so count 3 with 12-byte records gives 36 bytes and three maps, and count 0
            // gives an empty list.
            return byteList.subList(0, count * resTableMapSize)
                .chunked(resTableMapSize)
                .map { ByteList(it).cast<ResTableMap>() }
        }
    }

}
