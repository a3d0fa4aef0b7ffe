/*
 * Immutable data for one generated class, with its package and names, a material-view flag and a
 * list of view creation conditions.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

data class AppCompatViewCreatorModel(
        override val classPackage: String,
        override val className: String,
        override val simpleClassName: String,
        val hasMaterialAppCompatView: Boolean,
        val viewCreationConditionList: List<ViewCreationCondition>
) : IGenerateModel
