package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

/**
 * 普通的 view creator 模板替换的变量 model.
 *
 * @param classPackage    类包名
 * @param className       类名
 * @param viewClassName   需要初始化的 view 类的类名
 * @param layoutInflaterFactoryClassName  layout inflater factory类名
 */
data class NormalViewCreatorModel(
    override val classPackage: String,
    override val className: String,
    override val simpleClassName: String,
    val viewClassName: String,
    val hasViewCreationCondition: Boolean,
    val isRequireMainThread: Boolean,
    val isRequireActivityContext: Boolean,
    val isDefaultLayoutInflaterFactory: Boolean,
    val layoutInflaterFactoryClassName: String?
) : IGenerateModel
