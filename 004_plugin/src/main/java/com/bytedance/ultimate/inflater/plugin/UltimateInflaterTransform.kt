/*
 * Rewrites the app's classes at build time: every jar and directory input is copied to an output
 * location of the same name, types and scopes, and each .class entry passes through
 * transformClassBytes on the way. That method parses the class into an ASM tree, lets the plugin
 * API change it, drops debug and exception-table entries whose start label the change removed, and
 * writes the class back out.
 */
package com.bytedance.ultimate.inflater.plugin

import com.android.build.api.transform.Format
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInvocation
import com.android.build.gradle.internal.pipeline.TransformManager
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.tree.ClassNode

/**
 * Hands every class of the app, its sub-projects and its libraries (the runtime library included)
 * to [UltimateInflaterPluginAPI.transformClass]; other files are copied unchanged.
 */
class UltimateInflaterTransform : Transform() {

    override fun getName(): String = "ultimateInflater"

    override fun getInputTypes(): Set<QualifiedContent.ContentType> = TransformManager.CONTENT_CLASS

    override fun getScopes(): MutableSet<in QualifiedContent.Scope> = TransformManager.SCOPE_FULL_PROJECT

    override fun isIncremental(): Boolean = false

    override fun transform(invocation: TransformInvocation) {
        val outputProvider = invocation.outputProvider
        // Non-incremental, so every output is deleted and rebuilt on each run and nothing stale
        // from an earlier run survives.
        outputProvider.deleteAll()
        for (input in invocation.inputs) {
            for (jarInput in input.jarInputs) {
                val out = outputProvider.getContentLocation(jarInput.name, jarInput.contentTypes, jarInput.scopes, Format.JAR)
                out.parentFile.mkdirs()
                ZipFile(jarInput.file).use { zip ->
                    ZipOutputStream(out.outputStream()).use { zos ->
                        for (entry in zip.entries()) {
                            // The entry is read fully before the new one is opened; only its name
                            // is carried over, so times and other entry metadata are not copied.
                            val bytes = zip.getInputStream(entry).use { it.readBytes() }
                            zos.putNextEntry(ZipEntry(entry.name))
                            zos.write(if (entry.name.endsWith(".class")) transformClassBytes(bytes) else bytes)
                            zos.closeEntry()
                        }
                    }
                }
            }
            for (dirInput in input.directoryInputs) {
                val out = outputProvider.getContentLocation(dirInput.name, dirInput.contentTypes, dirInput.scopes, Format.DIRECTORY)
                dirInput.file.walk().filter { it.isFile }.forEach {
                    // relativeTo keeps the package path, e.g. com/a/B.class under the input lands
                    // at com/a/B.class under out.
                    val target = File(out, it.relativeTo(dirInput.file).path)
                    target.parentFile.mkdirs()
                    val bytes = it.readBytes()
                    target.writeBytes(if (it.name.endsWith(".class")) transformClassBytes(bytes) else bytes)
                }
            }
        }
    }

    companion object {
        /**
         * One class file in, the same class out after [UltimateInflaterPluginAPI.transformClass].
         * Methods whose bodies were replaced lose the local-variable and try/catch entries that
         * pointed into the old body; the new bodies have no branches, so COMPUTE_MAXS suffices.
         */
        @JvmStatic
        fun transformClassBytes(bytes: ByteArray): ByteArray {
            val klass = ClassNode()
            // Flags 0 keep debug info and stack map frames; in the tree, frames and line numbers
            // are nodes of the instruction list, so clearing a body removes them with it.
            ClassReader(bytes).accept(klass, 0)
            UltimateInflaterPluginAPI.transformClass(klass)
            for (method in klass.methods) {
                // Entries of untouched methods keep their labels in the list and all survive; only
                // those pointing into a cleared body are dropped.
                method.localVariables?.removeIf { !method.instructions.contains(it.start) }
                method.tryCatchBlocks?.removeIf { !method.instructions.contains(it.start) }
            }
            val writer = ClassWriter(ClassWriter.COMPUTE_MAXS)
            klass.accept(writer)
            return writer.toByteArray()
        }
    }
}
