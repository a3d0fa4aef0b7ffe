/*
 * Before serializing, drops each start namespace whose string pool references are all absent from
 * the shared index map. It records the surviving count in the Intermediate and hands the survivors
 * to the base generator as the object to serialize.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTreeStartNamespace
import com.bytedance.ultimate.inflater.plugin.arsc.getAllResStringPoolRefs

/**
 * A Generator which keeps only the namespaces referencing the string pool and updates the namespace count.
 * */
class ResXmlTreeStartNamespaceGenerator(private val namespaces: List<ResXmlTreeStartNamespace>) : AbsReplaceResStringPoolRefResXmlTreeChunkGenerator() {
    private lateinit var validNamespaces: List<ResXmlTreeStartNamespace>

    override fun getUnCastObject(chain: IResXmlTreeChunkGenerator.Chain): Any {
        return validNamespaces
    }

    /**
     * validNamespaces is assigned here before super.generate runs, since reading it in
     * getUnCastObject any earlier would throw UninitializedPropertyAccessException.
     */
    override fun generate(chain: IResXmlTreeChunkGenerator.Chain): List<Byte> {
        val stringPoolIndexMap = chain.intermediate.resStringPoolIndexMap
        validNamespaces = namespaces.filter {
            // A namespace whose reference list is null is dropped, and so is one whose list is
            // empty.
            it.getAllResStringPoolRefs()?.any {
                stringPoolIndexMap.contains(it)
            } ?: false
        }
        chain.intermediate.updateNamespaceCount(validNamespaces.size)
        return super.generate(chain)
    }
}
