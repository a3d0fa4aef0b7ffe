/*
 * Rewrites LayoutNameToIdRegistry so its two lookups forward to LayoutNameToIdRegistryImpl.
 * getLayoutIdByName(String) calls the Impl's static method of the same signature and returns the
 * int, and getLayoutNameById(int) does the same for the String. Every method in the class is
 * checked against both name and descriptor, so a method matching neither, or an overload with
 * another descriptor, keeps its original body. Classes with any other name are skipped.
 */
package com.bytedance.ultimate.inflater.plugin.internal.transformer

import org.objectweb.asm.Opcodes.ALOAD
import org.objectweb.asm.Opcodes.ARETURN
import org.objectweb.asm.Opcodes.ILOAD
import org.objectweb.asm.Opcodes.INVOKESTATIC
import org.objectweb.asm.Opcodes.IRETURN
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.InsnList
import org.objectweb.asm.tree.InsnNode
import org.objectweb.asm.tree.MethodInsnNode
import org.objectweb.asm.tree.MethodNode
import org.objectweb.asm.tree.VarInsnNode

/**
 * 重新实现 [LayoutNameToIdRegistry]，以实现布局名称和 LayoutId 的转换。
 */
class LayoutNameToIdRegistryTransformer : ClassTransformer {

    override fun transform(klass: ClassNode) {
        if (klass.name == LAYOUT_NAME_TO_ID_REGISTRY) {
            klass.methods.forEach {
                when {
                    isGetLayoutIdByNameMethod(it) -> {
                        // Clearing first matters: adding alone would append the call after the
                        // original body's return, where it never runs.
                        it.instructions.clear()
                        it.instructions.add(
                            InsnList().apply {
                                // ALOAD 0 pushes the String name, so the method is treated as
                                // static; IRETURN hands back the int id from the Impl.
                                add(VarInsnNode(ALOAD, 0))
                                add(MethodInsnNode(INVOKESTATIC, LAYOUT_NAME_TO_ID_REGISTRY_IMPL, METHOD_GET_LAYOUT_ID_BY_NAME, METHOD_GET_LAYOUT_ID_BY_NAME_DESC, false))
                                add(InsnNode(IRETURN))
                            }
                        )
                    }
                    isGetLayoutNameByIdMethod(it) -> {
                        it.instructions.clear()
                        it.instructions.add(
                            InsnList().apply {
                                // Mirror case: ILOAD 0 pushes the int id, and ARETURN returns the
                                // String reference from the Impl.
                                add(VarInsnNode(ILOAD, 0))
                                add(MethodInsnNode(INVOKESTATIC, LAYOUT_NAME_TO_ID_REGISTRY_IMPL, METHOD_GET_LAYOUT_NAME_BY_ID, METHOD_GET_LAYOUT_NAME_BY_ID_DESC, false))
                                add(InsnNode(ARETURN))
                            }
                        )
                    }
                }
            }
        }
    }

    private fun isGetLayoutIdByNameMethod(methodNode: MethodNode): Boolean {
        return methodNode.name == METHOD_GET_LAYOUT_ID_BY_NAME && methodNode.desc == METHOD_GET_LAYOUT_ID_BY_NAME_DESC
    }

    private fun isGetLayoutNameByIdMethod(methodNode: MethodNode): Boolean {
        return methodNode.name == METHOD_GET_LAYOUT_NAME_BY_ID && methodNode.desc == METHOD_GET_LAYOUT_NAME_BY_ID_DESC
    }

    companion object {
        private const val LAYOUT_NAME_TO_ID_REGISTRY = "com/bytedance/ultimate/inflater/internal/spi/LayoutNameToIdRegistry"
        private const val LAYOUT_NAME_TO_ID_REGISTRY_IMPL = "com/bytedance/ultimate/inflater/internal/spi/LayoutNameToIdRegistryImpl"

        private const val METHOD_GET_LAYOUT_ID_BY_NAME = "getLayoutIdByName"
        /**
         * JVM descriptors: String in and int out here, and int in and String out for the reverse
         * lookup below.
         */
        private const val METHOD_GET_LAYOUT_ID_BY_NAME_DESC = "(Ljava/lang/String;)I"
        private const val METHOD_GET_LAYOUT_NAME_BY_ID = "getLayoutNameById"
        private const val METHOD_GET_LAYOUT_NAME_BY_ID_DESC = "(I)Ljava/lang/String;"
    }
}
