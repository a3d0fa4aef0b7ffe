/*
 * Generates the registry class that maps layout ids to their factory classes. Every instance names
 * the same package and class, and each starts with one layout's entry. compose() collects the
 * entries of the other instances, and createDataModel() merges them with this one into a
 * deduplicated list for the template.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater

import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.IGenerateModel
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutCreatorFactoryRegistryModelList
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutIdToFactory
import com.bytedance.ultimate.inflater.plugin.internal.simpleClassName
import com.bytedance.ultimate.inflater.plugin.internal.toHex

internal class LayoutCreatorFactoryRegistryImplCodeGenerator(
    private val layoutIdToFactory: LayoutIdToFactory
) : AbsCodeGenerator(),
    IntermediateCodeGenerator {

    /**
     * Holds the entries taken from other generators in compose(); each compose call replaces them
     * instead of appending to them.
     */
    private val otherLayoutIdToFactoryList = mutableListOf<LayoutIdToFactory>()

    override val classPackage: String
        get() = "com.bytedance.ultimate.inflater.internal.spi"

    override val simpleClassName: String
        get() = "LayoutCreatorFactoryRegistryImpl"

    override val templateName: String
        get() = TEMPLATE

    override fun createDataModel(): IGenerateModel {
        // One entry per layout id; a later entry for the same id replaces an earlier one
        val layoutIdToFactoryList =
            (otherLayoutIdToFactoryList + layoutIdToFactory)
                .filter {
                    it != LayoutIdToFactory.NONE
                }
                .associateBy { it.layoutId }
                .values
                .toList()
        // Imports use the fully qualified factory names, while the list entries use simple names,
        // so the generated code refers to each factory by its short name.
        val importClassList = layoutIdToFactoryList.map { it.factoryClassName }.toList()
        val layoutIdToFactorySimpleClassList = layoutIdToFactoryList.map {
            LayoutIdToFactory(it.layoutId, it.layoutId.toHex(), it.factoryClassName.simpleClassName())
        }.toList()
        return LayoutCreatorFactoryRegistryModelList(
            classPackage = classPackage,
            className = className,
            simpleClassName = simpleClassName,
            importClassList = importClassList,
            list = layoutIdToFactorySimpleClassList
        )
    }

    override fun compose(others: List<IntermediateCodeGenerator>) {

        val candidates =
            others
                .filterIsInstance<LayoutCreatorFactoryRegistryImplCodeGenerator>()
                .also {
                    // A generator of any other type among others aborts composition, because only
                    // entries of this kind can be merged.
                    if (it.size != others.size) {
                        throw IllegalStateException("size of candidates and others are not same.")
                    }
                }

        otherLayoutIdToFactoryList.clear()
        otherLayoutIdToFactoryList.addAll(candidates.map { it.layoutIdToFactory })
    }

    companion object {
        private const val TEMPLATE = "LayoutCreatorFactoryRegistryImpl"
    }
}
