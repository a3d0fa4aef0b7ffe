/*
 * Builds the data model for a generated per-view creator class from one parsed layout node,
 * choosing between a normal template and an AppCompat template. The constructor resolves the view
 * name, derives the generated class name, and decides whether the tag is an unqualified widget
 * that AppCompat inflation would replace, depending on the configured inflater flavor.
 * createDataModel must run before anything reads viewClassName, because it stores the resolved
 * fully qualified name that the AppCompat path reads. For each candidate class, ConfigManager
 * supplies the main-thread, activity-context and layout inflater factory requirements.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater

import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.AppCompatViewCreatorModel
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.IGenerateModel
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.NormalViewCreatorModel
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.RawViewCreatorModel
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.ViewCreationCondition
import com.bytedance.ultimate.inflater.plugin.internal.config.ConfigManager
import com.bytedance.ultimate.inflater.plugin.internal.config.LayoutInflaterFactoryConfig

class ViewCreatorCodeGenerator(
        rawDataModel: RawViewCreatorModel
) : AbsCodeGenerator() {

    /**
     * Tag name of the node, or the value of its class attribute when the tag is a plain view
     * element.
     */
    private val viewName: String

    private val _simpleClassName: String

    /**
     * Set once in init and only read afterwards; it selects both the template and the model type.
     */
    private var isAppCompatView: Boolean = false

    /**
     * The config is read on first use, which happens in init only when the name has no dot.
     */
    private val appCompatViewInflateClass: String by lazy {
        ConfigManager.appCompatViewInflaterClass
    }

    /**
     * Stays null until createDataModel resolves it.
     */
    private var _viewClassName: String? = null

    init {
        var name = rawDataModel.node.viewName
        if (name == "view") {
            // A view element names its real class in the class attribute, so that value replaces
            // the tag name.
            name = rawDataModel.node.requireAttribute("class")
        }
        viewName = name

        // Dots become underscores to form a legal identifier: "com.foo.MyView" gives
        // "com_foo_MyView_ViewCreator", and "TextView" gives "TextView_ViewCreator".
        _simpleClassName = name.replace(".", "_") + "_ViewCreator"

        // Only unqualified view names can be replaced by AppCompat widgets
        if (!name.contains(".")) {
            isAppCompatView = supportAppCompatViews.contains(name)
            if (!isAppCompatView) {
                // Only the androidx flavors add ToggleButton to the candidates; with the support
                // flavors only the base set counts.
                when (appCompatViewInflateClass) {
                    "androidx",
                    "androidx-material" -> {
                        isAppCompatView = androidxAppCompatViews.contains(name)
                    }
                }
            }
        }
    }

    override val classPackage: String
        get() = PACKAGE

    override val templateName: String
        get() = if (isAppCompatView) APP_COMPAT_TEMPLATE else NORMAL_TEMPLATE

    override val simpleClassName: String
        get() = _simpleClassName

    private val viewClassName: String
        get() {
            // Reading this before createDataModel has run throws.
            return _viewClassName ?: throw IllegalStateException("Cannot get view class name.")
        }

    override fun createDataModel(): IGenerateModel {

        // A dotted name is already fully qualified; a bare name is mapped to a framework package.
        val viewClassName = if (viewName.contains(".")) viewName else getViewClassNameByViewName(viewName)
        _viewClassName = viewClassName

        // The AppCompat path returns early but reads viewClassName, so the assignment above must
        // come first.
        if (isAppCompatView) {
            return createAppCompatViewCreatorModel()
        }

        val isRequireMainThread = ConfigManager.isViewRequireMainThread(viewClassName)
        val isRequireActivityContext = ConfigManager.isViewRequireActivityContext(viewClassName)
        val hasViewCreationCondition = isRequireMainThread || isRequireActivityContext
        val layoutInflaterFactory = ConfigManager.getLayoutInflaterFactory(viewClassName)
        // The flag lets the template skip naming a custom factory when the configured one is the
        // default.
        val isDefaultLayoutInflaterFactory = layoutInflaterFactory == LayoutInflaterFactoryConfig.DEFAULT_FACTORY

        return NormalViewCreatorModel(
                classPackage = classPackage,
                className = className,
                simpleClassName = simpleClassName,
                viewClassName = viewClassName,
                hasViewCreationCondition = hasViewCreationCondition,
                isRequireMainThread = isRequireMainThread,
                isRequireActivityContext = isRequireActivityContext,
                isDefaultLayoutInflaterFactory = isDefaultLayoutInflaterFactory,
                layoutInflaterFactoryClassName = layoutInflaterFactory
        )
    }

    private fun createAppCompatViewCreatorModel(): AppCompatViewCreatorModel {

        // Insertion order fixes the order of conditions passed to the template: Widget, then the
        // AppCompat variant, then Material when present.
        val conditionToViewClassName = LinkedHashMap<String, String>()
        var hasMaterialAppCompatView = false

        // The plain framework class is always the first candidate, for example
        // android.widget.TextView.
        conditionToViewClassName["Widget"] = viewClassName

        if (appCompatViewInflateClass == "androidx"
                || appCompatViewInflateClass == "androidx-material") {
            // For "TextView" this gives androidx.appcompat.widget.AppCompatTextView.
            conditionToViewClassName["AndroidXAppCompat"] = "androidx.appcompat.widget.AppCompat$viewName"
        }
        if (appCompatViewInflateClass == "support"
                || appCompatViewInflateClass == "support-material") {
            conditionToViewClassName["SupportAppCompat"] = "android.support.v7.widget.AppCompat$viewName"
        }

        if (appCompatViewInflateClass == "androidx-material"
                || appCompatViewInflateClass == "support-material") {
            // Only five widgets have Material counterparts, so for SeekBar nothing is added and
            // hasMaterialAppCompatView stays false.
            materialAppCompatViews[viewName]?.let {
                hasMaterialAppCompatView = true
                conditionToViewClassName["MaterialAppCompat"] = it
            }
        }

        // Each candidate class is checked against the config on its own, so one variant may need
        // the main thread while another does not.
        val viewCreationConditionList = conditionToViewClassName.map { (condition, viewClassName) ->

            val isRequireMainThread = ConfigManager.isViewRequireMainThread(viewClassName)
            val isRequireActivityContext = ConfigManager.isViewRequireActivityContext(viewClassName)
            val hasCondition = isRequireMainThread || isRequireActivityContext
            val layoutInflaterFactory = ConfigManager.getLayoutInflaterFactory(viewClassName)
            val isDefaultLayoutInflaterFactory = layoutInflaterFactory == LayoutInflaterFactoryConfig.DEFAULT_FACTORY

            ViewCreationCondition(
                    condition = condition,
                    viewName = viewName,
                    viewClassName = viewClassName,
                    hasCondition = hasCondition,
                    isRequireMainThread = isRequireMainThread,
                    isRequireActivityContext = isRequireActivityContext,
                    isDefaultLayoutInflaterFactory = isDefaultLayoutInflaterFactory,
                    layoutInflaterFactoryClassName = layoutInflaterFactory
            )
        }.toMutableList()

        // A final entry appended after the mapped candidates. It uses the bare view name as its
        // class name, always marks an activity context as required and always uses the default
        // factory.
        val automaticLayoutInflaterFactory = ViewCreationCondition(
                condition = "Automatic",
                viewName = viewName,
                viewClassName = viewName,
                hasCondition = true,
                isRequireMainThread = ConfigManager.isViewRequireMainThread(viewName),
                isRequireActivityContext = true,
                isDefaultLayoutInflaterFactory = true,
                layoutInflaterFactoryClassName = LayoutInflaterFactoryConfig.DEFAULT_FACTORY
        )
        viewCreationConditionList.add(automaticLayoutInflaterFactory)

        return AppCompatViewCreatorModel(
                classPackage = classPackage,
                className = className,
                simpleClassName = simpleClassName,
                hasMaterialAppCompatView = hasMaterialAppCompatView,
                viewCreationConditionList = viewCreationConditionList
        )
    }

    private fun getViewClassNameByViewName(viewName: String): String {

        // Layout tags "fragment" and "blank" cannot be produced by a creator, so they throw;
        // "WebView" maps to android.webkit.WebView, and an unlisted name such as "ListView" falls
        // through to android.widget.ListView.
        return when (viewName) {
            "fragment", "blank" -> throw IllegalStateException("cannot create view name with : $viewName")

            "TextureView", "View", "SurfaceView", "ViewStub" -> {
                "android.view.$viewName"
            }

            "WebView" -> {
                "android.webkit.$viewName"
            }

            "FragmentBreadCrumbs", "MediaRouteButton" -> {
                "android.app.$viewName"
            }

            else -> {
                "android.widget.$viewName"
            }
        }
    }

    companion object {

        /**
         * Package into which every generated view creator class is placed.
         */
        private const val PACKAGE = "com.bytedance.ultimate.inflater.internal.ui.view"

        private const val NORMAL_TEMPLATE = "NormalViewCreator"
        private const val APP_COMPAT_TEMPLATE = "AppCompatViewCreator"

        /**
         * Bare widget names that support-library AppCompat inflation replaces.
         */
        private val supportAppCompatViews: Set<String> = setOf(
                "TextView",
                "ImageView",
                "Button",
                "EditText",
                "Spinner",
                "ImageButton",
                "CheckBox",
                "RadioButton",
                "CheckedTextView",
                "AutoCompleteTextView",
                "MultiAutoCompleteTextView",
                "RatingBar",
                "SeekBar"
        )

        /**
         * The androidx set is the support set plus ToggleButton.
         */
        private val androidxAppCompatViews: Set<String> = supportAppCompatViews + "ToggleButton"

        /**
         * Maps a bare widget name to its Material Components class; it is consulted only for the
         * material flavors.
         */
        private val materialAppCompatViews: Map<String, String> = mapOf(
                "Button" to "com.google.android.material.button.MaterialButton",
                "CheckBox" to "com.google.android.material.checkbox.MaterialCheckBox",
                "RadioButton" to "com.google.android.material.radiobutton.MaterialRadioButton",
                "TextView" to "com.google.android.material.textview.MaterialTextView",
                "AutoCompleteTextView" to "com.google.android.material.textfield.MaterialAutoCompleteTextView"
        )
    }
}
