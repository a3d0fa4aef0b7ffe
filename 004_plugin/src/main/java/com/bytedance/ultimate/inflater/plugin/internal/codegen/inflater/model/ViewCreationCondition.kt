/*
 * Carries per-view data for code generation: a condition string with a flag for whether one
 * applies, the view name and class, main-thread and Activity-context requirements, and a
 * default-factory flag alongside a nullable factory class name.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

data class ViewCreationCondition(
    val condition: String,
    val viewName: String,
    val viewClassName: String,
    val hasCondition: Boolean,
    val isRequireMainThread: Boolean,

    val isRequireActivityContext: Boolean,

    val isDefaultLayoutInflaterFactory: Boolean,
    val layoutInflaterFactoryClassName: String?
)
