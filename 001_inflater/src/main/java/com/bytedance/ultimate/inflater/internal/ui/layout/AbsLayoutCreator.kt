/*
 * Base LayoutCreator with a one-way invalidated flag and one-shot listeners: invalidate sets the
 * flag, then runs and drains the listener list under its lock, and listeners added afterwards run
 * immediately.
 */
package com.bytedance.ultimate.inflater.internal.ui.layout

import com.bytedance.ultimate.inflater.ui.LayoutCreator
import java.util.LinkedList

abstract class AbsLayoutCreator : LayoutCreator {
    @Volatile
    private var invalidated: Boolean = false

    protected fun isInvalidated() = invalidated

    private val invalidateListeners = LinkedList<LayoutCreator.InvalidateListener>()

    final override fun invalidate() {
        // The flag is set before taking the lock, so a concurrent add either sees it on entry or
        // rechecks it inside the lock.
        invalidated = true
        synchronized(invalidateListeners) { dispatchInvalidate() }
    }

    final override fun addOneShotInvalidateListener(listener: LayoutCreator.InvalidateListener) {
        if (invalidated) {
            listener.onInvalidate()
            return
        }
        synchronized(invalidateListeners) {
            invalidateListeners.add(listener)
            // Invalidation may have happened while waiting for the lock
            if (invalidated) dispatchInvalidate()
        }
    }

    private fun dispatchInvalidate() {
        invalidateListeners.forEach { it.onInvalidate() }
        // Clearing after dispatch makes each registration fire only once.
        invalidateListeners.clear()
    }
}
