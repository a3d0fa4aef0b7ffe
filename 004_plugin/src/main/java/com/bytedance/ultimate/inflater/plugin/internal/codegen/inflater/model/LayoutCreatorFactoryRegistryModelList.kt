/*
 * Immutable data for a generated registry class, holding its names, imports and a list of
 * layout-id-to-factory entries.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

data class LayoutCreatorFactoryRegistryModelList(
        override val classPackage: String,
        override val className: String,
        override val simpleClassName: String,
        val importClassList: List<String>,
        val list: List<LayoutIdToFactory>
) : IGenerateModel
