package com.bytedance.ultimate.inflater.plugin.arsc

/**
 * The width annotations give 2, 2 and 4 bytes, so the header takes 8 bytes in all.
 */
data class ResChunkHeader(
    /** Type identifier for this chunk.  The meaning of this value depends on the containing chunk. */
    @unit_16_t
    @FieldCast(TypeCaster::class)
    val type: ResXmlType,

    /** Size of the chunk header (in bytes).  Adding this value to
     * the address of the chunk allows you to drill down into its
     * first sub-chunk, or if 0, to its payload.
     */
    @unit_16_t
    val headerSize: Int,

    /** Total size of this chunk (in bytes).  This is the chunkSize plus
     * the size of any data associated with the chunk.  Adding this value
     * to the chunk allows you to completely skip its contents (including
     * any sub-chunks).  If this is the same value as chunkSize, there is
     * no data associated with the chunk.
     */
    @unit_32_t
    val size: Int,
) {
    /**
     * Turns the raw 16-bit type into a ResXmlType and turns ResXmlType.value back into the raw
     * type.
     */
    class TypeCaster : IntFieldTransformCaster<ResXmlType>() {
        override fun castTransform(value: Int): ResXmlType {
            return value.toResXmlType()
        }

        override fun unCastTransform(value: ResXmlType): Int {
            return value.value
        }
    }
}
