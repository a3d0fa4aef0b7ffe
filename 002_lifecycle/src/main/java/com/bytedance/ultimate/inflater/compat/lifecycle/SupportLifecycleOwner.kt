/*
 * Adapts an activity that implements the android.arch LifecycleOwner to CompatLifecycleObserver
 * callbacks, forwarding only its destroy event. This object registers itself with the activity's
 * lifecycle only while it holds observers: it is added on the first addObserver and removed once
 * the last observer goes. On ON_DESTROY every observer is told and the list is emptied.
 */
package com.bytedance.ultimate.inflater.compat.lifecycle

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent

/**
 * [CompatLifecycleOwner] backed by the support library (android.arch) lifecycle of the activity.
 */
internal class SupportLifecycleOwner(override val activity: Activity) : CompatLifecycleOwner, LifecycleObserver {

    /**
     * The cast holds when the instance comes from Factory, which checks for LifecycleOwner first.
     */
    private val owner: LifecycleOwner
        get() = activity as LifecycleOwner

    private val observers = mutableListOf<CompatLifecycleObserver>()

    override fun addObserver(observer: CompatLifecycleObserver) {
        // Registering only on the first add keeps a single registration, however many observers
        // join.
        if (observers.isEmpty()) {
            owner.lifecycle.addObserver(this)
        }
        observers.add(observer)
    }

    override fun removeObserver(observer: CompatLifecycleObserver) {
        observers.remove(observer)
        if (observers.isEmpty()) {
            owner.lifecycle.removeObserver(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        // A copy is walked, so an observer may remove itself while it is told.
        observers.toList().forEach { it.onDestroy(this) }
        observers.clear()
    }

    override val type = "support-lifecycle"

    class Factory : CompatLifecycleOwner.Factory {
        override fun create(activity: Activity): CompatLifecycleOwner? {
            // Activities without an android.arch lifecycle get null here.
            return if (activity is LifecycleOwner) {
                SupportLifecycleOwner(activity)
            } else null
        }
    }
}
