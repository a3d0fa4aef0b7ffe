/*
 * Predicate that accepts only cache items whose id equals the id given at construction.
 */
package com.bytedance.ultimate.inflater.internal.cache

/**
 * 预备缓存和创建中的缓存过期时进行过滤的预留器
 *
 * 过滤出预备/创建中的缓存自己
 */
internal class CacheExpiredFilter(private val cacheId: String) : (CacheItem) -> Boolean {

    override fun invoke(cacheItem: CacheItem): Boolean {
        return cacheItem.id == this.cacheId
    }
}
