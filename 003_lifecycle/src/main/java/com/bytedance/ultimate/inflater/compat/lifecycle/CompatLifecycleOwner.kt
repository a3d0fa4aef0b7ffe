/*
 * Pairs an Activity with a type string and lets observers be added and removed.
 */
package com.bytedance.ultimate.inflater.compat.lifecycle

import android.app.Activity

interface CompatLifecycleOwner {
    val type: String
    val activity: Activity

    fun addObserver(observer: CompatLifecycleObserver)
    fun removeObserver(observer: CompatLifecycleObserver)

    interface Factory {
        // The return type is nullable, so a factory may produce no owner.
        fun create(activity: Activity): CompatLifecycleOwner?
    }
}
