/*
 * Replaces the body of one method in one runtime class with instructions built here; any other
 * class, and that class when the method is missing, pass through unchanged.
 */
package com.bytedance.ultimate.inflater.plugin.internal.transformer

import org.objectweb.asm.Opcodes.ALOAD
import org.objectweb.asm.Opcodes.INVOKEVIRTUAL
import org.objectweb.asm.Opcodes.IRETURN
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.InsnList
import org.objectweb.asm.tree.InsnNode
import org.objectweb.asm.tree.MethodInsnNode
import org.objectweb.asm.tree.VarInsnNode

/**
 * 重新实现 AbsCachedViewCreator.getThemeResId：`return context.getThemeResId();`（隐藏 API）。
 */
class ViewCreatorTransformer : ClassTransformer {

    override fun transform(klass: ClassNode) {
        if (klass.name == ABS_CACHED_VIEW_CREATOR) {
            // Matched by name and descriptor: one ContextThemeWrapper parameter and an int result.
            val getThemeResIdMethod = klass.methods.find {
                it.name == METHOD_GET_THEME_RES_ID && it.desc == METHOD_GET_THEME_RES_ID_DESC
            } ?: return
            // add moves the new instructions into the cleared list; max stack and locals are
            // recomputed when the class is written.
            getThemeResIdMethod.instructions?.apply { clear() }?.add(
                InsnList().apply {
                    // Instance method, so slot 1 is the context.
                    add(VarInsnNode(ALOAD, 1))
                    // The call consumes the wrapper and pushes its int, which IRETURN returns; the
                    // stack never holds more than one value.
                    add(MethodInsnNode(INVOKEVIRTUAL, CONTEXT_THEME_WRAPPER, METHOD_GET_THEME_RES_ID, "()I", false))
                    add(InsnNode(IRETURN))
                }
            )
        }
    }

    companion object {
        private const val ABS_CACHED_VIEW_CREATOR = "com/bytedance/ultimate/inflater/internal/ui/view/AbsCachedViewCreator"
        private const val CONTEXT_THEME_WRAPPER = "android/view/ContextThemeWrapper"

        private const val METHOD_GET_THEME_RES_ID = "getThemeResId"
        private const val METHOD_GET_THEME_RES_ID_DESC = "(L$CONTEXT_THEME_WRAPPER;)I"
    }
}
