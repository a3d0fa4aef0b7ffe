/*
 * Generates the source of one layout variant's creator factory from the variant's parsed XML tree.
 * dependencies() walks the tree once, depth first. Each ordinary element yields a
 * ViewCreatorCodeGenerator, each <include> yields a LayoutCreatorFactoryCodeGenerator for the
 * included layout, and every element also appends a LayoutViewCreatorModel to viewCreatorList.
 * createDataModel() passes that list, the layout id and the merge flag to the template.
 * dependencies() must run before preGenerateJavaSource(), which throws otherwise.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater

import com.bytedance.ultimate.inflater.plugin.arsc.single.SingleNodeResXmlTree
import com.bytedance.ultimate.inflater.plugin.internal.hexToInt
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.IGenerateModel
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutCreatorFactoryVariantModel
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutNameInfo
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutViewCreatorModel
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.RawViewCreatorModel
import com.bytedance.ultimate.inflater.plugin.internal.config.ConfigManager
import com.bytedance.ultimate.inflater.plugin.internal.resource.ResourceManager

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 布局变体的 LayoutCreator.Factory 的类代码生成器
 */
class VariantLayoutCreatorFactoryCodeGenerator(private val layoutNameInfo: LayoutNameInfo) : AbsCodeGenerator(),
    DependencyCodeGenerator {
    companion object {
        private const val PACKAGE = "com.bytedance.ultimate.inflater.internal.ui.layout"
        private const val TEMPLATE = "VariantLayoutCreatorFactory"
    }

    override val classPackage = PACKAGE
    override val templateName = TEMPLATE
    /**
     * For example, simple name "item" with variant "land-v21" gives
     * "item_land_v21_LayoutCreatorFactory", since hyphens are not valid in class names.
     */
    override val simpleClassName: String by lazy {
        layoutNameInfo.layoutSimpleName + '_' +
                layoutNameInfo.layoutSimpleVariant.replace("-", "_") +
                "_LayoutCreatorFactory"
    }

    /**
     * Looked up by the simple name without the variant, so every variant of a layout gets the same
     * id; resolved on first use in createDataModel().
     */
    private val layoutId: Int by lazy {
        ResourceManager.getLayoutId(layoutNameInfo.layoutSimpleName)
    }

    /**
     * One generator per non-include element, in the order the elements are visited.
     */
    private val viewCreators = mutableListOf<CodeGenerator>()

    /**
     * One entry per <include> element; including the same layout twice adds two generators.
     */
    private val includeLayouts = mutableListOf<CodeGenerator>()

    /**
     * One model per element in pre-order, so list position matches the val index each node is
     * given.
     */
    private val viewCreatorList = mutableListOf<LayoutViewCreatorModel>()

    /**
     * Set before the children are walked, because rInflate() reads it to map top-level children
     * onto "root".
     */
    private var isMergeLayout = false

    private val inflated = AtomicBoolean(false)

    /**
     * The layout is parsed at most once, whichever thread calls first; the lists below are only
     * filled by that parse, and the flag is set once it is done, so no caller sees them half filled.
     */
    override fun dependencies(): List<CodeGenerator> {
        if (!inflated.get()) {
            synchronized(this) {
                if (!inflated.get()) {
                    inflate(ResourceManager.getSingleNodeResXmlTree(layoutNameInfo.layoutFullName))
                    inflated.set(true)
                }
            }
        }
        return listOf(includeLayouts, viewCreators).flatten()
    }

    override fun preGenerateJavaSource() {
        super.preGenerateJavaSource()
        if (!inflated.get()) {
            throw IllegalStateException("layout ${layoutNameInfo.layoutFullName} has not be inflated.")
        }
    }

    override fun createDataModel(): IGenerateModel {
        return LayoutCreatorFactoryVariantModel(
            classPackage = classPackage,
            className = className,
            simpleClassName = simpleClassName,
            layoutId = layoutId,
            isMergeLayout = isMergeLayout,
            importClassList = viewCreatorList.mapNotNull { it.viewCreatorClassName }.toSet().toList(),
            appCompatViewInflaterClass = ConfigManager.appCompatViewInflaterClass,
            viewCreatorList = viewCreatorList
        )
    }

    private fun inflate(root: SingleNodeResXmlTree) {
        when (root.viewName) {
            "merge" -> {
                isMergeLayout = true
                // The merge element itself gets no model and no index; its children start at 1
                // with parent -1, which resolves to "root" because isMergeLayout is already true.
                rInflateChildren(root, 1, -1)
            }
            "include" -> {
                throw IllegalStateException("<include /> cannot be the root element in layout ${layoutNameInfo.layoutFullName}")
            }
            else -> rInflate(root, 0, -1)
        }
    }

    /**
     * Numbers nodes in pre-order and returns the next free index after this subtree. For example,
     * a root with children A (holding child C) and B gives root 0, A 1, C 2, B 3.
     */
    private fun rInflate(node: SingleNodeResXmlTree, selfIndex: Int, parentIndex: Int): Int {
        var viewCreatorClassName: String? = null
        var viewCreatorSimpleClassName: String? = null
        var isInclude = false
        var includeLayoutId: Int? = null
        var includeLayoutName: String? = null
        var includeId: Int? = null
        var includeVisibility: Int? = null
        var isIncludeMerge = false

        when (node.viewName) {
            "merge" -> {
                throw IllegalStateException("<merge /> must be the root element in layout ${layoutNameInfo.layoutFullName}")
            }
            "include" -> {
                isInclude = true
                includeLayoutId = node.requireAttribute("layout").hexToInt()
                includeLayoutName = ResourceManager.getLayoutName(includeLayoutId)
                // As LayoutInflater does, an included <merge> goes into the parent and takes no id or visibility.
                isIncludeMerge = ResourceManager.getAllLayoutInfo(includeLayoutName).any {
                    // If any variant of the included layout has a merge root, the include is
                    // treated as a merge.
                    ResourceManager.getSingleNodeResXmlTree(it.layoutFullName).viewName == "merge"
                }
                if (!isIncludeMerge) {
                    includeId = node.getAttribute("id")?.toString()?.hexToInt()
                    includeVisibility = node.getAttribute("visibility")?.toString()?.toInt()
                }
                // Built from the base layout name, so the included layout's own factory covers all
                // its variants.
                includeLayouts += LayoutCreatorFactoryCodeGenerator(ResourceManager.getLayoutName(includeLayoutId))
            }
            else -> {
                val viewCreatorCodeGenerator = ViewCreatorCodeGenerator(RawViewCreatorModel(node))
                viewCreators += viewCreatorCodeGenerator
                viewCreatorClassName = viewCreatorCodeGenerator.className
                viewCreatorSimpleClassName = viewCreatorCodeGenerator.simpleClassName
            }
        }

        // The name includes selfIndex, so two identical elements in one layout still get distinct
        // provider classes.
        val attributeDataProviderSimpleClassName = generateAttributeDataProviderSimpleClassName(node, selfIndex)

        // Uses joinToString's default ", " separator, producing a comma-separated list for the
        // template.
        val attributeDataString = node.data.joinToString { it.toString() }

        val selfVal = if (selfIndex == 0) "root" else "val$selfIndex"
        val parentVal = when (parentIndex) {
            -1 -> if (isMergeLayout) "root" else null
            0 -> "root"
            else -> "val$parentIndex"
        }

        // The theme value is read as a hex string and converted to an int id below.
        val theme = node.getAttribute("theme") as String?
        viewCreatorList += LayoutViewCreatorModel(
            viewCreatorClassName = viewCreatorClassName,
            viewCreatorSimpleClassName = viewCreatorSimpleClassName,
            attributeDataProviderSimpleClassName = attributeDataProviderSimpleClassName,
            attributeDataString = attributeDataString,
            selfVal = selfVal,
            parentVal = parentVal,
            themeId = theme?.hexToInt(),
            isInclude = isInclude,
            includeLayoutId = includeLayoutId,
            includeLayoutName = includeLayoutName,
            includeId = includeId,
            includeVisibility = includeVisibility,
            isIncludeMerge = isIncludeMerge
        )

        // Children are numbered from selfIndex + 1 with this node as parent; the returned index
        // lets the next sibling continue after this whole subtree.
        return rInflateChildren(node, selfIndex + 1, selfIndex)
    }

    private fun rInflateChildren(parent: SingleNodeResXmlTree, childStartIndex: Int, parentIndex: Int): Int {
        var nextChildIndex = childStartIndex
        // A leaf with null children returns childStartIndex unchanged, so the index only advances
        // past nodes actually visited.
        parent.children?.forEach {
            nextChildIndex = rInflate(it, nextChildIndex, parentIndex)
        }
        return nextChildIndex
    }

    private fun generateAttributeDataProviderSimpleClassName(node: SingleNodeResXmlTree, selfIndex: Int): String {
        val activeName = when (node.viewName) {
            "view" -> "_" + node.requireAttribute("class").replace(".", "_")
            "include" -> "_" +
                    ResourceManager.getLayoutName(node.requireAttribute("layout").hexToInt())
            else -> ""
        }
        return node.viewName.replace(".", "_") + activeName + '_' + selfIndex + "_AttributeDataProvider"
    }

}
