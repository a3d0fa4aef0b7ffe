/*
 * Stand-in for the Gradle/AGP build of the example app: no Gradle distribution and no Android SDK
 * exist here. Maven runs it before the app compiles ("generate") and after ("transform").
 */
package com.bytedance.ultimate.inflater.example.host

import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Status
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformOutputProvider
import com.android.build.gradle.AppExtension
import com.android.build.gradle.internal.pipeline.TransformInvocationBuilder
import com.android.build.gradle.internal.pipeline.TransformManager
import com.bytedance.ultimate.inflater.plugin.UltimateInflaterExtension
import com.bytedance.ultimate.inflater.plugin.UltimateInflaterTransform
import com.bytedance.ultimate.inflater.plugin.internal.task.GenerateSourcesTask
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder
import java.io.File
import java.util.zip.ZipFile
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    val status = try {
        when (args[0]) {
            "generate" -> generate(File(args[1]), File(args[2]), File(args[3]))
            "transform" -> transform(File(args[1]), args.drop(2).map(::File))
            else -> throw IllegalArgumentException("Unknown step ${args[0]}")
        }
        0
    } catch (e: Throwable) {
        e.printStackTrace()
        1
    }
    // Gradle leaves a non-daemon thread behind.
    exitProcess(status)
}

/**
 * Evaluates the app as a Gradle project with `com.android.application` and the plugin, puts the
 * aapt-made [apFile] where process<Variant>Resources leaves its .ap_, runs
 * generateDebugUltimateInflaterSources and copies what it wrote to [outDir].
 */
private fun generate(appDir: File, apFile: File, outDir: File) {
    val project = ProjectBuilder.builder().withProjectDir(appDir)
        .withGradleUserHomeDir(File(appDir, "target/gradle-user-home")).build()
    project.buildDir = File(appDir, "target/gradle")
    project.pluginManager.apply("com.android.application")
    project.extensions.getByType(AppExtension::class.java).compileSdkVersion("android-30")
    project.pluginManager.apply("com.bytedance.ultimate.inflater")
    project.extensions.getByType(UltimateInflaterExtension::class.java).appCompatViewInflaterClass = "widget"
    (project as ProjectInternal).evaluate()

    val task = project.tasks.getByName("generateDebugUltimateInflaterSources") as GenerateSourcesTask
    task.processResourcesDir.mkdirs()
    apFile.copyTo(File(task.processResourcesDir, "resources-debug.ap_"), overwrite = true)
    task.actions.forEach { it.execute(task) }

    outDir.deleteRecursively()
    task.generateJavaSourceRoot.copyRecursively(outDir)
}

/**
 * What AGP does around the plugin's transform: the app's classes in [classesDir] as a directory
 * input and the [jars] it runs with (the runtime library) as jar inputs go to
 * [UltimateInflaterTransform.transform]; its outputs are then put into [classesDir], ahead of the
 * jars on the class path, as the app's dex would merge them.
 */
private fun transform(classesDir: File, jars: List<File>) {
    val outDir = File(classesDir.parentFile, "transforms/ultimateInflater")
    val outputProvider = object : TransformOutputProvider {
        override fun deleteAll() {
            outDir.deleteRecursively()
        }

        override fun getContentLocation(
            name: String, types: Set<QualifiedContent.ContentType>,
            scopes: MutableSet<in QualifiedContent.Scope>, format: Format
        ) = File(outDir, if (format == Format.JAR) "$name.jar" else name)
    }
    val input = object : TransformInput {
        override fun getJarInputs() = jars.map { Input(it.nameWithoutExtension, it) }
        override fun getDirectoryInputs() = listOf(Input("classes", classesDir))
    }
    UltimateInflaterTransform().transform(
        TransformInvocationBuilder(null).addInputs(listOf(input)).addOutputProvider(outputProvider).build()
    )

    File(outDir, "classes").copyRecursively(classesDir, overwrite = true)
    for (jar in jars) {
        ZipFile(File(outDir, "${jar.nameWithoutExtension}.jar")).use { zip ->
            for (entry in zip.entries()) {
                if (!entry.name.endsWith(".class")) continue
                File(classesDir, entry.name).apply { parentFile.mkdirs() }
                    .writeBytes(zip.getInputStream(entry).use { it.readBytes() })
            }
        }
    }
}

/** One input of the transform, a classes folder or a jar, as AGP hands it over. */
private class Input(private val name: String, private val file: File) : JarInput, DirectoryInput {
    override fun getName() = name
    override fun getFile() = file
    override fun getContentTypes(): Set<QualifiedContent.ContentType> = TransformManager.CONTENT_CLASS
    override fun getScopes(): MutableSet<in QualifiedContent.Scope> = TransformManager.SCOPE_FULL_PROJECT
    override fun getStatus() = Status.NOTCHANGED
    override fun getChangedFiles() = emptyMap<File, Status>()
}
