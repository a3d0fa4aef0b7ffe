package com.bytedance.ultimate.inflater.plugin.internal.transformer

import org.objectweb.asm.tree.ClassNode

/**
 * 各种魔法实现。
 */
interface ClassTransformer {

    /**
     * 转化类信息。
     *
     * @param klass 待转化类。
     */
    fun transform(klass: ClassNode)
}
