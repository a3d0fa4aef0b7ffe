/*
 * Gradle task that regenerates Java sources from config files and processed resources. Its action
 * wipes the output root, reads the enabled layout names from config, and loads the resources into
 * the shared ResourceManager. It then runs one generator per layout plus three registry and theme
 * generators, each preceded by its dependencies, and writes each class name once. Failures are
 * printed and rethrown so the task fails.
 */
package com.bytedance.ultimate.inflater.plugin.internal.task

import com.bytedance.ultimate.inflater.plugin.api.compat.ConfigFileCollection
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.CodeGenerator
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.LayoutCreatorFactoryCodeGenerator
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.LayoutCreatorFactoryRegistryImplCodeGenerator
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.LayoutNameToIdRegistryImplCodeGenerator
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.UltimateInflaterApplicationThemeImplCodeGenerator
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.allDependencies
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.finishIntermediate
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutIdToFactory
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutNameToId
import com.bytedance.ultimate.inflater.plugin.internal.config.ConfigManager
import com.bytedance.ultimate.inflater.plugin.internal.resource.ResourceManager
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.InputDirectory
import org.gradle.api.tasks.Nested
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction
import java.io.File

/**
 * A task to generate source.
 */
open class GenerateSourcesTask : DefaultTask() {
    /**
     * Gradle tracks these annotated properties for up-to-date checks; each lateinit must be set
     * before the action runs, or reading it throws.
     */
    @InputDirectory
    lateinit var processResourcesDir: File

    @OutputDirectory
    lateinit var generateJavaSourceRoot: File

    @Nested
    lateinit var configFiles: ConfigFileCollection

    @TaskAction
    fun generate() {
        // Cleared first so that files for layouts that are no longer enabled do not survive into
        // this build.
        generateJavaSourceRoot.deleteRecursively()

        val result = runCatching {
            ConfigManager.parseConfigFiles(configFiles)
            val layouts = ConfigManager.getEnableLayouts()

            // Must run before generateSources, which reads ResourceManager.applicationThemeId.
            ResourceManager.parseResources(processResourcesDir)
            generateSources(layouts)
        }
        // Released on failure too, so a long-lived build daemon keeps no layout data for the next build.
        ResourceManager.release()

        // getOrThrow rethrows the captured exception, and release above has already run by then.
        result.onFailure { it.printStackTrace() }.getOrThrow()
    }

    private fun generateSources(layouts: Set<String>) {
        val preGenerators = listOf(
            LayoutCreatorFactoryRegistryImplCodeGenerator(LayoutIdToFactory.NONE),
            LayoutNameToIdRegistryImplCodeGenerator(LayoutNameToId.NONE),
            UltimateInflaterApplicationThemeImplCodeGenerator(ResourceManager.applicationThemeId)
        )
        val factoryGenerators = layouts.map { LayoutCreatorFactoryCodeGenerator(it) }
        val fullGenerators = mutableListOf<CodeGenerator>()
        for (generator in preGenerators + factoryGenerators) {
            // Dependencies go into the list ahead of the generator that needs them; a null
            // dependency result adds nothing.
            fullGenerators.addAll(listOfNotNull(generator.allDependencies()).flatten() + generator)
        }
        // associateBy keeps the last generator for each class name, so a class reached through
        // several generators is written only once, for example a dependency shared by two layouts.
        fullGenerators.finishIntermediate().associateBy { it.className }.forEach { (_, codeGenerator) ->
            codeGenerator.generateJavaSource(generateJavaSourceRoot)
        }
    }
}
