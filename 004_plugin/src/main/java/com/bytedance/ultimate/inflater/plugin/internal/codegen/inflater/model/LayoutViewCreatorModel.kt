package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

/**
 * layout view creator 信息.
 */
data class LayoutViewCreatorModel(
    val viewCreatorClassName: String?,
    val viewCreatorSimpleClassName: String?,
    val attributeDataProviderSimpleClassName: String,
    val attributeDataString: String,
    val selfVal: String?,
    val parentVal: String?,
    val themeId: Int?,
    val isInclude: Boolean,
    val includeLayoutId: Int?,
    val includeLayoutName: String?,
    val includeId: Int?,
    val includeVisibility: Int?,
    val isIncludeMerge: Boolean
)
