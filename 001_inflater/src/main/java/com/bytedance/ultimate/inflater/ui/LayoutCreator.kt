package com.bytedance.ultimate.inflater.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Layout[ViewCreator] Creator
 */
interface LayoutCreator {
    /**
     * This is the entrance of createView flow
     * Create root [Context] and [ViewCreator]
     */
    fun tryCreateView(context: Context)

    /**
     * This is the entrance of createView flow
     * Create actual [View]
     */
    fun getView(context: Context, container: ViewGroup?, attachToRoot: Boolean): View

    /**
     * Re-create actual [View] by ViewCreator tree
     */
    fun invalidate()

    val rootViewCreator: ViewCreator

    fun addOneShotInvalidateListener(listener: InvalidateListener)

    interface Factory {
        // Spec may be null; helpers in CreationSpecUtils then use their defaults.
        fun create(spec: CreationSpec?): LayoutCreator

        // Null from either getter means no preference: not landscape, or the caller's default
        // class.
        interface CreationSpec {
            val orientation: Int?
            val appCompatViewInflaterClass: String?

        }
    }

    interface InvalidateListener {
        fun onInvalidate()
    }
}
