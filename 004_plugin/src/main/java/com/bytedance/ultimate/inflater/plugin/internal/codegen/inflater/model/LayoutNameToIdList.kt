/*
 * Bundles layout name-to-id pairs with the package and class names that IGenerateModel requires.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

internal data class LayoutNameToIdList(
    override val classPackage: String,
    override val className: String,
    override val simpleClassName: String,
    val list: List<LayoutNameToId>
) : IGenerateModel
