/*
 * Models the resource-map chunk of binary XML as its header plus a list of four-byte resource IDs.
 * The nested caster builds resIds from the chunk bytes using the header field's sizes, and reports
 * the field's size as the sum of the ID bytes.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field

data class ResXmlResourceMap(
        @unit_size_t_group
        val header: ResChunkHeader,
        @FieldCast(ResIdsFieldCaster::class)
        // uint_32_t
        val resIds: List<ResId>
) {

    data class ResId(
        val id: String,
        val data: List<Byte>
    )

    class ResIdsFieldCaster : AbsFieldCaster<List<ResId>>() {

        private val header: ResChunkHeader by lazy {
            getFieldValue("header")
        }

        private val headerIndex: Int by lazy {
            getFieldIndex("header")
        }

        override fun getFieldSize(field: Field, value: List<ResId>): Int {
            return value.sumOf {
                it.data.size
            }
        }

        override fun cast(field: Field, byteList: ByteList): List<ResId> {
            val list = byteList.subList(headerIndex, header.headerSize, header.size)
            // IDs are fixed four-byte entries: a 12-byte region yields three ResIds, while 10
            // bytes throws.
            if (list.size % 4 != 0) {
                throw IllegalStateException("Invalid resIds")
            }
            return list.chunked(4).map {
                ResId(
                    id = it.toHex(),
                    data = it
                )
            }
        }

        /**
         * Re-encoding is left entirely to the interceptor; if it returns null, this throws.
         */
        override fun unCast(field: Field, value: List<ResId>, interceptor: UnCastInterceptor): List<Byte> {
            return interceptor.intercept(field, value)
                ?: throw IllegalStateException("Cannot unCast resIds.")
        }

    }

}
