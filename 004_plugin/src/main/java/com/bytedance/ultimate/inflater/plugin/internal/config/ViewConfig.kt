/*
 * Records a view class and whether it needs the main thread or an Activity context.
 */
package com.bytedance.ultimate.inflater.plugin.internal.config

data class ViewConfig(
    val className: String,
    val isRequireMainThread: Boolean,
    val isRequireActivityContext: Boolean
)
