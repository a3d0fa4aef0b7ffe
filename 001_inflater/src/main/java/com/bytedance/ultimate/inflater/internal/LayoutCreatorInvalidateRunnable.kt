/*
 * Wraps a Runnable so that, after a LayoutCreator invalidation clears it, run does nothing.
 */
package com.bytedance.ultimate.inflater.internal

import com.bytedance.ultimate.inflater.ui.LayoutCreator

internal class LayoutCreatorInvalidateRunnable(runnable: Runnable) : Runnable,
    LayoutCreator.InvalidateListener {

    private var real: Runnable? = runnable

    override fun run() {
        real?.run()
    }

    override fun onInvalidate() {
        this.real = null
    }
}
