package com.bytedance.ultimate.inflater.internal.util

import android.view.View

/**
 * The plugin rewrites [onFinishInflate] to call the protected View.onFinishInflate() through
 * reflection.
 */
object ViewHelper {

    @JvmStatic
    fun onFinishInflate(view: View): Unit =
        throw UnsupportedOperationException("ViewHelper.onFinishInflate was not transformed by the ultimate inflater plugin")
}
