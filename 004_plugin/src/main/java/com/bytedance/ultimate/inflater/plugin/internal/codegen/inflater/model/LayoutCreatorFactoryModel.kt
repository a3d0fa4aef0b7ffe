/*
 * Immutable data for one generated per-layout class: its names, layout name, imports, two flags,
 * two variant lists and a default variant.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

/**
 * The default variant is nullable, so readers of this model must handle a missing default.
 */
data class LayoutCreatorFactoryModel(
        override val classPackage: String,
        override val className: String,
        override val simpleClassName: String,
        val layoutName: String,
        val importClassList: List<String>,
        val hasLand: Boolean,
        val hasMultipleVersion: Boolean,
        val landLayoutCreatorFactories: List<LayoutCreatorFactoryVariant>,
        val versionLayoutCreatorFactories: List<LayoutCreatorFactoryVariant>,
        val defaultCreatorFactory: LayoutCreatorFactoryVariant?
) : IGenerateModel
