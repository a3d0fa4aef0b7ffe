/*
 * Serializes the end-element chunk as it is through the shared base generator, with no filtering
 * of its own.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTreeEndElement

class ResXmlTreeEndElementGenerator(private val element: ResXmlTreeEndElement) :
    AbsReplaceResStringPoolRefResXmlTreeChunkGenerator() {

    override fun getUnCastObject(chain: IResXmlTreeChunkGenerator.Chain): Any {
        return element
    }

}
