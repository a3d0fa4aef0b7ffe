/*
 * Marks generators that finishIntermediate merges, one per class absorbing the rest.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater

/**
 * 处于中间状态，最终这些生成器会合成一个
 */
interface IntermediateCodeGenerator : CodeGenerator {
    fun compose(others: List<IntermediateCodeGenerator>)
}
