/*
 * Generates the LayoutNameToIdRegistryImpl class from a template that lists layout name-to-id
 * pairs. Each generator holds one pair. compose pulls in the pairs of peer generators, and
 * createDataModel merges, dedupes and sorts them into the template model.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater

import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.IGenerateModel
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutNameToId
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutNameToIdList

internal class LayoutNameToIdRegistryImplCodeGenerator(
    private val layoutNameToId: LayoutNameToId
) : AbsCodeGenerator(), IntermediateCodeGenerator {
    private val otherLayoutNameToIdList = mutableListOf<LayoutNameToId>()
    override val classPackage: String
        get() = "com.bytedance.ultimate.inflater.internal.spi"
    override val simpleClassName: String
        get() = "LayoutNameToIdRegistryImpl"
    override val templateName: String
        get() = TEMPLATE

    override fun createDataModel(): IGenerateModel {
        return LayoutNameToIdList(
            classPackage,
            className,
            simpleClassName,
            (otherLayoutNameToIdList + layoutNameToId).filter {
                it != LayoutNameToId.NONE
            }.associateBy {
                it.layoutName
            }.values.toList().sortedBy { it.layoutId }
        )
    }

    override fun compose(others: List<IntermediateCodeGenerator>) {
        val candidates = others
            .filterIsInstance<LayoutNameToIdRegistryImplCodeGenerator>()
        // Throws IllegalStateException if any peer is a different generator type. Clearing first
        // makes repeated calls replace the peer list rather than pile onto it.
        check(candidates.size == others.size) {
            "size of candidates and others are not same."
        }
        this.otherLayoutNameToIdList.clear()
        this.otherLayoutNameToIdList.addAll(
            candidates.map { it.layoutNameToId }
        )
    }

    companion object {
        private const val TEMPLATE = "LayoutNameToIdRegistryImpl"
    }
}
