/*
 * Serializes a chunk object with unCast, rewriting each ResStringPoolRef through the
 * intermediate's index map, then appends the bytes from the rest of the chain. Subclasses supply
 * only the object, and resStringPoolIndexMap must already be set.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.ResStringPoolRef
import com.bytedance.ultimate.inflater.plugin.arsc.unCast
import java.lang.reflect.Field

abstract class AbsReplaceResStringPoolRefResXmlTreeChunkGenerator : IResXmlTreeChunkGenerator {

    abstract fun getUnCastObject(chain: IResXmlTreeChunkGenerator.Chain): Any

    override fun generate(chain: IResXmlTreeChunkGenerator.Chain): List<Byte> {
        val resStringPoolIndexMap = chain.intermediate.resStringPoolIndexMap
        return getUnCastObject(chain).unCast(object : ResXmlTreeFieldUnCastInterceptor() {
            override fun interceptResStringPoolRef(field: Field, ref: ResStringPoolRef): List<Byte> {
                return ResStringPoolRef(resStringPoolIndexMap[ref]).unCast()
            }
        }) + chain.process()
    }

}
