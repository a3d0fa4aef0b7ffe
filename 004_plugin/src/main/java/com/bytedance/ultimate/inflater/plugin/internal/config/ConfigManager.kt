/*
 * Reads the plugin's Gradle extension settings and its TOML config files (layout, view and
 * layout-inflater-factory), merges them, and answers lookups from other components. Call
 * parseExtensionConfig before reading appCompatViewInflaterClass, and call parseConfigFiles before
 * any layout, view or factory query, because those read lateinit fields. Each input file is either
 * a zip scanned for entries under META_INF_DIR or a plain file matched by name. Each file parses
 * into a ConfigList, which a per-source ConfigFileInfo collects by key. When keys clash, app
 * project entries override sub-project entries, and both override external library entries.
 */
package com.bytedance.ultimate.inflater.plugin.internal.config

import com.bytedance.ultimate.inflater.plugin.IUltimateInflaterExtension
import com.bytedance.ultimate.inflater.plugin.api.compat.ConfigFileCollection
import com.bytedance.ultimate.inflater.plugin.internal.isZipFile
import com.bytedance.ultimate.inflater.plugin.internal.toSystemPath
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutNameInfo
import com.moandjiezana.toml.Toml
import java.io.File
import java.util.zip.ZipFile
import org.gradle.api.Project
import org.gradle.api.file.FileCollection

/**
 * Parse config files to configs, and use configs to
 * provide context infos to other components.
 */
object ConfigManager {


    /**
     * Set only by parseExtensionConfig; reading appCompatViewInflaterClass earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var extensionConfig: ExtensionConfig


    private const val LAYOUT_CONFIG = "layout-config.toml"
    private const val VIEW_CONFIG = "view-config.toml"
    private const val LAYOUT_INFLATER_FACTORY_CONFIG = "layout-inflater-factory-config.toml"

    /**
     * Serves both as the entry prefix inside zip archives and, under src/main/resources, as the
     * folder searched in sub-project source trees.
     */
    private const val META_INF_DIR = "META-INF/ultimate-inflater"
    private const val PROJECT_CONFIG_FILE_DIR = "src/main/resources/$META_INF_DIR"

    private const val PROJECT_LAYOUT_CONFIG_FILE = "$PROJECT_CONFIG_FILE_DIR/$LAYOUT_CONFIG"
    private const val PROJECT_VIEW_CONFIG_FILE = "$PROJECT_CONFIG_FILE_DIR/$VIEW_CONFIG"
    private const val PROJECT_LAYOUT_INFLATER_FACTORY_CONFIG_FILE =
        "$PROJECT_CONFIG_FILE_DIR/$LAYOUT_INFLATER_FACTORY_CONFIG"

    private const val META_INF_LAYOUT_CONFIG_FILE = "$META_INF_DIR/$LAYOUT_CONFIG"
    private const val META_INF_VIEW_CONFIG_FILE = "$META_INF_DIR/$VIEW_CONFIG"
    private const val META_INF_LAYOUT_INFLATER_FACTORY_CONFIG_FILE =
        "$META_INF_DIR/$LAYOUT_INFLATER_FACTORY_CONFIG"

    /**
     * Assigned by parseConfigFiles; keyed by layout simple name, view class name and view class
     * name respectively.
     */
    private lateinit var layoutConfigs: Map<String, LayoutConfig>
    private lateinit var viewConfigs: Map<String, ViewConfig>
    private lateinit var layoutInflaterFactoryConfigs: Map<String, LayoutInflaterFactoryConfig>


    /**
     * The value is one of the accepted keywords or a dotted class name, as enforced by
     * checkAppCompatInflateClass.
     */
    val appCompatViewInflaterClass: String
        get() = extensionConfig.appCompatViewInflateClass


    /**
     * Gradle's getByName throws when no extension has that name; a registered extension of the
     * wrong type is rejected here with IllegalStateException.
     */
    fun parseExtensionConfig(project: Project) {
        val rootExtension = project.extensions.getByName(IUltimateInflaterExtension.NAME)
        if (rootExtension !is IUltimateInflaterExtension) {
            throw IllegalStateException(
                "Extension with name \"${IUltimateInflaterExtension.NAME}\" "
                        + "must be type of ${IUltimateInflaterExtension::class.java}"
            )
        }
        val appCompatInflateClass = checkAppCompatInflateClass(rootExtension.appCompatViewInflaterClass())
        extensionConfig = ExtensionConfig(appCompatInflateClass)
    }


    /**
     * The six keywords pass unchanged; any other value must contain a dot, so
     * "com.example.MyInflater" passes and "custom" throws.
     */
    private fun checkAppCompatInflateClass(clazz: String): String {
        return when (clazz) {
            "automatic",
            "widget",
            "androidx",
            "support",
            "androidx-material",
            "support-material" -> clazz
            else -> {
                if (!clazz.contains(".")) {
                    throw IllegalStateException("appCompatInflateClass $clazz must be " +
                    "automatic, widget, androidx, support," +
                    "android-material, support material or a full path of class.")
                }
                clazz
            }
        }
    }


    /**
     * A layout with a config keeps only the full names listed in its supportLayouts; a layout
     * without one keeps only its plain path. For example, with no config for "main",
     * "res/layout/main.xml" passes and "res/layout-land/main.xml" is dropped.
     */
    fun getLayoutVariantFilter(): (LayoutNameInfo) -> Boolean {
        return { layoutNameInfo: LayoutNameInfo ->
            layoutConfigs[layoutNameInfo.layoutSimpleName]?.supportLayouts?.contains(layoutNameInfo.layoutFullName)
                ?: (layoutNameInfo.layoutFullName == "res/layout/${layoutNameInfo.layoutSimpleName}.xml")
        }
    }


    /**
     * These are the layout names that appear in any merged layout config.
     */
    fun getEnableLayouts(): Set<String> {
        return layoutConfigs.keys
    }


    /**
     * Distinct factory class names, leaving out the DEFAULT_FACTORY marker.
     */
    fun getAllLayoutInflaterFactories(): Set<String> {
        return layoutInflaterFactoryConfigs
            .values
            .map { it.factoryClassName }
            .filter { it != LayoutInflaterFactoryConfig.DEFAULT_FACTORY }
            .toSet()
    }


    /**
     * Views with no config default to false.
     */
    fun isViewRequireMainThread(viewClassName: String): Boolean {
        return viewConfigs[viewClassName]?.isRequireMainThread ?: false
    }


    /**
     * True when the view config asks for it, or when the view is mapped to DEFAULT_FACTORY.
     */
    fun isViewRequireActivityContext(viewClassName: String): Boolean {
        if (viewConfigs[viewClassName]?.isRequireActivityContext == true) {
            return true
        }
        if (layoutInflaterFactoryConfigs[viewClassName]?.factoryClassName == LayoutInflaterFactoryConfig.DEFAULT_FACTORY) {
            return true
        }
        return false
    }


    /**
     * Null when no factory is configured for this view.
     */
    fun getLayoutInflaterFactory(viewClassName: String): String? {
        return layoutInflaterFactoryConfigs[viewClassName]?.factoryClassName
    }


    fun parseConfigFiles(configFiles: ConfigFileCollection) {
        val projectConfigFiles = configFiles.appProjectConfigFiles.files
        val subProjectConfigFiles = collectSubProjectConfigFiles(configFiles.subProjectConfigFiles)
        val extLibConfigFiles = configFiles.externalLibConfigFiles.files

        // parse configs
        val projectConfigFileInfo = parseConfigFiles(projectConfigFiles)
        // Sub-project files come from collectSubProjectConfigFiles, which maps build outputs back
        // to source config files; the other two sources are used as given.
        val subProjectConfigFileInfo = parseConfigFiles(subProjectConfigFiles)
        val extLibConfigFileInfo = parseConfigFiles(extLibConfigFiles)

        // write configs
        val mergedLayoutConfigs = mutableMapOf<String, LayoutConfig>().apply {
            // The order of putAll calls sets precedence: each later source overwrites the same key
            // from an earlier one, so the app project wins.
            putAll(extLibConfigFileInfo.layoutConfigFiles)
            putAll(subProjectConfigFileInfo.layoutConfigFiles)
            putAll(projectConfigFileInfo.layoutConfigFiles)
        }
        layoutConfigs = mergedLayoutConfigs.toMap()

        val mergedViewConfigs = mutableMapOf<String, ViewConfig>().apply {
            putAll(extLibConfigFileInfo.viewConfigFiles)
            putAll(subProjectConfigFileInfo.viewConfigFiles)
            putAll(projectConfigFileInfo.viewConfigFiles)
        }
        viewConfigs = mergedViewConfigs.toMap()

        val mergedLIFConfigs = mutableMapOf<String, LayoutInflaterFactoryConfig>().apply {
            putAll(extLibConfigFileInfo.layoutInflaterFactoryConfigFiles)
            putAll(subProjectConfigFileInfo.layoutInflaterFactoryConfigFiles)
            putAll(projectConfigFileInfo.layoutInflaterFactoryConfigFiles)
        }
        layoutInflaterFactoryConfigs = mergedLIFConfigs
    }


    /**
     * Each file path is cut at its last "/build/" (system separator) to get the module directory.
     * The three config files are then looked up under
     * src/main/resources/META-INF/ultimate-inflater. Example: /work/lib/build/out.jar gives
     * /work/lib, which yields any of the three files that exist there. Paths without a build
     * segment are dropped. Several outputs of one module give the same files repeatedly, which
     * only re-inserts the same keys.
     */
    private fun collectSubProjectConfigFiles(subProjectConfigFiles: FileCollection): List<File> {
        val dir = toSystemPath("/build/")
        return subProjectConfigFiles.files.mapNotNull {
            var path = it.absolutePath
            val buildIndex = path.lastIndexOf(dir)
            if (buildIndex == -1) {
                null
            } else {
                path = path.substring(0, buildIndex)
                listOf(
                    File(path, PROJECT_LAYOUT_CONFIG_FILE),
                    File(path, PROJECT_VIEW_CONFIG_FILE),
                    File(path, PROJECT_LAYOUT_INFLATER_FACTORY_CONFIG_FILE)
                ).filter { it1 ->
                    it1.exists()
                }
            }
        }.flatten()
    }


    /**
     * A zip can produce several ConfigLists and a plain file at most one; null results are
     * dropped. Inside one source, a later file overwrites an earlier entry with the same key,
     * following the collection's iteration order.
     */
    private fun parseConfigFiles(files: Collection<File>): ConfigFileInfo {
        val configFileInfo = ConfigFileInfo()
        files
            .mapNotNull { file ->
                if (file.isZipFile()) {
                    parseZipConfigFile(file)
                } else {
                    parseNormalConfigFile(file)?.let {
                        listOf(it)
                    }
                }
            }
            .flatten()
            .forEach { configList ->
                when (configList) {
                    is LayoutConfigList -> configList.list.forEach {
                        configFileInfo.addLayoutConfig(it)
                    }
                    is ViewConfigList -> configList.list.forEach {
                        configFileInfo.addViewConfigFile(it)
                    }
                    is LayoutInflaterFactoryConfigList -> configList.list.forEach {
                        configFileInfo.addLayoutInflaterConfigFile(it)
                    }
                }
            }
        return configFileInfo
    }


    /**
     * Only entries whose names exactly match the three META-INF paths are parsed. The lazy read
     * keeps other entries from being loaded. An archive with no matching entry returns null, and
     * the ZipFile is closed by use.
     */
    private fun parseZipConfigFile(file: File): List<ConfigList>? {
        return ZipFile(file).use { zipFile ->
            zipFile
                .entries()
                .asSequence()
                .mapNotNull { zipEntry ->
                    val byteArray = lazy { zipFile.getInputStream(zipEntry).use { it.readBytes() } }
                    when (zipEntry.name) {
                        META_INF_LAYOUT_CONFIG_FILE -> parseLayoutConfig(byteArray.value)
                        META_INF_LAYOUT_INFLATER_FACTORY_CONFIG_FILE -> parseLayoutInflaterFactoryConfig(
                            byteArray.value
                        )
                        META_INF_VIEW_CONFIG_FILE -> parseViewConfig(byteArray.value)
                        else -> null
                    }
                }
                .toList()
                .let { if (it.isNotEmpty()) it else null }
        }
    }


    /**
     * Matching is by file name alone, not directory; files with unknown names return null without
     * being read.
     */
    private fun parseNormalConfigFile(file: File): ConfigList? {
        val byteArray = lazy { file.readBytes() }
        return when (file.name) {
            LAYOUT_CONFIG -> parseLayoutConfig(byteArray.value)
            VIEW_CONFIG -> parseViewConfig(byteArray.value)
            LAYOUT_INFLATER_FACTORY_CONFIG -> parseLayoutInflaterFactoryConfig(byteArray.value)
            else -> null
        }
    }


    /**
     * Each top-level table is a layout name. Missing or wrongly typed ignoreDefaultVariant or
     * variants values fall back to false and an empty list through runCatching. Unless
     * ignoreDefaultVariant is true, an empty-string variant is added, so variants = ["land"]
     * yields {"land", ""}, while with ignoreDefaultVariant = true it yields {"land"}.
     */
    internal fun parseLayoutConfig(tomlBytes: ByteArray): LayoutConfigList {
        val toml = Toml()
        val readMap = toml.read(String(tomlBytes))
        val list = readMap.toMap().map { entry ->
            val layoutName = entry.key
            val ignoreDefaultVariant = runCatching {
                (entry.value as Map<String, Any>)["ignoreDefaultVariant"] as Boolean
            }.getOrElse {
                false
            }

            val variants = (runCatching {
                (entry.value as Map<String, Any>)["variants"] as List<String>
            }.getOrElse {
                listOf()
            }).toMutableSet().also {
                if (!ignoreDefaultVariant) it.add("")
            }.toSet()

            LayoutConfig(layoutName, variants)
        }
        return LayoutConfigList(list)
    }


    /**
     * Every class in either array gets one ViewConfig carrying both flags. Example: main_thread =
     * ["A"] and activity_context = ["A", "B"] give A(true, true) and B(false, true).
     */
    internal fun parseViewConfig(tomlBytes: ByteArray): ViewConfigList {
        val toml = Toml()
        val readObject = toml.read(String(tomlBytes))
        val requireMainThread = readObject.getList<String>("main_thread")?.toSet() ?: setOf()
        val requireActivityContext = readObject.getList<String>("activity_context")?.toSet() ?: setOf()
        val viewSet = mutableSetOf<String>().apply {
            addAll(requireMainThread)
            addAll(requireActivityContext)
        }
        val list = viewSet.map { className ->
            ViewConfig(
                className,
                requireMainThread.contains(className),
                requireActivityContext.contains(className)
            )
        }
        return ViewConfigList(list)
    }


    /**
     * Each top-level key is a factory name, and its value is the list of view classes that use it.
     * Double quotes are stripped from the key. A value that is not a list fails the cast with
     * ClassCastException.
     */
    internal fun parseLayoutInflaterFactoryConfig(
        tomlBytes: ByteArray
    ): LayoutInflaterFactoryConfigList {
        val factories = mutableMapOf<String, LayoutInflaterFactoryConfig>()
        val toml = Toml()
        val readMap = toml.read(String(tomlBytes)).toMap()
        for ((factoryName, viewClassNameList) in readMap) {
            for (viewClassName in viewClassNameList as List<String>) {
                // A view listed under two factories in the same file is an error; across files,
                // the merge in parseConfigFiles lets the later source win instead.
                if (factories[viewClassName] != null) {
                    throw IllegalStateException(
                        "View named $viewClassName config different LayoutInflater.Factory " +
                                "in one layout-inflater-factory config file."
                    )
                } else {
                    factories[viewClassName] = LayoutInflaterFactoryConfig(
                        viewClassName,
                        factoryName.replace("\"", "")
                    )
                }
            }
        }
        return LayoutInflaterFactoryConfigList(factories.values.toList())
    }


    /**
     * Per-source accumulator, with each map keyed by name so a repeated key keeps the last config
     * added. The getters expose the live maps as read-only Map views.
     */
    private class ConfigFileInfo {

        private val _layoutConfigFiles = mutableMapOf<String, LayoutConfig>()

        private val _viewConfigFiles = mutableMapOf<String, ViewConfig>()

        private val _layoutInflaterFactoryConfigFiles =
            mutableMapOf<String, LayoutInflaterFactoryConfig>()


        val layoutConfigFiles: Map<String, LayoutConfig>
            get() = _layoutConfigFiles


        fun addLayoutConfig(config: LayoutConfig) {
            _layoutConfigFiles[config.name] = config
        }


        val viewConfigFiles: Map<String, ViewConfig>
            get() = _viewConfigFiles


        fun addViewConfigFile(config: ViewConfig) {
            _viewConfigFiles[config.className] = config
        }


        val layoutInflaterFactoryConfigFiles: Map<String, LayoutInflaterFactoryConfig>
            get() = _layoutInflaterFactoryConfigFiles


        fun addLayoutInflaterConfigFile(config: LayoutInflaterFactoryConfig) {
            _layoutInflaterFactoryConfigFiles[config.viewClassName] = config
        }
    }


    /**
     * Marker type; parseConfigFiles dispatches on the three implementations with a when to route
     * each entry into the right map.
     */
    internal interface ConfigList


    internal class LayoutConfigList(val list: List<LayoutConfig>) : ConfigList

    internal class ViewConfigList(val list: List<ViewConfig>) : ConfigList

    internal class LayoutInflaterFactoryConfigList(
        val list: List<LayoutInflaterFactoryConfig>
    ) : ConfigList
}
