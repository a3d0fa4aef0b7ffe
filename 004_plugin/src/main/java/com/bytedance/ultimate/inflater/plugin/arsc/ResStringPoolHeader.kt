/*
 * Models a string pool chunk header: a nested chunk header followed by five 32-bit fields.
 * FlagsFieldCaster converts the flags field to and from the Flags enum.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class ResStringPoolHeader(
        @unit_size_t_group
        val header: ResChunkHeader,

        @unit_32_t val stringCount: Int,
        @unit_32_t val styleCount: Int,
        @FieldCast(FlagsFieldCaster::class) @unit_32_t val flags: Flags,
        @unit_32_t val stringsStart: Int,
        @unit_32_t val stylesStart: Int,
) {
    enum class Flags(val value: Int) {
        UNKNOWN(0),
        SORTED_FLAG(1 shl 0),
        UTF8_FLAG(1 shl 8);

        /**
         * True only when the decoded constant is exactly UTF8_FLAG.
         */
        inline val isUtf8: Boolean
            get() = this == UTF8_FLAG
    }

    class FlagsFieldCaster : IntFieldTransformCaster<Flags>() {
        override fun castTransform(value: Int): Flags = value.toFlags()
        override fun unCastTransform(value: Flags): Int = value.value
    }
}
