/*
 * Keeps only the end-namespace chunks that have some string pool ref present in the element's
 * index map, and returns them as the object to serialize.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTreeEndNamespace
import com.bytedance.ultimate.inflater.plugin.arsc.getAllResStringPoolRefs

class ResXmlTreeEndNamespaceGenerator(private val namespaces: List<ResXmlTreeEndNamespace>) :
    AbsReplaceResStringPoolRefResXmlTreeChunkGenerator() {

    override fun getUnCastObject(chain: IResXmlTreeChunkGenerator.Chain): Any {
        val stringPoolIndexMap = chain.intermediate.resStringPoolIndexMap
        val endNamespaces = namespaces.filter { namespace ->
            namespace.getAllResStringPoolRefs()?.any { stringPoolIndexMap.contains(it) } == true
        }
        // A null ref list counts as no match. The kept count must equal the intermediate namespace
        // count, or generation fails.
        if (endNamespaces.size != chain.intermediate.namespaceCount) {
            throw IllegalStateException("Invalid namespace count")
        }
        return endNamespaces
    }

}
