package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

/**
 * Generate model carrying the application theme id.
 */
internal data class UltimateInflaterApplicationThemeModel(
    override val classPackage: String,
    override val className: String,
    override val simpleClassName: String,
    val themeId: Int
) : IGenerateModel
