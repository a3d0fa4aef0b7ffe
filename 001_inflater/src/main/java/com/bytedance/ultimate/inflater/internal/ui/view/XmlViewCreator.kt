package com.bytedance.ultimate.inflater.internal.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.bytedance.ultimate.inflater.internal.attr.VirtualAttributeSet

import java.util.concurrent.ConcurrentHashMap

/**
 * Create View from XML
 */
class XmlViewCreator(
        private val layoutId: Int,
        private val attached: Boolean,
        private val factory: XmlFactory
) : AbsCachedViewCreator() {

    companion object {
        val DEFAULT_ATTR = VirtualAttributeSet()
    }

    /**
     * Keyed by thread so concurrent inflations of the same creator on different threads each see
     * only the parent they set themselves.
     */
    private var parentViewWhenGet: ConcurrentHashMap<Thread, ViewGroup> = ConcurrentHashMap()

    override fun createView(context: Context, attributeSet: AttributeSet): View {

        // The current thread's parent from setParentView wins; otherwise the creator tree's parent
        // view is used, and with neither the layout inflates with no parent.
        return factory.inflate(
                context,
                layoutId,
                parentViewWhenGet[Thread.currentThread()] ?: parentView() as ViewGroup?,
                attached
        )
    }

    /**
     * Must be called on the same thread that later calls createView. Null removes only this
     * thread's override.
     */
    fun setParentView(parentView: ViewGroup?) {
        if (parentView == null) {
            parentViewWhenGet.remove(Thread.currentThread())
        } else {
            parentViewWhenGet[Thread.currentThread()] = parentView
        }
    }

    fun parentView() = getParent()?.view

    /**
     * Left empty: layout params come from the parent passed to factory.inflate.
     */
    override fun generateLayoutParamsIfAbsent(parentView: ViewGroup) {
    }

    // 未实现
    override fun getAttributeSet(): AttributeSet = DEFAULT_ATTR

}
