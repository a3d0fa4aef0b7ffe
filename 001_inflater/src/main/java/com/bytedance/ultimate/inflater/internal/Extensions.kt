/*
 * Small stateless helpers for the inflater: reading screen orientation from a Context, visiting a
 * ViewCreator tree depth first, removing elements from a mutable collection through its iterator,
 * unwrapping a Context to its Activity, and checking for the main thread. toDFSList builds on
 * traversalDFS, and the two-filter removeFirstIf builds on the one-filter version.
 */
package com.bytedance.ultimate.inflater.internal

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Looper
import com.bytedance.ultimate.inflater.PreloadSpec
import com.bytedance.ultimate.inflater.ui.LayoutCreator
import com.bytedance.ultimate.inflater.ui.ViewCreator

/**
 * 获取 [Context.getResources]的方向。
 *
 */
internal fun Context.orientation(): Int {
    // Plain let, not ?.let, so the block also runs when resources or configuration is null; that
    // case and ORIENTATION_UNDEFINED both fall back to portrait.
    return resources?.configuration?.orientation.let {
        if (it == null || it == Configuration.ORIENTATION_UNDEFINED) {
            Configuration.ORIENTATION_PORTRAIT
        } else {
            it
        }
    }
}

/**
 * 深度优先遍历整个ViewCreator语法树
 *
 */
internal fun ViewCreator.traversalDFS(action: (ViewCreator) -> Unit) {
    traversalViewCreatorDFS(this, action)
}


/**
 * Pre-order: a node is visited before its children, and children in list order; a null children
 * list ends that branch.
 */
private fun traversalViewCreatorDFS(rootViewCreator: ViewCreator, action: (ViewCreator) -> Unit) {
    action(rootViewCreator)
    rootViewCreator.children?.forEach {
        traversalViewCreatorDFS(it, action)
    }
}

/**
 * For a root with children A and B, where A has child C, the list is root, A, C, B.
 */
internal fun ViewCreator.toDFSList(): List<ViewCreator> {
    return mutableListOf<ViewCreator>().also { list ->
        traversalDFS {
            list.add(it)
        }
    }
}

/**
 * 根据当前上下文的方向生成创建规格
 *
 */
internal inline fun Context.toCreatingSpec(): LayoutCreator.Factory.CreationSpec = PreloadSpec.Builder()
    .orientation(resources?.configuration?.orientation ?: Configuration.ORIENTATION_PORTRAIT)
    .build()

/**
 * Removal goes through the iterator so the collection can shrink during the walk; every match is
 * removed, and onRemove runs after each removal.
 */
internal inline fun <E> MutableIterable<E>.removeIf(filter: (E) -> Boolean, onRemove: (E) -> Unit) =
    with(iterator()) {
        while (hasNext()) {
            val e = next()
            if (filter(e)) {
                remove()
                onRemove(e)
            }
        }
    }

/**
 * Stops at the first match; returns null when nothing matches.
 */
internal inline fun <E> MutableIterable<E>.removeFirstIf(filter: (E) -> Boolean): E? {
    var result: E? = null
    with(iterator()) {
        while (hasNext()) {
            val e = next()
            if (filter(e)) {
                result = e
                remove()
                break
            }
        }
    }
    return result
}

internal inline fun <E> MutableIterable<E>.removeFirstIf(
    primaryFilter: (E) -> Boolean,
    secondaryFilter: (E) -> Boolean
): E? {
    // The secondary filter runs only when the primary finds nothing, so a primary match wins even
    // if a secondary match comes earlier.
    var result = removeFirstIf(primaryFilter)
    if (result == null) {
        result = removeFirstIf(secondaryFilter)
    }
    return result
}

/**
 * 获取当前上下文的Activity
 *
 */
internal tailrec fun Context.activity(): Activity? {
    // Follows baseContext through ContextWrapper layers until an Activity appears; a null base or
    // any other Context gives null.
    return when (this) {
        is Activity -> this
        is ContextWrapper -> this.baseContext?.activity()
        else -> null
    }
}

/**
 * A thread without a Looper gets null from myLooper, so this is false there.
 */
internal inline fun isInMainThread() = Looper.myLooper() == Looper.getMainLooper()
