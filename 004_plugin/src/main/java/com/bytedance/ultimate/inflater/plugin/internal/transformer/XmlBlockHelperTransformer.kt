/*
 * Gives XmlBlockHelper.newParser(byte[]) a body that builds an XmlBlock over the given bytes and
 * returns that block's parser. The class and method are matched by exact name and descriptor; any
 * other class, or one lacking the method, is left untouched.
 */
package com.bytedance.ultimate.inflater.plugin.internal.transformer

import org.objectweb.asm.Opcodes.ALOAD
import org.objectweb.asm.Opcodes.ARETURN
import org.objectweb.asm.Opcodes.DUP
import org.objectweb.asm.Opcodes.INVOKESPECIAL
import org.objectweb.asm.Opcodes.INVOKEVIRTUAL
import org.objectweb.asm.Opcodes.NEW
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.InsnList
import org.objectweb.asm.tree.InsnNode
import org.objectweb.asm.tree.MethodInsnNode
import org.objectweb.asm.tree.TypeInsnNode
import org.objectweb.asm.tree.VarInsnNode

/**
 * 重新实现 XmlBlockHelper.newParser：`return new XmlBlock(data).newParser();`（XmlBlock 是隐藏 API）。
 */
class XmlBlockHelperTransformer : ClassTransformer {

    override fun transform(klass: ClassNode) {
        if (klass.name == XML_BLOCK_HELPER) {
            val newParserMethod = klass.methods.find {
                it.name == METHOD_NEW_PARSER && it.desc == METHOD_NEW_PARSER_DESC
            } ?: return
            newParserMethod.instructions?.apply { clear() }?.add(
                InsnList().apply {
                    // Static method, so slot 0 is the byte[] data.
                    add(TypeInsnNode(NEW, XML_BLOCK))
                    // DUP keeps one reference to the new block, because the constructor call
                    // consumes the other together with the byte array.
                    add(InsnNode(DUP))
                    add(VarInsnNode(ALOAD, 0))
                    add(MethodInsnNode(INVOKESPECIAL, XML_BLOCK, "<init>", "([B)V", false))
                    // The stack holds just the block here; newParser replaces it with the parser
                    // that ARETURN returns, so the deepest point is 3 (block, copy, array).
                    add(MethodInsnNode(INVOKEVIRTUAL, XML_BLOCK, METHOD_NEW_PARSER, "()L$XML_RESOURCE_PARSER;", false))
                    add(InsnNode(ARETURN))
                }
            )
        }
    }

    companion object {
        private const val XML_BLOCK_HELPER = "com/bytedance/ultimate/inflater/internal/util/XmlBlockHelper"
        private const val XML_BLOCK = "android/content/res/XmlBlock"
        private const val XML_RESOURCE_PARSER = "android/content/res/XmlResourceParser"

        private const val METHOD_NEW_PARSER = "newParser"
        private const val METHOD_NEW_PARSER_DESC = "([B)L$XML_RESOURCE_PARSER;"
    }
}
