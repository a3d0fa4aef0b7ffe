/*
 * Models a resource value record with a 16-bit size, a reserved byte, a type byte and 32-bit data,
 * and converts it between raw bytes and typed values. DataTypeFieldCaster turns the type byte into
 * a ResValueType. DataFieldCaster reads that decoded dataType and hands the four data bytes to
 * parseData, which builds the matching ResValueData. When writing back, string-pool values go
 * through the interceptor using their index field, and every other value writes its stored bytes
 * unchanged. Because the data caster depends on dataType, dataType has to be decoded first.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import com.bytedance.ultimate.inflater.plugin.arsc.ResValueType.*
import java.lang.reflect.Field

@ResStringPoolRefContainer
data class ResValue(@unit_16_t val size: Int,
                    @unit_8_t val res0: Int,
                    @unit_8_t @FieldCast(DataTypeFieldCaster::class)
                    val dataType: ResValueType,
                    @unit_32_t @FieldCast(DataFieldCaster::class)
                    val data: ResValueData<*>) {

    companion object {

        /**
         * Rejects any slice that is not exactly four bytes. Each branch keeps the raw bytes next
         * to the decoded value, so unCast can write them back unchanged.
         */
        fun parseData(data: List<Byte>, dataType: ResValueType): ResValueData<*> {
            if (data.size != 4) {
                throw IllegalArgumentException("size of data must be 4.")
            }
            return when (dataType) {
                TYPE_INT_DEC, TYPE_NULL,
                TYPE_INT_BOOLEAN, TYPE_FIRST_INT, TYPE_LAST_INT -> {
                    IntResValueData(data, data.toInt())
                }
                TYPE_FLOAT -> {
                    // Reinterprets the 32 raw bits as an IEEE 754 float rather than converting the
                    // integer's numeric value.
                    val value = data.toInt()
                    FloatResValueData(data,
                            Float.fromBits(value))
                }
                TYPE_REFERENCE, TYPE_DYNAMIC_REFERENCE, TYPE_ATTRIBUTE, TYPE_DYNAMIC_ATTRIBUTE -> {
                    ReferenceResValueData(data, data.toHex())
                }
                TYPE_STRING -> {
                    StringPoolResValueData(data, ResStringPoolRef(data.toInt()))
                }
                TYPE_DIMENSION -> {
                    // One packed int holds both parts: the unit comes from the unit bits, and the
                    // magnitude comes from the mantissa and radix bits.
                    val complex = data.toInt()
                    DimensionResValueData(data, complex.toDimension(),
                            complex.complexToFloat())
                }
                TYPE_INT_HEX -> {
                    HexResValueData(data, data.toHex())
                }
                TYPE_FRACTION -> {
                    val complex = data.toInt()
                    FractionResValueData(data,
                            complex.complexToFloat())
                }
                TYPE_FIRST_COLOR_INT, TYPE_INT_COLOR_ARGB8, TYPE_INT_COLOR_RGB8,
                TYPE_INT_COLOR_ARGB4, TYPE_INT_COLOR_RGB4, TYPE_LAST_COLOR_INT -> {
                    ColorResValueData(data, data.toHex())
                }


                else -> throw IllegalStateException("Unknown Type : $dataType")
            }
        }
    }

    class DataTypeFieldCaster : IntFieldTransformCaster<ResValueType>() {
        override fun castTransform(value: Int): ResValueType = value.toResValueType()

        override fun unCastTransform(value: ResValueType): Int = value.value

    }

    class DataFieldCaster : AbsFieldCaster<ResValueData<*>>() {
        override fun getFieldSize(field: Field, value: ResValueData<*>): Int {
            return 4
        }

        /**
         * Computed on first use and then cached for the lifetime of this caster instance.
         */
        private val dataType by lazy {
            getFieldValue<ResValueType>("dataType")
        }

        override fun cast(field: Field, byteList: ByteList): ResValueData<*> {
            return parseData(byteList.subList(0, 4), dataType)
        }

        override fun unCast(field: Field, value: ResValueData<*>,
                            interceptor: UnCastInterceptor): List<Byte> {
            // String references are written through the interceptor for the index field. A null
            // result throws.
            return if (value is StringPoolResValueData) {
                interceptor.intercept(StringPoolResValueData::class.java.getDeclaredField("index"),
                        value.index) ?: throw IllegalStateException("Cannot unCast StringPoolResValueData : $value")
            } else {
                value.data
            }
        }

    }
}

/**
 * Returns the first constant in declaration order whose value matches. So 0x10 gives
 * TYPE_FIRST_INT, 0x1c gives TYPE_FIRST_COLOR_INT and 0x1f gives TYPE_INT_COLOR_RGB4, never the
 * aliases declared after them.
 */
fun Int.toResValueType(): ResValueType {
    return ResValueType.values().firstOrNull { it.value == this }
            ?: throw IllegalStateException("Invalid ResValueType : $this")
}

private val MANTISSA_MULT = 1.0f / (1 shl Dimension.COMPLEX_MANTISSA_SHIFT.value)

// Multipliers for each radix of a complex value
private val RADIX_MULTS = floatArrayOf(
        1.0f * MANTISSA_MULT,
        1.0f / (1 shl 7) * MANTISSA_MULT,
        1.0f / (1 shl 15) * MANTISSA_MULT,
        1.0f / (1 shl 23) * MANTISSA_MULT)

@Throws(Throwable::class)
fun Int.toDimension(): Dimension {
    // A unit field that matches no Dimension constant throws.
    val unit = (this shr Dimension.COMPLEX_UNIT_SHIFT.value) and Dimension.COMPLEX_UNIT_MASK.value
    return Dimension.values().firstOrNull { it.value == unit }
            ?: throw IllegalStateException("Unknown dimension : $this")
}

private fun Int.complexToFloat(): Float {
    // The mantissa is masked in place without shifting it down. MANTISSA_MULT, folded into each
    // radix multiplier, removes that shift.
    return (this and (Dimension.COMPLEX_MANTISSA_MASK.value shl Dimension.COMPLEX_MANTISSA_SHIFT.value)) *
            RADIX_MULTS[(this shr Dimension.COMPLEX_RADIX_SHIFT.value) and Dimension.COMPLEX_RADIX_MASK.value]
}
