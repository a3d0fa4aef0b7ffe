/*
 * Generates one factory class per layout name that selects among that layout's resource variants:
 * landscape, versioned and default. dependencies() must run first. It looks up the layout's
 * variants and creates one variant generator for each. It also returns the registry generators
 * that map the layout name to its id and that id to this class. preGenerateJavaSource() refuses to
 * run if that step was skipped, and createDataModel() orders the recorded variants for the
 * template.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater

import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.IGenerateModel
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutCreatorFactoryModel
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutCreatorFactoryVariant
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutIdToFactory
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutNameInfo
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutNameToId
import com.bytedance.ultimate.inflater.plugin.internal.resource.ResourceManager
import com.bytedance.ultimate.inflater.plugin.internal.toHex
import java.util.concurrent.atomic.AtomicBoolean

internal class LayoutCreatorFactoryCodeGenerator(
    private val layoutSimpleName: String
) : AbsCodeGenerator(), DependencyCodeGenerator {

    /**
     * Resolved on first access, which happens in dependencies() when the registry entries are
     * built.
     */
    private val layoutId: Int by lazy {
        ResourceManager.getLayoutId(layoutSimpleName)
    }

    override val templateName: String = TEMPLATE

    override val classPackage: String = PACKAGE

    override val simpleClassName: String = "${layoutSimpleName}_LayoutCreatorFactory"

    /**
     * Filled only by the first dependencies() call; createDataModel() reads it, so it stays empty
     * if dependencies() never ran.
     */
    private val layoutCreatorFactoryVariants = mutableMapOf<LayoutNameInfo, CodeGenerator>()
    private val dependenciesCalled = AtomicBoolean(false)

    override fun dependencies(): List<CodeGenerator> {
        // Only the first call looks up variants; later calls reuse the recorded generators but
        // still build new registry generators.
        if (dependenciesCalled.compareAndSet(false, true)) {
            val layoutInfoList =
                ResourceManager.getAllLayoutInfo(layoutSimpleName)
                    .also {
                        // A name with no layout resources stops the build instead of producing a
                        // factory with no variants.
                        if (it.isEmpty()) {
                            throw IllegalStateException("Cannot find layout with name : ${layoutSimpleName}")
                        }
                    }
            val result = layoutInfoList.associateWith {
                VariantLayoutCreatorFactoryCodeGenerator(it)
            }
            layoutCreatorFactoryVariants.putAll(result)
        }
        // The variant generators come first, then the name-to-id and id-to-factory entries, both
        // keyed by this layout's id and its hex form.
        return layoutCreatorFactoryVariants.values +
                LayoutNameToIdRegistryImplCodeGenerator(
                    LayoutNameToId(layoutSimpleName, layoutId, layoutId.toHex())
                ) +
                LayoutCreatorFactoryRegistryImplCodeGenerator(
                    LayoutIdToFactory(layoutId, layoutId.toHex(), className)
                )
    }

    override fun preGenerateJavaSource() {
        super.preGenerateJavaSource()
        // Enforces the call order: without dependencies() the variant map is empty and the factory
        // would have nothing to select.
        if (!dependenciesCalled.get()) {
            throw IllegalStateException("dependencies is not called")
        }
    }

    override fun createDataModel(): IGenerateModel {
        val variantList = layoutCreatorFactoryVariants.map {
            val layoutNameInfo = it.key
            val codeGenerator = it.value
            // A version of -1 marks a variant with no version qualifier, so hasVersion is false
            // for it.
            LayoutCreatorFactoryVariant(
                className = codeGenerator.className,
                simpleClassName = codeGenerator.simpleClassName,
                isLand = layoutNameInfo.isLand,
                isDefault = layoutNameInfo.isDefault,
                version = layoutNameInfo.version,
                hasVersion = layoutNameInfo.version != -1
            )
        }
        // Landscape variants are ordered highest version first, so the template checks them in
        // that order.
        val landLayoutCreatorFactories = variantList
            .filter {
                it.isLand
            }
            .sortedByDescending {
                it.version
            }
        // Takes non-landscape, non-default variants with a positive version; versions 21 and 28
        // become [28, 21].
        val versionLayoutCreatorFactories = variantList
            .filter {
                (!it.isLand) && (!it.isDefault) && it.version > 0
            }
            .sortedByDescending {
                it.version
            }
        val defaultLayoutCreatorFactory = variantList
            .find {
                it.isDefault
            }
        val hasLand = landLayoutCreatorFactories.isNotEmpty()
        // Landscape variants count here too; a default, a landscape and a version-21 variant make
        // both hasLand and hasMultipleVersion true.
        val hasMultipleVersion = variantList.any {
            it.version > 0
        }
        return LayoutCreatorFactoryModel(

            classPackage = classPackage,
            className = this.className,
            simpleClassName = this.simpleClassName,
            layoutName = layoutSimpleName,
            importClassList = variantList.map { it.className }.toMutableList().apply {
                // Imports are added only when needed: landscape checks use Configuration and
                // UltimateInflater, and version checks use Build.
                if (hasLand) {
                    addAll(landImportClasses)
                }
                if (hasMultipleVersion) {
                    addAll(versionImportClasses)
                }
            },
            hasLand = hasLand,
            hasMultipleVersion = hasMultipleVersion,
            landLayoutCreatorFactories = landLayoutCreatorFactories,
            versionLayoutCreatorFactories = versionLayoutCreatorFactories,
            defaultCreatorFactory = defaultLayoutCreatorFactory
        )
    }

    companion object {
        private const val PACKAGE = "com.bytedance.ultimate.inflater.internal.ui.layout"
        private const val TEMPLATE = "LayoutCreatorFactory"
        private val landImportClasses =
            listOf("com.bytedance.ultimate.inflater.UltimateInflater", "android.content.res.Configuration")
        private val versionImportClasses = listOf("android.os.Build")
    }
}
