/*
 * Wires source generation into an Android app build and rewrites compiled classes. postOnApply,
 * called when the plugin is applied, excludes ultimate-inflater META-INF entries from packaging.
 * After evaluation it reads the extension config, then creates one generation task per application
 * variant that runs after resource processing and feeds Java compilation. transformClass is called
 * per class and passes it through a fixed transformer chain.
 */
package com.bytedance.ultimate.inflater.plugin

import com.android.build.gradle.AppExtension
import com.bytedance.ultimate.inflater.plugin.api.compat.UltimateInflaterPluginAPICompat
import com.bytedance.ultimate.inflater.plugin.internal.Helper
import com.bytedance.ultimate.inflater.plugin.internal.capitalizeUS
import com.bytedance.ultimate.inflater.plugin.internal.config.ConfigManager
import com.bytedance.ultimate.inflater.plugin.internal.task.GenerateSourcesTask
import com.bytedance.ultimate.inflater.plugin.internal.transformer.ClassTransformer
import com.bytedance.ultimate.inflater.plugin.internal.transformer.LayoutCreatorFactoryRegistryTransformer
import com.bytedance.ultimate.inflater.plugin.internal.transformer.LayoutNameToIdRegistryTransformer
import com.bytedance.ultimate.inflater.plugin.internal.transformer.UltimateInflaterApplicationThemeTransformer
import com.bytedance.ultimate.inflater.plugin.internal.transformer.ViewCreatorTransformer
import com.bytedance.ultimate.inflater.plugin.internal.transformer.ViewHelperTransformer
import com.bytedance.ultimate.inflater.plugin.internal.transformer.XmlBlockHelperTransformer
import org.gradle.api.Project
import org.objectweb.asm.tree.ClassNode

@Suppress("unused")
object UltimateInflaterPluginAPI {
    /**
     * The list is built on the first transformClass call and reused for every later class, so the
     * transformer instances are shared across all classes.
     */
    private val transformers: List<ClassTransformer> by lazy {
        listOf(
            ViewHelperTransformer(),
            XmlBlockHelperTransformer(),
            LayoutNameToIdRegistryTransformer(),
            LayoutCreatorFactoryRegistryTransformer(),
            UltimateInflaterApplicationThemeTransformer(),
            ViewCreatorTransformer(),
        )
    }

    @JvmStatic
    fun postOnApply(project: Project, android: AppExtension) {
        // Anything the build places under META-INF/ultimate-inflater is kept out of the packaged
        // app.
        android.packagingOptions.exclude("META-INF/ultimate-inflater/**")
        // The user's extension block and the variant list are only complete after the build script
        // is evaluated. The config is parsed before the tasks are registered so that it is in
        // place first.
        project.afterEvaluate {
            ConfigManager.parseExtensionConfig(it)

            registerGenerateSourcesTask(it, android)
        }
    }

    private fun registerGenerateSourcesTask(
        project: Project,
        android: AppExtension
    ) {
        android.applicationVariants.forEach {
            val processResourcesTask = UltimateInflaterPluginAPICompat.processResourcesTask(project, it)
            val processResourcesTaskOutputDir =
                UltimateInflaterPluginAPICompat.processResourcesTaskOutputDir(project, it)
            val generateJavaSourceRoot = Helper.createGeneratedSourceRoot(project, it)
            val configFiles = UltimateInflaterPluginAPICompat.resolveConfigFile(project, it)
            // One task is created per variant, named after that variant, following the
            // generateXUltimateInflaterSources pattern.
            val generateTask = project.tasks.create(
                "generate${it.name.capitalizeUS()}UltimateInflaterSources",
                GenerateSourcesTask::class.java
            )
            generateTask.processResourcesDir = processResourcesTaskOutputDir
            generateTask.generateJavaSourceRoot = generateJavaSourceRoot
            generateTask.configFiles = configFiles

            // Generate sources task dependsOn processResourcesTask,
            // Such as: generateXUltimateInflaterSources dependsOn processXResources.
            generateTask.dependsOn(processResourcesTask)

            // JavaCompile depends on generate sources task
            it.registerJavaGeneratingTask(generateTask, generateJavaSourceRoot)
        }
    }

    @JvmStatic
    fun transformClass(klass: ClassNode) {
        // Every transformer sees the same ClassNode, in the order the list declares.
        for (transformer in transformers) {
            transformer.transform(klass)
        }
    }
}
