/*
 * Rewrites UltimateInflaterApplicationTheme so that its getThemeId() body just returns the int
 * from UltimateInflaterApplicationThemeImpl.getThemeId(). Any other class, or one lacking a
 * no-argument int method of that name, is left unchanged.
 */
package com.bytedance.ultimate.inflater.plugin.internal.transformer

import org.objectweb.asm.Opcodes.INVOKESTATIC
import org.objectweb.asm.Opcodes.IRETURN
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.InsnList
import org.objectweb.asm.tree.InsnNode
import org.objectweb.asm.tree.MethodInsnNode

/**
 * 重新实现 [UltimateInflaterApplicationTheme] 中方法的实现。
 */
class UltimateInflaterApplicationThemeTransformer : ClassTransformer {

    override fun transform(klass: ClassNode) {
        if (klass.name == ULTIMATE_INFLATER_APPLICATION_THEME) {
            val getThemeIdMethod = klass.methods.find {
                it.name == "getThemeId" && it.desc == "()I"
            } ?: return
            getThemeIdMethod.instructions?.apply { clear() }?.add(
                InsnList().apply {
                    add(MethodInsnNode(INVOKESTATIC, ULTIMATE_INFLATER_APPLICATION_THEME_IMPL, "getThemeId", "()I", false))
                    add(InsnNode(IRETURN))
                }
            )
        }
    }

    companion object {
        private const val ULTIMATE_INFLATER_APPLICATION_THEME = "com/bytedance/ultimate/inflater/internal/context/UltimateInflaterApplicationTheme"
        private const val ULTIMATE_INFLATER_APPLICATION_THEME_IMPL = "com/bytedance/ultimate/inflater/internal/context/UltimateInflaterApplicationThemeImpl"
    }
}
