package com.bytedance.ultimate.inflater.internal.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import com.bytedance.ultimate.inflater.counter.ViewSizeCounterProducer
import com.bytedance.ultimate.inflater.internal.activity
import com.bytedance.ultimate.inflater.internal.isInMainThread
import com.bytedance.ultimate.inflater.internal.util.ViewHelper
import com.bytedance.ultimate.inflater.internal.util.XmlBlockHelper
import com.bytedance.ultimate.inflater.ui.LayoutCreator
import com.bytedance.ultimate.inflater.ui.ViewCreator
import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A node of the view creator tree: it keeps its context, its view, its parent and its children.
 * Views may be created on several threads and in any order; each ends up in its parent's view at
 * its place among its siblings.
 */
abstract class AbsCachedViewCreator : ViewCreator {

    private var parent: AbsCachedViewCreator? = null
    private var themeId: Int = 0
    private var attributeData: ByteArray? = null
    private var mutableChildren: MutableList<AbsCachedViewCreator>? = null
    private var producer: ViewSizeCounterProducer? = null

    /**
     * Set once a thread has started to create the view, so no other thread creates it too.
     */
    private val claimed = AtomicBoolean()

    /**
     * The view exists and so do the views of all its descendants; guarded by the root's lock.
     */
    private var finished = false

    protected var creationSpec: LayoutCreator.Factory.CreationSpec? = null
        private set

    var includeId: Int = View.NO_ID
    var includeVisibility: Int = -1

    @Volatile
    internal var contextOrNull: Context? = null
        private set

    @Volatile
    final override var view: View? = null
        private set

    override val children: List<ViewCreator>?
        get() = mutableChildren

    override val context: Context
        get() = contextOrNull ?: throw IllegalStateException("Context of $this is not created yet.")

    /**
     * Called once by generated code right after construction, parent first.
     */
    fun init(
        parent: AbsCachedViewCreator?,
        themeId: Int,
        attributeData: ByteArray?,
        spec: LayoutCreator.Factory.CreationSpec?
    ) {
        this.parent = parent
        this.themeId = themeId
        this.attributeData = attributeData
        this.creationSpec = spec
        parent?.let { (it.mutableChildren ?: mutableListOf<AbsCachedViewCreator>().also { list -> it.mutableChildren = list }).add(this) }
    }

    abstract fun createView(context: Context, attributeSet: AttributeSet): View

    open fun getAttributeSet(): AttributeSet = XmlBlockHelper.newParser(requireNotNull(attributeData)).also {
        while (it.next() != XmlPullParser.START_TAG) {
            // skip to the element of this node.
        }
    }

    open fun isRequireMainThread(): Boolean = false

    open fun isRequireActivityContext(): Boolean = false

    override fun tryCreateView(parentContext: Context) = tryCreateView(parentContext, false)

    /**
     * Creates the context if absent, then the view unless another thread has it, or, when not
     * [force]d, the view needs the main thread or an Activity context that this call lacks.
     */
    internal fun tryCreateView(parentContext: Context, force: Boolean) {
        val context = contextOrNull ?: wrap(parentContext).also { contextOrNull = it }
        if (this is MergeViewCreator || !force && (isRequireMainThread() && !isInMainThread()
                    || isRequireActivityContext() && context.activity() == null)
            // An include is inflated into its parent view, so it waits for it.
            || this is XmlViewCreator && parent !is MergeViewCreator && parent?.view == null
            || !claimed.compareAndSet(false, true)
        ) return
        val view = createView(context, getAttributeSet())
        if (includeId != View.NO_ID) view.id = includeId
        if (includeVisibility != -1) view.visibility = includeVisibility
        synchronized(root()) {
            this.view = view
            parent?.attach(this)
            mutableChildren?.forEach { attach(it) }
            finishIfComplete()
        }
        producer?.increment()
    }

    override fun requireView(): View = view ?: throw IllegalStateException("View of $this is not created yet.")

    override fun renewContext(parentContext: Context) {
        val context = wrap(parentContext).also { contextOrNull = it }
        mutableChildren?.forEach { it.renewContext(context) }
    }

    override fun generateLayoutParamsIfAbsent(parentView: ViewGroup) {
        val view = requireView()
        if (view.layoutParams == null) {
            view.layoutParams = parentView.generateLayoutParams(getAttributeSet())
        }
    }

    override fun setViewSizeCounterProducer(producer: ViewSizeCounterProducer) {
        this.producer = producer
    }

    override fun getParent(): ViewCreator? = parent

    override fun getThemeId(): Int = themeId.takeIf { it != 0 } ?: parent?.getThemeId()
        ?: (contextOrNull as? ContextThemeWrapper)?.let { getThemeResId(it) } ?: 0

    /**
     * Rewritten by the plugin to `context.getThemeResId()` (hidden API).
     */
    fun getThemeResId(context: ContextThemeWrapper): Int = 0

    private fun wrap(parentContext: Context): Context =
        if (themeId != 0) ContextThemeWrapper(parentContext, themeId) else parentContext

    /**
     * Its lock guards the views of the whole tree.
     */
    protected fun root(): AbsCachedViewCreator = parent?.root() ?: this

    /**
     * The views this node puts into its parent's view: its own, or those of an included `<merge>`.
     */
    internal open val viewsInParent: List<View>
        get() = listOfNotNull(view)

    /**
     * Adds the child's view to this view once both exist, before the views of the later siblings
     * that are in; an included `<merge>`'s children, added at the end, move there.
     */
    private fun attach(child: AbsCachedViewCreator) {
        val parentView = view as? ViewGroup ?: return
        val childView = child.view ?: return
        val next = mutableChildren!!.dropWhile { it !== child }.drop(1)
            .flatMap { it.viewsInParent }.firstOrNull { it.parent === parentView }
        var index = next?.let { parentView.indexOfChild(it) } ?: -1
        if (childView !== parentView) {
            child.generateLayoutParamsIfAbsent(parentView)
            parentView.addView(childView, index)
        } else if (index >= 0) {
            child.viewsInParent.forEach {
                parentView.removeView(it)
                parentView.addView(it, index++)
            }
        }
    }

    /**
     * As LayoutInflater does, a view finishes inflating after all its children; an included layout
     * was finished by its own inflate.
     */
    private fun finishIfComplete() {
        val view = view ?: return
        if (finished || mutableChildren?.any { !it.finished } == true) return
        finished = true
        if (this !is XmlViewCreator) ViewHelper.onFinishInflate(view)
        parent?.finishIfComplete()
    }
}
