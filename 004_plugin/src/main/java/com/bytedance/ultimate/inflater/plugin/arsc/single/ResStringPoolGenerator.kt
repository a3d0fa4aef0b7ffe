/*
 * Rebuilds a string pool chunk that keeps only the strings whose indexes appear in the chain's
 * index map, then serializes it. Kept string data is laid out back to back, and new offset tables,
 * padding, counts and start offsets are derived from that layout. `unCast` writes the original
 * pool with interceptors that swap in these derived values, and the bytes from the rest of the
 * chain follow the pool.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.ResStringPool
import com.bytedance.ultimate.inflater.plugin.arsc.ResStringPoolHeader
import com.bytedance.ultimate.inflater.plugin.arsc.ResStringPoolSpan
import com.bytedance.ultimate.inflater.plugin.arsc.sizeOf
import com.bytedance.ultimate.inflater.plugin.arsc.toByteList
import com.bytedance.ultimate.inflater.plugin.arsc.unCast
import java.lang.reflect.Field

class ResStringPoolGenerator(private val resStringPool: ResStringPool) : IResXmlTreeChunkGenerator {

    override fun generate(chain: IResXmlTreeChunkGenerator.Chain): List<Byte> {
        // The index map decides which strings survive; its original indexes also pick the styles
        // below.
        val resStringPoolIndexMap = chain.intermediate.resStringPoolIndexMap
        // Each kept string's data already runs to the next entry, terminator included, so it is
        // kept whole; an extra byte would put UTF-16 strings at odd offsets.
        val stringByteList = resStringPool.strings.mapIndexed { index, stringInfo -> Pair(index, stringInfo) }
            .filter { resStringPoolIndexMap.contains(it.first) }
            .map { it.second.data }
        // Offsets are running sums of the kept strings' byte sizes, so strings of 5 and 3 bytes
        // get offsets 0 and 5.
        val entryIndexList = ArrayList<Int>().also {
            var index = 0
            for (bytes in stringByteList) {
                it.add(index)
                index += bytes.size
            }
        }
        val entries = entryIndexList.map { it.toByteList(4) }.flatten()
        val strings = stringByteList.flatten().toMutableList()
        // Pad the string data to a 4-byte boundary, keeping a trailing zero byte
        var stringsAlignCount = 4 - strings.size % 4
        if (stringsAlignCount == 4) {
            stringsAlignCount = 0
        }
        if (stringsAlignCount == 0 && strings.last() != 0.toByte()) {
            stringsAlignCount = 4
        }
        for (i in 0 until stringsAlignCount) {
            strings.add(0.toByte())
        }

        // `getOrNull` drops original indexes past the end of the style list, so kept strings
        // without a style add no style entry.
        val styleInfoList = resStringPoolIndexMap.originalIndexes.mapNotNull { resStringPool.styles.getOrNull(it) }
        val stylesByteList = styleInfoList.map { it.data }
        // Style offsets are running sums of each style's data size, relative to the start of the
        // style section.
        val entryStylesIndexList = ArrayList<Int>().also {
            var index = 0
            for (bytes in stylesByteList) {
                it.add(index)
                index += bytes.size
            }
        }
        val entryStyles = entryStylesIndexList.map { it.toByteList(4) }.flatten()
        val styles = stylesByteList.flatten().toMutableList()
        if (styleInfoList.isNotEmpty()) {
            val lastStyle = styleInfoList.last()
            val spanSize = ResStringPoolSpan::class.sizeOf()
            // The section must end in a whole span of END words (0xFFFFFFFF), as Android's parser
            // checks. When the last style is already a multiple of the span size, a whole span of
            // END words is added.
            val stylesAlignCount = spanSize - lastStyle.data.size % spanSize
            for (i in 0 until stylesAlignCount) {
                styles.add((-1).toByte())
            }
        }

        val stringCount = entryIndexList.size
        // String data begins right after the header and both offset arrays.
        val stringsStart = ResStringPoolHeader::class.java.sizeOf() + entries.size + entryStyles.size
        val styleCount = entryStylesIndexList.size
        // A zero styles start marks a pool with no styles.
        val stylesStart = if (styleCount == 0) 0 else stringsStart + strings.size
        // The chunk size covers the header, both offset arrays, the padded strings and, when
        // present, the padded styles.
        val size = if (styleCount == 0) stringsStart + strings.size else stylesStart + styles.size
        // Each interceptor replaces one header or body field with the rebuilt value. All other
        // fields are written as the pool holds them.
        return resStringPool.unCast(object : ResXmlTreeFieldUnCastInterceptor() {
            // The header size field is written at its own declared width, as are the counts and
            // starts below.
            override fun interceptResXmlChunkHeaderSize(field: Field, value: Any): List<Byte> {
                return size.toByteList(field.sizeOf())
            }

            override fun interceptResStringPoolHeaderStringCount(field: Field, value: Any): List<Byte> {
                return stringCount.toByteList(field.sizeOf())
            }

            override fun interceptResStringPoolHeaderStyleCount(field: Field, value: Any): List<Byte> {
                return styleCount.toByteList(field.sizeOf())
            }

            override fun interceptResStringPoolHeaderStringsStart(field: Field, value: Any): List<Byte> {
                return stringsStart.toByteList(field.sizeOf())
            }

            override fun interceptResStringPoolHeaderStylesStart(field: Field, value: Any): List<Byte> {
                return stylesStart.toByteList(field.sizeOf())
            }

            override fun interceptResStringPoolEntries(field: Field, value: Any): List<Byte> {
                return entries
            }

            override fun interceptResStringPoolEntryStyles(field: Field, value: Any): List<Byte> {
                return entryStyles
            }

            override fun interceptResStringPoolStyles(field: Field, value: Any): List<Byte> {
                return styles
            }

            override fun interceptResStringPoolStrings(field: Field, value: Any): List<Byte> {
                return strings
            }
        }) + chain.process()
    }
}
