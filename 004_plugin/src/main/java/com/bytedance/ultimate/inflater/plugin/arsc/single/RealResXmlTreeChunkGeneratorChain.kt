/*
 * Each process call runs generators[index] with a link at index + 1. The last generator must not
 * call process, or the index runs past the list.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

class RealResXmlTreeChunkGeneratorChain(
    private val index: Int,
    private val generators: List<IResXmlTreeChunkGenerator>,
    override val intermediate: Intermediate
) : IResXmlTreeChunkGenerator.Chain {

    override fun process(): List<Byte> {
        val chain = RealResXmlTreeChunkGeneratorChain(
            index + 1,
            generators,
            intermediate,
        )
        return generators[index].generate(chain)
    }

}
