/*
 * Holds one factory class variant's names plus landscape, default and optional version flags.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

data class LayoutCreatorFactoryVariant(
    val className: String,
    val simpleClassName: String,
    val isLand: Boolean,
    val isDefault: Boolean,
    val version: Int,
    val hasVersion: Boolean
)
