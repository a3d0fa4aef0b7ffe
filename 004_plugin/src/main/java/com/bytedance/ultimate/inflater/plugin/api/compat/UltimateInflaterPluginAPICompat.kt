package com.bytedance.ultimate.inflater.plugin.api.compat

import com.android.build.gradle.api.ApplicationVariant
import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.android.build.gradle.internal.res.LinkApplicationAndroidResourcesTask
import com.android.build.gradle.tasks.ProcessAndroidResources
import java.io.File
import org.gradle.api.Project
import org.gradle.api.artifacts.component.ProjectComponentIdentifier
import org.gradle.api.file.FileCollection
import org.gradle.api.tasks.TaskProvider

/**
 * What the plugin needs from AGP 4.2.2, in one place.
 */
object UltimateInflaterPluginAPICompat {

    /**
     * process<Variant>Resources, the task that links the resources into the variant's .ap_ file.
     */
    fun processResourcesTask(project: Project, variant: ApplicationVariant): TaskProvider<ProcessAndroidResources> {
        return variant.outputs.first().processResourcesProvider
    }

    /**
     * The directory process<Variant>Resources writes the .ap_ file to, e.g.
     * build/intermediates/processed_res/debug/out.
     */
    fun processResourcesTaskOutputDir(project: Project, variant: ApplicationVariant): File {
        val task = processResourcesTask(project, variant).get() as LinkApplicationAndroidResourcesTask
        return task.resPackageOutputFolder.get().asFile
    }

    /**
     * The app project's own config files, and the Java resources (jars or build outputs) of the
     * sub-projects and of the external libraries the variant runs with.
     */
    fun resolveConfigFile(project: Project, variant: ApplicationVariant): ConfigFileCollection {
        return ConfigFileCollection(
            appProjectConfigFiles = project.fileTree("src/main/resources/META-INF/ultimate-inflater"),
            subProjectConfigFiles = javaResources(variant, fromProjects = true),
            externalLibConfigFiles = javaResources(variant, fromProjects = false)
        )
    }

    private fun javaResources(variant: ApplicationVariant, fromProjects: Boolean): FileCollection {
        return variant.runtimeConfiguration.incoming.artifactView { view ->
            view.attributes {
                it.attribute(AndroidArtifacts.ARTIFACT_TYPE, AndroidArtifacts.ArtifactType.JAVA_RES.type)
            }
            view.componentFilter { (it is ProjectComponentIdentifier) == fromProjects }
        }.files
    }
}
