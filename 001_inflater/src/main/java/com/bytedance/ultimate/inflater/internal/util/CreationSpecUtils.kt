/*
 * Reads optional creation-spec fields with fallbacks: a null spec or null field gives false for
 * landscape and the caller's default for the inflater class name.
 */
package com.bytedance.ultimate.inflater.internal.util

import android.content.res.Configuration

import com.bytedance.ultimate.inflater.ui.LayoutCreator

object CreationSpecUtils {

    @JvmStatic
    fun isLand(spec: LayoutCreator.Factory.CreationSpec?): Boolean {
        spec?.orientation?.apply {
            return this == Configuration.ORIENTATION_LANDSCAPE
        }
        return false
    }

    @JvmStatic
    fun getAppCompatViewInflaterClass(spec: LayoutCreator.Factory.CreationSpec?, defaultValue: String): String {
        return spec?.appCompatViewInflaterClass ?: defaultValue
    }
}
