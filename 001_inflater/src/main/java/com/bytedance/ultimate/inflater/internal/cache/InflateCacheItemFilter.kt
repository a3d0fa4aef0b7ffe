/*
 * Predicate for choosing a usable cache item: orientation must match when checking is on and the
 * spec gives one, and the context must resolve to an activity.
 */
package com.bytedance.ultimate.inflater.internal.cache

import android.content.Context
import com.bytedance.ultimate.inflater.internal.activity
import com.bytedance.ultimate.inflater.ui.LayoutCreator

/**
 * 过滤获取缓存时的预留器
 *
 * 过滤出和当前context所属的activity和当前方向一致的活跃缓存
 */
internal class InflateCacheItemFilter(
    private val context: Context,
    private val spec: LayoutCreator.Factory.CreationSpec,
    private val checkOrientation: Boolean = true
) : (CacheItem) -> Boolean {

    override fun invoke(cacheItem: CacheItem): Boolean {

        if (checkOrientation) {
            val orientation = spec.orientation
            if (orientation != null && orientation != cacheItem.orientation) {
                return false
            }
        }

        val activity = context.activity() ?: return false

        // Items made without an activity fit any activity. Activity-bound items need the same
        // activity hash, e.g. hash 42 matches only contextHashcode 42.
        return if (!cacheItem.isActivityContext) {
            true
        } else {
            activity.hashCode() == cacheItem.contextHashcode
        }
    }
}
