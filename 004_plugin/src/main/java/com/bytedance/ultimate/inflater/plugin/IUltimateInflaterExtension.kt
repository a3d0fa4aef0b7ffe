package com.bytedance.ultimate.inflater.plugin

/**
 * Configuration for the plugin. appCompatViewInflaterClass() is expected to return one of the
 * APP_COMPAT_VIEW_INFLATER_* values below.
 */
interface IUltimateInflaterExtension {
    companion object {
        const val NAME = "ultimateInflater"
        // Automatic, select one from support and androidx.
        const val APP_COMPAT_VIEW_INFLATER_AUTOMATIC = "automatic"
        // WidgetPackage
        const val APP_COMPAT_VIEW_INFLATER_WIDGET = "widget"
        // AndroidX
        const val APP_COMPAT_VIEW_INFLATER_ANDROIDX = "androidx"
        // AndroidX Material
        const val APP_COMPAT_VIEW_INFLATER_ANDROIDX_MATERIAL  = "androidx-material"
        // Android Support
        const val APP_COMPAT_VIEW_INFLATER_SUPPORT  = "support"
        // Android Support Material
        const val APP_COMPAT_VIEW_INFLATER_SUPPORT_MATERIAL  = "support-material"
    }

    // Optional values:
    // - automatic: Automatic, select one from support and androidx.
    // - widget:  WidgetPackage
    // - androidx: AndroidX
    // - androidx-material: AndroidX Material
    // - support: Android Support
    // - support-material: Android Support Material
    fun appCompatViewInflaterClass(): String
}
