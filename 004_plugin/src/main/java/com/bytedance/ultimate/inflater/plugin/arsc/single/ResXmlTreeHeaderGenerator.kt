/*
 * Writes the tree header in front of everything the rest of the chain produces, with its chunk
 * size rewritten to cover the whole tree.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTreeHeader
import com.bytedance.ultimate.inflater.plugin.arsc.sizeOf
import com.bytedance.ultimate.inflater.plugin.arsc.toByteList
import com.bytedance.ultimate.inflater.plugin.arsc.unCast
import java.lang.reflect.Field

/**
 * Default ResXmlTreeHeader generator.
 * */
class ResXmlTreeHeaderGenerator(private val header: ResXmlTreeHeader) : IResXmlTreeChunkGenerator {
    override fun generate(chain: IResXmlTreeChunkGenerator.Chain): List<Byte> {
        // The rest of the chain runs first because the size depends on its length. For example,
        // 200 downstream bytes and a header sizeOf of 16 give a size of 216.
        val dataList = chain.process()
        val size = dataList.size + ResXmlTreeHeader::class.java.sizeOf()
        val updateBytes =
            header.unCast(object : ResXmlTreeFieldUnCastInterceptor() {
                override fun interceptResXmlChunkHeaderSize(field: Field, value: Any): List<Byte> {
                    return size.toByteList(field.sizeOf())
                }
            })
        return updateBytes + dataList
    }
}
