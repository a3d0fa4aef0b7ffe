package com.bytedance.ultimate.inflater.plugin

/**
 * The `ultimateInflater { appCompatViewInflaterClass = "androidx" }` block of an app's build script.
 */
open class UltimateInflaterExtension : IUltimateInflaterExtension {
    var appCompatViewInflaterClass: String = IUltimateInflaterExtension.APP_COMPAT_VIEW_INFLATER_AUTOMATIC

    override fun appCompatViewInflaterClass(): String = appCompatViewInflaterClass
}
