/*
 * Predicate that accepts only cache items created from a context with no activity.
 */
package com.bytedance.ultimate.inflater.internal.cache

/**
 * 过滤出未依附于Activity（使用非Activity context创建）的缓存项
 */
internal class AttachActivityCacheItemFilter : (CacheItem) -> Boolean {

    override fun invoke(cacheItem: CacheItem): Boolean {
        return !cacheItem.isActivityContext
    }
}
