/*
 * Builds throwaway Android app projects in temporary directories with the Android and ultimate
 * inflater plugins, evaluates them, and checks what the plugin registers: the packaging exclude,
 * the transform, a generate task per variant that runs after resource processing, and that task's
 * source root. Two tests then run the debug generate action on a resource package made by aapt,
 * with templates that print only the deciding fields, and compare the text. The extension value
 * chosen for each project decides which AppCompat classes the view creators list.
 */
package com.bytedance.ultimate.inflater.plugin

import com.android.build.gradle.AppExtension
import com.android.build.gradle.api.SourceKind
import com.bytedance.ultimate.inflater.plugin.internal.config.ConfigManager
import com.bytedance.ultimate.inflater.plugin.internal.task.GenerateSourcesTask
import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The plugin start and the source generation in a ProjectBuilder project with AGP 4.2.2.
 */
class UltimateInflaterPluginTest {

    private fun project(appCompat: String): Project {
        // Only a manifest is needed for the Android plugin to configure; the resources are written
        // later by generate.
        val dir = Files.createTempDirectory("app").toFile()
        write(dir, "src/main/AndroidManifest.xml", MANIFEST)
        val project = ProjectBuilder.builder().withProjectDir(dir).build()
        project.pluginManager.apply("com.android.application")
        // compileSdkVersion must be set before evaluation, or the Android plugin fails to
        // configure.
        project.extensions.getByType(AppExtension::class.java).compileSdkVersion("android-30")
        // Applied after com.android.application, since its apply looks up the app extension.
        project.pluginManager.apply("com.bytedance.ultimate.inflater")
        // Set before evaluate, so anything that reads the extension during evaluation sees this
        // value; a bad value makes evaluate throw.
        project.extensions.getByType(UltimateInflaterExtension::class.java).appCompatViewInflaterClass = appCompat
        (project as ProjectInternal).evaluate()
        return project
    }

    @Test
    fun pluginStart() {
        val project = project("androidx")
        val android = project.extensions.getByType(AppExtension::class.java)
        assertTrue(android.packagingOptions.excludes.contains("META-INF/ultimate-inflater/**"))
        assertTrue(android.transforms.any { it is UltimateInflaterTransform })
        for (variant in android.applicationVariants) {
            // Task names use the capitalised variant name, e.g. debug gives
            // generateDebugUltimateInflaterSources and processDebugResources.
            val name = variant.name.replaceFirstChar { it.uppercase() }
            val task = project.tasks.getByName("generate${name}UltimateInflaterSources") as GenerateSourcesTask
            // The generate task reads the .ap_ that resource processing writes, so it must depend
            // on that task.
            assertTrue(task.taskDependencies.getDependencies(task).any { it.name == "process${name}Resources" })
            // Its output root must be one of the variant's Java source folders, so the generated
            // classes are compiled with the app.
            assertTrue(variant.getSourceFolders(SourceKind.JAVA).any { it.dir == task.generateJavaSourceRoot })
        }
        assertEquals(setOf("debug", "release"), android.applicationVariants.map { it.name }.toSet())
    }

    @Test
    fun wrongExtensionValueFailsEvaluation() {
        // "appcompat" is not an accepted value, so building the project must throw.
        val error = runCatching { project("appcompat") }.exceptionOrNull()!!
        // Evaluation wraps the plugin's exception, so the whole cause chain is searched for the
        // message.
        assertTrue(generateSequence(error) { it.cause }.any { it.message!!.startsWith("appCompatInflateClass appcompat must be") })
    }

    /**
     * Runs the debug task's actions on an aapt-made .ap_, with placeholder templates that print
     * the models' deciding fields.
     */
    private fun generate(appCompat: String): File {
        val project = project(appCompat)
        val dir = project.projectDir
        RES.forEach { (path, text) -> write(dir, path, text) }
        val task = project.tasks.getByName("generateDebugUltimateInflaterSources") as GenerateSourcesTask
        // Created by hand because the resource task itself never runs in this test.
        task.processResourcesDir.mkdirs()
        // Needs aapt on the path and the framework resources at the given location; the package
        // goes into the directory the generate task reads from.
        val aapt = ProcessBuilder(
            "aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
            "-I", "/usr/share/android-framework-res/framework-res.apk",
            "-F", File(task.processResourcesDir, "resources-debug.ap_").path
        ).directory(dir).inheritIO().start()
        // A non-zero exit means aapt rejected the resources, and the test stops here.
        assertEquals(0, aapt.waitFor())
        TEMPLATES.forEach { (name, text) -> write(dir, "templates/template/$name.java.mustache", text) }
        val thread = Thread.currentThread()
        val loader = thread.contextClassLoader
        // The templates are found through the context class loader (which Gradle's action wrapper
        // would replace), so the task action is called directly.
        thread.contextClassLoader = URLClassLoader(arrayOf(File(dir, "templates").toURI().toURL()), null)
        try {
            task.generate()
        } finally {
            // Restored even when generation throws, so later tests run with the normal loader.
            thread.contextClassLoader = loader
        }
        // The generated sources sit in this package below the source root.
        return File(task.generateJavaSourceRoot, "com/bytedance/ultimate/inflater/internal")
    }

    @Test
    fun generateSources() {
        val out = generate("androidx-material")
        val files = out.walk().filter { it.isFile }.map { it.relativeTo(out).path }.toSet()
        // main gets its base plus default, land and v21 factories; other has no default because of
        // ignoreDefaultVariant; unused.xml, which no config names and no layout includes, gets
        // none.
        val layouts = listOf("main", "main_default", "main_land", "main_v21", "item", "item_default", "other", "other_land")
        // Dots in custom class names become underscores in file names.
        val views = listOf("LinearLayout", "FrameLayout", "TextView", "ToggleButton", "ProgressBar", "com_example_MainView", "com_example_FactoryView")
        assertEquals(
            layouts.map { "ui/layout/${it}_LayoutCreatorFactory.java" }.toSet() +
                    views.map { "ui/view/${it}_ViewCreator.java" } +
                    listOf("spi/LayoutNameToIdRegistryImpl.java", "spi/LayoutCreatorFactoryRegistryImpl.java",
                        "context/UltimateInflaterApplicationThemeImpl.java"),
            files
        )
        fun read(path: String) = File(out, path).readText().trim()
        // land, then versions, then the default; "other" has no default.
        assertEquals("L:main_land_LayoutCreatorFactory V:main_v21_LayoutCreatorFactory D:main_default_LayoutCreatorFactory",
            read("ui/layout/main_LayoutCreatorFactory.java"))
        assertEquals("L:other_land_LayoutCreatorFactory", read("ui/layout/other_LayoutCreatorFactory.java"))
        // Pre-order indexes, parents, the theme (android.R.style.Theme_Black), the include's id and raw
        // visibility (gone = 2), which an included <merge> does not take.
        assertEquals("false|root<:LinearLayout_ViewCreator:16973832 val1<root:TextView_ViewCreator: " +
                "val2<root:ToggleButton_ViewCreator: val3<root:com_example_MainView_ViewCreator: " +
                "val4<root:com_example_FactoryView_ViewCreator: val5<root:ProgressBar_ViewCreator: val6<root:item(merge): " +
                "val7<root:other:id2",
            read("ui/layout/main_default_LayoutCreatorFactory.java"))
        // true because item's root is a merge, which gets no creator of its own, so its TextView
        // is val1 under root; in main, val7 follows val6 directly, so an included layout's views
        // are not listed in the layout that includes it.
        assertEquals("true|val1<root:TextView_ViewCreator:", read("ui/layout/item_default_LayoutCreatorFactory.java"))
        // androidx-material gives TextView four conditions: the widget, the AndroidX AppCompat
        // class, the Material class and the automatic choice.
        assertEquals("Widget=android.widget.TextView AndroidXAppCompat=androidx.appcompat.widget.AppCompatTextView " +
                "MaterialAppCompat=com.google.android.material.textview.MaterialTextView Automatic=TextView",
            read("ui/view/TextView_ViewCreator.java"))
        // ToggleButton has no Material condition, only three.
        assertEquals("Widget=android.widget.ToggleButton AndroidXAppCompat=androidx.appcompat.widget.AppCompatToggleButton " +
                "Automatic=ToggleButton", read("ui/view/ToggleButton_ViewCreator.java"))
        // From view-config.toml: MainView needs the main thread and an Activity context.
        assertEquals("com.example.MainView true true", read("ui/view/com_example_MainView_ViewCreator.java"))
        // From the factory config: FactoryView is made through com.example.Factory and needs
        // neither.
        assertEquals("com.example.FactoryView false false com.example.Factory", read("ui/view/com_example_FactoryView_ViewCreator.java"))
        // ProgressBar is listed under default in the factory config, so it gets the normal creator
        // with the factory name default instead of AppCompat conditions.
        assertEquals("android.widget.ProgressBar false true default", read("ui/view/ProgressBar_ViewCreator.java"))
        // With the ids stripped, only the names remain, in this order and without unused.
        assertEquals("item main other", read("spi/LayoutNameToIdRegistryImpl.java").replace(Regex("=0x7f[0-9a-f]{6}"), ""))
        // Three entries, one each for main, item and other.
        assertEquals(3, read("spi/LayoutCreatorFactoryRegistryImpl.java").split(" ").size)
        // The manifest's application theme must yield a non-zero theme id.
        assertTrue(read("context/UltimateInflaterApplicationThemeImpl.java").toInt() != 0)
    }

    @Test
    fun supportAppCompatChoosesItsConditions() {
        val out = generate("support")
        // With support, TextView's AppCompat class comes from the support package and there is no
        // Material condition.
        assertEquals("Widget=android.widget.TextView SupportAppCompat=android.support.v7.widget.AppCompatTextView " +
                "Automatic=TextView", File(out, "ui/view/TextView_ViewCreator.java").readText().trim())
        // ToggleButton has an AppCompat class in androidx only.
        assertEquals("android.widget.ToggleButton false false", File(out, "ui/view/ToggleButton_ViewCreator.java").readText().trim())
        // ConfigManager is a single object, so this reads the value left by this test's own
        // project.
        assertEquals("support", ConfigManager.appCompatViewInflaterClass)
    }

    private fun write(dir: File, path: String, text: String) =
        File(dir, path).apply { parentFile.mkdirs() }.writeText(text)

    companion object {
        private const val NS = "xmlns:android=\"http://schemas.android.com/apk/res/android\""
        // The application theme is what the theme-id assertion reads.
        private const val MANIFEST = "<manifest $NS package=\"com.example\">" +
                "<application android:theme=\"@android:style/Theme.Black\"/></manifest>"
        private const val CONFIG = "src/main/resources/META-INF/ultimate-inflater"
        private const val FRAME = "<FrameLayout $NS android:tag=\"t\"/>"

        // main is the only layout with children and both includes; item's root is a merge; unused
        // is referenced by nothing. The three TOML files set layout variants, thread and context
        // needs, and inflater factories.
        private val RES = mapOf(
            "src/main/res/layout/main.xml" to "<LinearLayout $NS android:theme=\"@android:style/Theme.Black\">" +
                    "<TextView/><ToggleButton/><com.example.MainView/><com.example.FactoryView/><ProgressBar/>" +
                    "<include layout=\"@layout/item\" android:id=\"@+id/inc\" android:visibility=\"gone\"/>" +
                    "<include layout=\"@layout/other\" android:id=\"@+id/inc2\" android:visibility=\"gone\"/></LinearLayout>",
            "src/main/res/layout-land/main.xml" to FRAME,
            "src/main/res/layout-v21/main.xml" to FRAME,
            "src/main/res/layout/item.xml" to "<merge $NS><TextView android:tag=\"t\"/></merge>",
            "src/main/res/layout/other.xml" to FRAME,
            "src/main/res/layout-land/other.xml" to FRAME,
            "src/main/res/layout/unused.xml" to FRAME,
            "$CONFIG/layout-config.toml" to "[main]\nvariants = [\"land\", \"v21\"]\n[other]\nvariants = [\"land\"]\nignoreDefaultVariant = true\n",
            "$CONFIG/view-config.toml" to "main_thread = [\"com.example.MainView\"]\nactivity_context = [\"com.example.MainView\"]\n",
            "$CONFIG/layout-inflater-factory-config.toml" to
                    "\"com.example.Factory\" = [\"com.example.FactoryView\"]\ndefault = [\"android.widget.ProgressBar\"]\n"
        )

        // Each template prints only the fields the assertions compare, space separated; a
        // {{#x}}…{{/x}} section prints its body once for each list item, or once when the value is
        // set.
        private val TEMPLATES = mapOf(
            "LayoutCreatorFactory" to "{{#landLayoutCreatorFactories}}L:{{simpleClassName}} {{/landLayoutCreatorFactories}}" +
                    "{{#versionLayoutCreatorFactories}}V:{{simpleClassName}} {{/versionLayoutCreatorFactories}}" +
                    "{{#defaultCreatorFactory}}D:{{simpleClassName}}{{/defaultCreatorFactory}}",
            "VariantLayoutCreatorFactory" to "{{isMergeLayout}}|{{#viewCreatorList}}{{selfVal}}<{{parentVal}}:" +
                    "{{viewCreatorSimpleClassName}}{{includeLayoutName}}{{#isIncludeMerge}}(merge){{/isIncludeMerge}}:{{themeId}}{{#includeId}}id{{/includeId}}{{includeVisibility}} {{/viewCreatorList}}",
            "NormalViewCreator" to "{{viewClassName}} {{isRequireMainThread}} {{isRequireActivityContext}} {{layoutInflaterFactoryClassName}}",
            "AppCompatViewCreator" to "{{#viewCreationConditionList}}{{condition}}={{viewClassName}} {{/viewCreationConditionList}}",
            "LayoutNameToIdRegistryImpl" to "{{#list}}{{layoutName}}={{layoutIdHex}} {{/list}}",
            "LayoutCreatorFactoryRegistryImpl" to "{{#list}}{{layoutIdHex}}={{factoryClassName}} {{/list}}",
            "UltimateInflaterApplicationThemeImpl" to "{{themeId}}"
        )
    }
}
