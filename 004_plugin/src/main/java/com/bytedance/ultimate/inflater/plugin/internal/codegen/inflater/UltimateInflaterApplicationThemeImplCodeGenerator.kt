/*
 * Generates UltimateInflaterApplicationThemeImpl in the context package from a template of the
 * same name. It passes the application theme id given at construction into the model, alongside
 * the package and class names.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater

import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.IGenerateModel
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.UltimateInflaterApplicationThemeModel

internal class UltimateInflaterApplicationThemeImplCodeGenerator(
    private val applicationThemeId: Int
) : AbsCodeGenerator() {
    override val classPackage: String
        get() = PACKAGE
    override val simpleClassName: String
        get() = SIMPLE_CLASS_NAME
    override val templateName: String
        get() = TEMPLATE

    override fun createDataModel(): IGenerateModel {
        return UltimateInflaterApplicationThemeModel(
            classPackage,
            className,
            simpleClassName,
            applicationThemeId
        )
    }

    companion object {
        private const val PACKAGE = "com.bytedance.ultimate.inflater.internal.context"
        private const val SIMPLE_CLASS_NAME = "UltimateInflaterApplicationThemeImpl"
        /**
         * The template name reuses the class name, so renaming the class also changes which
         * template is loaded.
         */
        private const val TEMPLATE = SIMPLE_CLASS_NAME
    }
}
