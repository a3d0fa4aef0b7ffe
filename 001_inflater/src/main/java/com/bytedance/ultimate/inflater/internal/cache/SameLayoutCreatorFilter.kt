/*
 * Matches cache items whose creator is this exact instance, by identity rather than equality.
 */
package com.bytedance.ultimate.inflater.internal.cache

import com.bytedance.ultimate.inflater.ui.LayoutCreator

/**
 * 过滤出持有同一个布局创建器的缓存项
 */
internal class SameLayoutCreatorFilter(private val creator: LayoutCreator) : (CacheItem) -> Boolean {

    override fun invoke(cacheItem: CacheItem): Boolean {
        return cacheItem.creator === creator
    }
}
