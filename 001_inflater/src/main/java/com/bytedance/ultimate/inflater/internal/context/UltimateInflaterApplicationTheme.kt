package com.bytedance.ultimate.inflater.internal.context

/**
 * The plugin rewrites [getThemeId] to return the application theme of the manifest; 0 means none.
 */
object UltimateInflaterApplicationTheme {

    @JvmStatic
    fun getThemeId(): Int = 0
}
