/*
 * Replaces the body of LayoutCreatorFactoryRegistry.getByLayoutId(int) with a call to the
 * same-named static method on LayoutCreatorFactoryRegistryImpl and returns its result. Other
 * classes, or a registry lacking that exact name and descriptor, are left as they are.
 */
package com.bytedance.ultimate.inflater.plugin.internal.transformer

import org.objectweb.asm.Opcodes.ARETURN
import org.objectweb.asm.Opcodes.ILOAD
import org.objectweb.asm.Opcodes.INVOKESTATIC
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.InsnList
import org.objectweb.asm.tree.InsnNode
import org.objectweb.asm.tree.MethodInsnNode
import org.objectweb.asm.tree.VarInsnNode

class LayoutCreatorFactoryRegistryTransformer : ClassTransformer {

    override fun transform(klass: ClassNode) {
        if (klass.name == LAYOUT_CREATOR_FACTORY_REGISTRY) {
            val getByLayoutIdMethod = klass.methods.find {
                it.name == METHOD_GET_BY_LAYOUT_ID && it.desc == METHOD_GET_BY_LAYOUT_ID_DESC
            } ?: return
            getByLayoutIdMethod.instructions?.apply { clear() }?.add(
                InsnList().apply {
                    // Slot 0 is loaded as an int, so the method is treated as static, with the
                    // layout id as its first local.
                    add(VarInsnNode(ILOAD, 0))
                    add(MethodInsnNode(INVOKESTATIC, LAYOUT_CREATOR_FACTORY_REGISTRY_IMPL, METHOD_GET_BY_LAYOUT_ID, METHOD_GET_BY_LAYOUT_ID_DESC, false))
                    add(InsnNode(ARETURN))
                }
            )
        }
    }

    companion object {
        private const val LAYOUT_CREATOR_FACTORY_REGISTRY = "com/bytedance/ultimate/inflater/internal/spi/LayoutCreatorFactoryRegistry"
        private const val LAYOUT_CREATOR_FACTORY_REGISTRY_IMPL = "com/bytedance/ultimate/inflater/internal/spi/LayoutCreatorFactoryRegistryImpl"
        private const val LAYOUT_CREATOR_FACTORY = "com/bytedance/ultimate/inflater/ui/LayoutCreator\$Factory"

        private const val METHOD_GET_BY_LAYOUT_ID = "getByLayoutId"
        /**
         * Resolves to (I)Lcom/bytedance/ultimate/inflater/ui/LayoutCreator$Factory;, which the
         * Impl method must match exactly for the call to link.
         */
        private const val METHOD_GET_BY_LAYOUT_ID_DESC = "(I)L$LAYOUT_CREATOR_FACTORY;"
    }
}
