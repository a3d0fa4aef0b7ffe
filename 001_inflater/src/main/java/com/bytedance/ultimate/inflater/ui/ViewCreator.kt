package com.bytedance.ultimate.inflater.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bytedance.ultimate.inflater.counter.ViewSizeCounterProducer

/**
 * Create View of Node
 */
interface ViewCreator {

    /**
     * Null, not empty, can mean no children.
     */
    val children: List<ViewCreator>?

    fun tryCreateView(parentContext: Context)

    /**
     * Nullable View
     */
    val view: View?

    /**
     * NotNull View
     */
    fun requireView(): View

    val context: Context

    /**
     * Re-create Context of [ViewCreator]
     */
    fun renewContext(parentContext: Context)

    /**
     * Sync the layoutParams from node.layoutParams
     * and set the layoutParams for self.
     *
     * @param parentView container of [View]
     */
    fun generateLayoutParamsIfAbsent(parentView: ViewGroup)
    fun setViewSizeCounterProducer(producer: ViewSizeCounterProducer)
    /**
     * Null at the root; XmlViewCreator then has no parent unless one is set per thread.
     */
    fun getParent(): ViewCreator?
    fun getThemeId(): Int
}
