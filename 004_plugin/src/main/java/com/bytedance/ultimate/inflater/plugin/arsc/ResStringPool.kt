/*
 * Models a binary resource string pool as a header, two lists of 4-byte offsets, the decoded
 * strings and the style span lists. Each list field has its own caster, which looks up the header
 * and the offset lists by field name to know how many words to read and where each string or style
 * slice ends. Strings are decoded as UTF-8 or UTF-16LE according to the header flag, after a one-
 * or two-unit length prefix. Writing back to bytes is left to the interceptor. Once built, the
 * pool passes itself to every ResStringPoolRef found under its styles, and the reflection helpers
 * at the end find those refs by walking lists and fields.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType

data class ResStringPool(
    @unit_size_t_group
    val header: ResStringPoolHeader,
    @FieldCast(FieldEntriesCaster::class)
    val entries: List<Int>,
    @FieldCast(FieldEntryStylesCaster::class)
    val entryStyles: List<Int>,
    @FieldCast(FieldStringsCaster::class)
    val strings: List<StringInfo>,
    @FieldCast(FieldStylesCaster::class)
    val styles: List<StyleInfo>
) {
    init {
        // Runs after all constructor properties are set, so strings is already filled when each
        // ref found in styles receives this pool. A null from the search means there are no refs,
        // and nothing happens.
        styles.getAllResStringPoolRefs()?.forEach { it.updateValue(this) }
    }

    internal class FieldEntriesCaster : AbsFieldCaster<List<Int>>() {
        /**
         * Lazy, so the header is looked up by name only on first use inside cast or getFieldSize,
         * not when the caster is constructed.
         */
        private val header: ResStringPoolHeader by lazy { getFieldValue("header") }
        override fun getFieldSize(field: Field, value: List<Int>) = value.size * 4

        override fun cast(field: Field, byteList: ByteList): List<Int> {
            // Reads stringCount 4-byte words from the start of the slice. For example, stringCount
            // 3 takes 12 bytes and yields three offsets. A count of zero or less gives an empty
            // list without reading any bytes.
            return if (0 < header.stringCount)
                byteList.subList(0, header.stringCount * 4).chunked(4).map { it.toInt() } else emptyList()
        }

        /**
         * The caster has no encoder of its own: the interceptor must produce the bytes, and a null
         * from it raises IllegalStateException. The other casters behave the same way.
         */
        override fun unCast(
            field: Field,
            value: List<Int>,
            interceptor: UnCastInterceptor
        ): List<Byte> = interceptor.intercept(field, value) ?: error("Cannot unCast entries")
    }

    internal class FieldEntryStylesCaster : AbsFieldCaster<List<Int>>() {
        private val header: ResStringPoolHeader by lazy { getFieldValue("header") }
        override fun getFieldSize(field: Field, value: List<Int>) = value.size * 4

        override fun cast(field: Field, byteList: ByteList): List<Int> {
            // Same as entries, but counts styleCount words. These are later used as the start
            // offsets of each style record.
            return if (0 < header.styleCount)
                byteList.subList(0, header.styleCount * 4).chunked(4).map { it.toInt() } else emptyList()
        }

        override fun unCast(
            field: Field,
            value: List<Int>,
            interceptor: UnCastInterceptor
        ): List<Byte> = interceptor.intercept(field, value) ?: error("Cannot unCast entryStyle")
    }

    internal class FieldStringsCaster : AbsFieldCaster<List<StringInfo>>() {
        private val header: ResStringPoolHeader by lazy { getFieldValue("header") }
        private val entries: List<Int> by lazy { getFieldValue("entries") }

        /**
         * The value argument is ignored. With styles present, the size is the gap from the string
         * data to the style data, otherwise to the end of the chunk. For example, stringsStart 40
         * and stylesStart 200 give 160.
         */
        override fun getFieldSize(field: Field, value: List<StringInfo>): Int {
            return if (0 < header.styleCount)
                header.stylesStart - header.stringsStart
            else
                header.header.size - header.stringsStart
        }

        override fun cast(field: Field, byteList: ByteList): List<StringInfo> {
            // Each offset pairs with the next to bound one string, and the last runs to
            // header.header.size - stringsStart, which treats the slice as starting at
            // stringsStart. For example, entries [0, 8, 20] with an end of 30 give slices 0-8,
            // 8-20 and 20-30.
            return entries.takeIf { it.isNotEmpty() }?.zipWithNext()
                ?.plus(listOf(entries.last() to header.header.size - header.stringsStart))
                ?.map { StringInfo.parse(ByteList(byteList.subList(it.first, it.second)), header.flags.isUtf8) }
                ?: emptyList()
        }

        override fun unCast(
            field: Field,
            value: List<StringInfo>,
            interceptor: UnCastInterceptor
        ): List<Byte> = interceptor.intercept(field, value) ?: error("Cannot unCast strings")
    }

    internal class FieldStylesCaster : AbsFieldCaster<List<StyleInfo>>() {
        private val header: ResStringPoolHeader by lazy { getFieldValue("header") }
        private val entryStyles: List<Int> by lazy { getFieldValue("entryStyles") }

        override fun cast(field: Field, byteList: ByteList): List<StyleInfo> {
            // Style records are bounded the same way as strings, with the last ending at
            // header.header.size - stylesStart. Each slice keeps its raw bytes and also gets a
            // separate ByteList cursor for reading spans.
            return entryStyles.takeIf { it.isNotEmpty() }?.asSequence()
                ?.zipWithNext()
                ?.plus(listOf(entryStyles.last() to header.header.size - header.stylesStart))
                ?.map { byteList.subList(it.first, it.second) }
                ?.map { it to ByteList(it) }
                ?.map { (styleData, styleByteList) ->
                    val spanList = ArrayList<ResStringPoolSpan>()
                    // This is the step that moves the cursor past one span after it is cast.
                    val spanSize = sizeOf(ResStringPoolSpan::class)

                    // isNotEnd is true while the 4-byte word is not -1, so spans are collected until
                    // that marker or the data runs out.
                    while (styleByteList.isValid && StyleInfo.isNotEnd(styleByteList)) {
                        spanList.add(styleByteList.cast<ResStringPoolSpan>())
                        styleByteList += spanSize
                    }
                    // The raw slice is stored rather than the consumed cursor, so data still holds
                    // the end marker.
                    StyleInfo(styleData, spanList)
                }?.toList()
                ?: emptyList()
        }

        override fun unCast(
            field: Field,
            value: List<StyleInfo>,
            interceptor: UnCastInterceptor
        ): List<Byte> = interceptor.intercept(field, value) ?: error("Cannot unCast styles")
    }

    data class StringInfo(
        val data: List<Byte>,
        val size: Int,
        val string: String
    ) {
        companion object {
            /**
             * The flag only picks the decoder. Either way, byteList is advanced past the length
             * prefix.
             */
            fun parse(byteList: ByteList, isUtf8: Boolean): StringInfo {
                return if (isUtf8) parseUtf8String(byteList) else parseUtf16String(byteList)
            }

            private fun parseUtf8String(byteList: ByteList): StringInfo {
                val startIndex = 0

                // Taken before any length is read, so data begins at the prefix.
                val rawData = byteList.subList(0)
                // Skips the character count; the byte count follows it
                decodeLength(byteList)

                // The byte count, not the character count, bounds the slice and becomes size, and
                // multi-byte characters make the two differ.
                val len = decodeLength(byteList)
                val data = byteList.subList(startIndex, len).toByteArray()
                val str = String(data, Charsets.UTF_8)

                return StringInfo(rawData, len, str)
            }

            private fun parseUtf16String(byteList: ByteList): StringInfo {
                val startIndex = 0

                val rawData = byteList.subList(0)
                val len = decodeLength(byteList, 2)
                // The UTF-16 length counts 2-byte units, so len 5 reads 10 bytes while size stays
                // 5.
                val data = byteList.subList(startIndex, len * 2).toByteArray()
                val str = String(data, Charsets.UTF_16LE)

                return StringInfo(rawData, len, str)
            }

            /**
             * Reads a length of one or two units (bytes in UTF-8, 2-byte units in UTF-16) and
             * advances byteList past it. A set high bit means the length spans two units: 0x81 0x02
             * gives (0x01 shl 8) or 0x02 = 258.
             */
            private fun decodeLength(byteList: ByteList, unit: Int = 1): Int {
                // This is the top bit of one unit: 0x80 for unit 1 and 0x8000 for unit 2.
                val highBit = 0x80 shl (unit - 1) * 8
                var len = byteList.castToInt(0, unit)
                if (len and highBit != 0) {
                    byteList += unit
                    // Drops the flag bit, shifts the first unit up by one unit's width and ORs in
                    // the second. For UTF-16, units 0x8001 then 0x0002 give 65538.
                    len = (len and highBit - 1 shl unit * 8) or byteList.castToInt(0, unit)
                }
                // Skips the last unit read, leaving byteList at the first data byte.
                byteList += unit
                return len
            }
        }

        override fun toString(): String {
            return string
        }
    }

    data class StyleInfo(
        val data: List<Byte>,
        val spans: List<ResStringPoolSpan>
    ) {
        companion object {
            private const val END = -1

            fun isNotEnd(byteList: ByteList): Boolean {
                return byteList.castToInt(0, 4) != END
            }
        }
    }

    /**
     * An index outside strings throws IndexOutOfBoundsException.
     */
    fun get(index: Int): String = strings[index].string
}

fun Int.toFlags(): ResStringPoolHeader.Flags {
    // Only an exact value match picks an entry, and any other int maps to UNKNOWN instead of
    // failing.
    return ResStringPoolHeader.Flags.values().firstOrNull { it.value == this }
            ?: ResStringPoolHeader.Flags.UNKNOWN
}

val Class<*>.hasRefStringPoolRef
    get(): Boolean {
        return when {
            // Uses declaredAnnotations, so the container annotation must sit on the class itself.
            this == ResStringPoolRef::class.java -> true
            else -> declaredAnnotations.any { it is ResStringPoolRefContainer }
        }
    }

val Field.hasRefStringPoolRef
    get(): Boolean {
        // For list fields the element type decides. A raw List, or a first argument that is not a
        // plain Class, gives false.
        return if (List::class.java.isAssignableFrom(this.type)) {
            val generic = this.genericType
            if (generic !is ParameterizedType) {
                false
            } else {
                val valueClass = generic.actualTypeArguments[0]
                if (valueClass is Class<*>) {
                    valueClass.hasRefStringPoolRef
                } else {
                    false
                }
            }
        } else {
            this.type.hasRefStringPoolRef
        }
    }


// Collects every ResStringPoolRef reachable from this object through lists and ref-holding fields.
fun Any.getAllResStringPoolRefs(): List<ResStringPoolRef>? {
    // Returns null instead of an empty list when nothing is found, and any non-null result is
    // non-empty. The init block depends on this through its safe call.
    when (this) {
        is ResStringPoolRef -> {
            return listOf(this)
        }
        is List<*> -> {
            // Null elements are skipped, and elements holding no refs drop out through mapNotNull.
            return this.mapNotNull { if (it != null) it.getAllResStringPoolRefs() else null }
                    .flatten()
                    .takeIf { it.isNotEmpty() }
        }
        else -> {
            // Only fields declared on this exact class are scanned, and only those whose type or
            // list element type passes hasRefStringPoolRef.
            return this.javaClass.declaredFields.filter { it.hasRefStringPoolRef }
                    .mapNotNull { field ->
                        field.isAccessible = true
                        // Private fields are made accessible first, and null values are dropped.
                        field.get(this)
                    }
                    .mapNotNull {
                        if (it is ResStringPoolRef) {
                            listOf(it)
                        } else {
                            it.getAllResStringPoolRefs()
                        }
                    }
                    .takeIf { it.isNotEmpty() }
                    ?.flatten()
        }
    }
}
