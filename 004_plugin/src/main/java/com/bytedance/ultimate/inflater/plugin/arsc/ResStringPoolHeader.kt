package com.bytedance.ultimate.inflater.plugin.arsc

data class ResStringPoolHeader(
        @unit_size_t_group
        val header: ResChunkHeader,

        val stringCount: @unit_32_t Int,
        val styleCount: @unit_32_t Int,
        @FieldCast(FlagsFieldCaster::class) val flags: @unit_32_t Flags,
        val stringsStart: @unit_32_t Int,
        val stylesStart: @unit_32_t Int,
) {
    enum class Flags(val value: Int) {
        UNKNOWN(0),
        SORTED_FLAG(1 shl 0),
        UTF8_FLAG(1 shl 8);

        /**
         * True only for the exact UTF8_FLAG entry; a raw value of 0x101, with both bits set, is
         * cast to UNKNOWN and reads false.
         */
        inline val isUtf8: Boolean
            get() = this == UTF8_FLAG
    }

    class FlagsFieldCaster : IntFieldTransformCaster<Flags>() {
        override fun castTransform(value: Int): Flags = value.toFlags()
        override fun unCastTransform(value: Flags): Int = value.value
    }
}
