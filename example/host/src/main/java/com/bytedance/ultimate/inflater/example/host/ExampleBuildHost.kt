/*
 * Stand-in for the Gradle/AGP build of the example app: no Gradle distribution and no Android SDK
 * exist here. Maven runs it before the app compiles ("generate") and after ("transform").
 */
package com.bytedance.ultimate.inflater.example.host

import com.android.build.gradle.AppExtension
import com.bytedance.ultimate.inflater.plugin.UltimateInflaterExtension
import com.bytedance.ultimate.inflater.plugin.UltimateInflaterTransform
import com.bytedance.ultimate.inflater.plugin.internal.task.GenerateSourcesTask
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder
import java.io.File
import java.util.zip.ZipFile
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    when (args[0]) {
        "generate" -> generate(File(args[1]), File(args[2]), File(args[3]))
        "transform" -> transform(File(args[1]), args.drop(2).map(::File))
        else -> throw IllegalArgumentException("Unknown step ${args[0]}")
    }
    // Gradle leaves a non-daemon thread behind.
    exitProcess(0)
}

/**
 * Evaluates the app as a Gradle project with `com.android.application` and the plugin, puts the
 * aapt-made [apFile] where process<Variant>Resources leaves its .ap_, runs
 * generateDebugUltimateInflaterSources and copies what it wrote to [outDir].
 */
private fun generate(appDir: File, apFile: File, outDir: File) {
    val project = ProjectBuilder.builder().withProjectDir(appDir).build()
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
 * The transform over the app's classes in [classesDir] and the classes of the [jars] it runs with
 * (the runtime library): each class goes through the plugin's class-bytes step and is written into
 * [classesDir], ahead of the jars on the class path, as the app's dex would merge them.
 */
private fun transform(classesDir: File, jars: List<File>) {
    classesDir.walk().filter { it.name.endsWith(".class") }.forEach {
        it.writeBytes(UltimateInflaterTransform.transformClassBytes(it.readBytes()))
    }
    for (jar in jars) {
        ZipFile(jar).use { zip ->
            for (entry in zip.entries()) {
                if (!entry.name.endsWith(".class")) continue
                val bytes = zip.getInputStream(entry).use { it.readBytes() }
                File(classesDir, entry.name).apply { parentFile.mkdirs() }
                    .writeBytes(UltimateInflaterTransform.transformClassBytes(bytes))
            }
        }
    }
}
