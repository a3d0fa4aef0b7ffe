/*
 * Builds small classes with ASM, runs them through UltimateInflaterTransform.transformClassBytes
 * and checks which calls each rewritten method makes. stub writes a class in the internal package
 * whose methods only throw, and calls reads the transformed bytes back into a ClassNode and lists
 * the calls of each method in order. The one test pairs each target class and method with the
 * exact call list it should end up with.
 */
package com.bytedance.ultimate.inflater.plugin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Label
import org.objectweb.asm.Opcodes.ACC_PUBLIC
import org.objectweb.asm.Opcodes.ACC_STATIC
import org.objectweb.asm.Opcodes.ACONST_NULL
import org.objectweb.asm.Opcodes.ATHROW
import org.objectweb.asm.Opcodes.V1_8
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.MethodInsnNode

/**
 * Every transformer rewrites its target in a stand-in class built here, whose methods
 * only throw and carry a local-variable entry.
 */
class UltimateInflaterTransformTest {

    /**
     * Each pair is a method name and its JVM descriptor, and the static flag applies to every
     * method of the class.
     */
    private fun stub(name: String, vararg methods: Pair<String, String>, static: Boolean = true): ByteArray {
        // COMPUTE_MAXS makes ASM work out max stack and locals itself, so the visitMaxs(0, 0)
        // below is only a placeholder.
        val writer = ClassWriter(ClassWriter.COMPUTE_MAXS)
        writer.visit(V1_8, ACC_PUBLIC, "com/bytedance/ultimate/inflater/internal/$name", null, "java/lang/Object", null)
        for ((method, desc) in methods) {
            writer.visitMethod(ACC_PUBLIC or (if (static) ACC_STATIC else 0), method, desc, null, null).apply {
                val start = Label()
                val end = Label()
                visitCode()
                visitLabel(start)
                // Throwing null fits any return descriptor, so one body serves the void, int and
                // object methods alike.
                visitInsn(ACONST_NULL)
                visitInsn(ATHROW)
                visitLabel(end)
                // calls() asserts that no local-variable entries remain after the transform, so
                // this entry shows the rewrite replaces the old body with its debug info.
                visitLocalVariable("unused", "Ljava/lang/Object;", null, start, end, 0)
                visitMaxs(0, 0)
                visitEnd()
            }
        }
        writer.visitEnd()
        return writer.toByteArray()
    }

    /** Each method's calls as "owner.name" after the class-bytes step. */
    private fun calls(bytes: ByteArray): Map<String, List<String>> {
        val klass = ClassNode()
        // Flags 0 keep debug info, so any leftover local-variable table would show up in the node.
        ClassReader(UltimateInflaterTransform.transformClassBytes(bytes)).accept(klass, 0)
        // Keyed by method name, so overloads would overwrite each other; every stub here gives
        // each method its own name.
        return klass.methods.associate { method ->
            assertTrue(method.localVariables.isNullOrEmpty())
            // Only MethodInsnNode is kept, so invokedynamic and field access are not listed, and
            // calls keep their bytecode order.
            method.name to method.instructions.filterIsInstance<MethodInsnNode>().map { "${it.owner}.${it.name}" }
        }
    }

    @Test
    fun transformersRewriteTheirTargets() {
        val impl = "com/bytedance/ultimate/inflater/internal"
        // The view helper's onFinishInflate becomes a reflective call: look up the method, make it
        // accessible, invoke it.
        assertEquals(
            mapOf("onFinishInflate" to listOf("java/lang/Class.getDeclaredMethod", "java/lang/reflect/Method.setAccessible",
                "java/lang/reflect/Method.invoke")),
            calls(stub("util/ViewHelper", "onFinishInflate" to "(Landroid/view/View;)V"))
        )
        assertEquals(
            mapOf("newParser" to listOf("android/content/res/XmlBlock.<init>", "android/content/res/XmlBlock.newParser")),
            calls(stub("util/XmlBlockHelper", "newParser" to "([B)Landroid/content/res/XmlResourceParser;"))
        )
        // The only target built with instance methods.
        assertEquals(
            mapOf("getThemeResId" to listOf("android/view/ContextThemeWrapper.getThemeResId")),
            calls(stub("ui/view/AbsCachedViewCreator", "getThemeResId" to "(Landroid/view/ContextThemeWrapper;)I", static = false))
        )
        // Both registry methods forward to the same-named methods of the Impl class in the spi
        // package.
        assertEquals(
            mapOf("getLayoutIdByName" to listOf("$impl/spi/LayoutNameToIdRegistryImpl.getLayoutIdByName"),
                "getLayoutNameById" to listOf("$impl/spi/LayoutNameToIdRegistryImpl.getLayoutNameById")),
            calls(stub("spi/LayoutNameToIdRegistry", "getLayoutIdByName" to "(Ljava/lang/String;)I",
                "getLayoutNameById" to "(I)Ljava/lang/String;"))
        )
        assertEquals(
            mapOf("getByLayoutId" to listOf("$impl/spi/LayoutCreatorFactoryRegistryImpl.getByLayoutId")),
            calls(stub("spi/LayoutCreatorFactoryRegistry",
                "getByLayoutId" to "(I)Lcom/bytedance/ultimate/inflater/ui/LayoutCreator\$Factory;"))
        )
    }
}
