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

    /**
     * An included `<merge>`'s children, in the parent view.
     */
    private var mergedViews: List<View> = emptyList()

    override val viewsInParent: List<View>
        get() = if (attached) mergedViews else super.viewsInParent

    override fun createView(context: Context, attributeSet: AttributeSet): View {

        // The current thread's parent from setParentView wins; otherwise the creator tree's parent
        // view is used, and with neither the layout inflates with no parent.
        val parent = parentViewWhenGet[Thread.currentThread()] ?: parentView() as ViewGroup?
        if (!attached) return factory.inflate(context, layoutId, parent, attached)
        // A <merge> layout adds its children to the parent view, which is shared with the tree.
        return synchronized(root()) {
            val start = parent?.childCount ?: 0
            factory.inflate(context, layoutId, parent, attached).also {
                mergedViews = (start until parent!!.childCount).map(parent::getChildAt)
            }
        }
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
     * As LayoutInflater does, the include's own layout attributes win when the parent can read
     * them (both width and height given); else the included root keeps those from its layout.
     */
    override fun generateLayoutParamsIfAbsent(parentView: ViewGroup) {
        if (attached) return
        runCatching { parentView.generateLayoutParams(getAttributeSet()) }.onSuccess { requireView().layoutParams = it }
    }

}
