/*
 * Gives the runtime's ViewHelper.onFinishInflate(View) a body that reaches the protected View
 * method through reflection, emitted as ASM instructions; every other class is left alone.
 */
package com.bytedance.ultimate.inflater.plugin.internal.transformer

import org.objectweb.asm.Opcodes.ALOAD
import org.objectweb.asm.Opcodes.ANEWARRAY
import org.objectweb.asm.Opcodes.DUP
import org.objectweb.asm.Opcodes.ICONST_0
import org.objectweb.asm.Opcodes.ICONST_1
import org.objectweb.asm.Opcodes.INVOKEVIRTUAL
import org.objectweb.asm.Opcodes.POP
import org.objectweb.asm.Opcodes.RETURN
import org.objectweb.asm.Type
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.InsnList
import org.objectweb.asm.tree.InsnNode
import org.objectweb.asm.tree.LdcInsnNode
import org.objectweb.asm.tree.MethodInsnNode
import org.objectweb.asm.tree.TypeInsnNode
import org.objectweb.asm.tree.VarInsnNode

/**
 * 重新实现 ViewHelper.onFinishInflate：通过反射调用受保护的 View.onFinishInflate()，
 * 在 android.view 包外直接调用会抛出 IllegalAccessError。
 */
class ViewHelperTransformer : ClassTransformer {

    override fun transform(klass: ClassNode) {
        if (klass.name == VIEW_HELPER) {
            // A static method taking one View and returning void; if the class lacks it, the class
            // is left as it is.
            val onFinishInflateMethod = klass.methods.find {
                it.name == METHOD_ON_FINISH_INFLATE && it.desc == METHOD_ON_FINISH_INFLATE_DESC
            } ?: return
            onFinishInflateMethod.instructions?.apply { clear() }?.add(
                InsnList().apply {
                    // View.class.getDeclaredMethod("onFinishInflate")
                    add(LdcInsnNode(Type.getObjectType(VIEW)))
                    add(LdcInsnNode(METHOD_ON_FINISH_INFLATE))
                    // A zero-length Class[] as parameter types selects the overload with no
                    // arguments.
                    add(InsnNode(ICONST_0))
                    add(TypeInsnNode(ANEWARRAY, "java/lang/Class"))
                    // Stack: Class, String, Class[]; getDeclaredMethod leaves one Method and
                    // throws NoSuchMethodException if View declares no such method.
                    add(MethodInsnNode(INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod", "(Ljava/lang/String;[Ljava/lang/Class;)L$METHOD;", false))
                    // .setAccessible(true), keeping the Method for the invoke below.
                    add(InsnNode(DUP))
                    add(InsnNode(ICONST_1))
                    // Consumes the copy and the boolean, leaving one Method for invoke.
                    add(MethodInsnNode(INVOKEVIRTUAL, METHOD, "setAccessible", "(Z)V", false))
                    // .invoke(view); static method, so slot 0 is the view.
                    add(VarInsnNode(ALOAD, 0))
                    add(InsnNode(ICONST_0))
                    add(TypeInsnNode(ANEWARRAY, "java/lang/Object"))
                    // Consumes the Method, the view and the empty Object[]; the stack never goes
                    // deeper than 3. Reflection exceptions reach the caller, since the JVM does
                    // not check a method's throws clause.
                    add(MethodInsnNode(INVOKEVIRTUAL, METHOD, "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false))
                    // invoke of a void method returns null, which is dropped so the stack is empty
                    // at RETURN.
                    add(InsnNode(POP))
                    add(InsnNode(RETURN))
                }
            )
        }
    }

    companion object {
        private const val VIEW_HELPER = "com/bytedance/ultimate/inflater/internal/util/ViewHelper"
        private const val VIEW = "android/view/View"
        private const val METHOD = "java/lang/reflect/Method"

        private const val METHOD_ON_FINISH_INFLATE = "onFinishInflate"
        private const val METHOD_ON_FINISH_INFLATE_DESC = "(L$VIEW;)V"
    }
}
