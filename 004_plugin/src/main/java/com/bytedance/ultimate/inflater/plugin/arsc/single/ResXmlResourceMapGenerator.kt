/*
 * Writes the resource-map chunk for a single element, then appends the rest of the chain's output.
 * For each original string index the index map retains, taken in ascending order, it keeps that
 * index's resource ID. The header size field is overwritten to cover only the header and these
 * IDs, and the ID list replaces the original one.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.ResChunkHeader
import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlResourceMap
import com.bytedance.ultimate.inflater.plugin.arsc.sizeOf
import com.bytedance.ultimate.inflater.plugin.arsc.toByteList
import com.bytedance.ultimate.inflater.plugin.arsc.unCast
import java.lang.reflect.Field

class ResXmlResourceMapGenerator(private val resourceMap: ResXmlResourceMap) :
    IResXmlTreeChunkGenerator {

    override fun generate(chain: IResXmlTreeChunkGenerator.Chain): List<Byte> {
        val originalIndexes = chain.intermediate.resStringPoolIndexMap.originalIndexes
        val resIds = resourceMap.resIds
        val data = originalIndexes
            .mapNotNull {
                // Indexes past the ID table are dropped. With kept indexes [2, 5, 9] and six IDs,
                // only entries 2 and 5 are written.
                if (it < resIds.size) {
                    resIds[it].data
                } else {
                    null
                }
            }.flatten()
        val size = sizeOf(ResChunkHeader::class.java) + data.size
        return unCast(
            resourceMap,
            object : ResXmlTreeFieldUnCastInterceptor() {
                override fun interceptResXmlChunkHeaderSize(field: Field, value: Any): List<Byte> {
                    return size.toByteList(field.sizeOf())
                }

                override fun interceptResResourceMapResIds(field: Field, value: Any): List<Byte> {
                    return data
                }
            }
        ) + chain.process()
    }

}
