package com.bytedance.ultimate.inflater.internal.ui.layout

import android.content.Context
import android.view.InflateException
import android.view.View
import android.view.ViewGroup
import com.bytedance.ultimate.inflater.counter.ViewSizeCounter
import com.bytedance.ultimate.inflater.exception.LayoutCreatorInvalidationException
import com.bytedance.ultimate.inflater.internal.cache.LayoutCacheManager
import com.bytedance.ultimate.inflater.internal.toDFSList
import com.bytedance.ultimate.inflater.internal.traversalDFS
import com.bytedance.ultimate.inflater.internal.ui.view.AbsCachedViewCreator

/**
 * The layout creator the generated factories build: a tree of view creators rooted at
 * [rootViewCreator], whose root is a MergeViewCreator when [isMerge].
 */
class LayoutCreatorImpl(
    private val layoutId: Int,
    override val rootViewCreator: AbsCachedViewCreator,
    private val isMerge: Boolean
) : AbsLayoutCreator() {

    private val counter = ViewSizeCounter(rootViewCreator.toDFSList().size - if (isMerge) 1 else 0)

    init {
        rootViewCreator.traversalDFS { it.setViewSizeCounterProducer(counter) }
    }

    /**
     * Creates the views that can be created on this thread with their contexts, and moves the
     * creator to the ready cache once every view exists.
     */
    override fun tryCreateView(context: Context) {
        build(context, false)
        if (counter.isFinished()) {
            LayoutCacheManager.moveToReadyCache(layoutId, this)
        }
    }

    /**
     * Creates what is left on this thread, waits for views another thread is creating, and applies
     * LayoutInflater's rules for container, attachToRoot and `<merge>`.
     */
    override fun getView(context: Context, container: ViewGroup?, attachToRoot: Boolean): View {
        if (isMerge && (container == null || !attachToRoot)) {
            throw InflateException("<merge /> can be used only with a valid ViewGroup root and attachToRoot=true")
        }
        build(context, true)
        counter.waitToFinish()
        if (isMerge) {
            rootViewCreator.children?.forEach {
                it.generateLayoutParamsIfAbsent(container!!)
                container.addView(it.requireView())
            }
            return container!!
        }
        val root = rootViewCreator.requireView()
        container ?: return root
        rootViewCreator.generateLayoutParamsIfAbsent(container)
        if (!attachToRoot) return root
        container.addView(root)
        return container
    }

    /**
     * A failure, invalidation included, stops the build and every consumer waiting for it.
     */
    private fun build(context: Context, force: Boolean) {
        try {
            rootViewCreator.traversalDFS {
                if (isInvalidated()) {
                    throw LayoutCreatorInvalidationException(IllegalStateException("Layout creator of layout $layoutId is invalidated."))
                }
                (it as AbsCachedViewCreator).tryCreateView(it.getParent()?.context ?: context, force)
            }
        } catch (t: Throwable) {
            counter.invalidate(t)
            throw t
        }
    }
}
