/*
 * Assembles a complete tree chunk from a fixed chain of generators that share one Intermediate.
 * This generator runs first: it stores a string pool index map built from the element and
 * namespaces, which later generators such as the start-namespace one read. It then passes control
 * down the chain and returns the resulting bytes unchanged.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.ResStringPool
import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlResourceMap
import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTreeHeader
import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTreeNodeElement
import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTreeNodeNamespace

/**
 * Default ResXmlTreeChunkGenerator.
 * */
class ResXmlTreeGenerator(private val element: ResXmlTreeNodeElement,
                          private val namespaces: List<ResXmlTreeNodeNamespace>) : IResXmlTreeChunkGenerator {
    override fun generate(chain: IResXmlTreeChunkGenerator.Chain): List<Byte> {
        chain.intermediate.resStringPoolIndexMap = ResStringPoolIndexMap(element, namespaces)
        return chain.process()
    }

    companion object {
        /**
         * Builds the bytes of a ResXmlTree holding the given element and namespaces.
         * */
        fun elementAsResXmlTree(header: ResXmlTreeHeader,
                                stringPool: ResStringPool,
                                resourceMap: ResXmlResourceMap,
                                namespaces: List<ResXmlTreeNodeNamespace>,
                                element: ResXmlTreeNodeElement): List<Byte> {
            // Order matters. The index map must be set before any generator reads it, and the
            // header generator comes before the body generators so its chunk size covers their
            // output.
            val generators = mutableListOf<IResXmlTreeChunkGenerator>().apply {
                add(ResXmlTreeGenerator(element, namespaces))
                add(ResXmlTreeHeaderGenerator(header))
                add(ResStringPoolGenerator(stringPool))
                add(ResXmlResourceMapGenerator(resourceMap))
                add(ResXmlTreeStartNamespaceGenerator(namespaces.map { it.start }))
                add(ResXmlTreeStartElementGenerator(element.start))
                add(ResXmlTreeEndElementGenerator(element.end))
                add(ResXmlTreeEndNamespaceGenerator(namespaces.map { it.end }))
                add(FinalResXmlTreeChunkGenerator())
            }

            // Starts the chain at index 0 with a fresh Intermediate, so no state carries over
            // between calls.
            return RealResXmlTreeChunkGeneratorChain(0, generators, Intermediate()).process()
        }
    }
}
