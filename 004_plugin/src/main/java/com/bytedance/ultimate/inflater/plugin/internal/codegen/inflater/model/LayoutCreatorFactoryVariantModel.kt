/*
 * Gathers one layout's factory-class inputs: package and names via IGenerateModel, layout id,
 * merge flag, imports and view creator models.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

data class LayoutCreatorFactoryVariantModel(
    override val classPackage: String,
    override val className: String,
    override val simpleClassName: String,
    val layoutId: Int,
    val isMergeLayout: Boolean,
    val importClassList: List<String>,
    val appCompatViewInflaterClass: String,
    val viewCreatorList: List<LayoutViewCreatorModel>,
) : IGenerateModel
