/*
 * Hands the fixed start-element node, which ignores the chain, to the base generator as the object
 * to serialize.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTreeStartElement

class ResXmlTreeStartElementGenerator(private val element: ResXmlTreeStartElement) : AbsReplaceResStringPoolRefResXmlTreeChunkGenerator() {
    override fun getUnCastObject(chain: IResXmlTreeChunkGenerator.Chain): ResXmlTreeStartElement {
        return element
    }
}
