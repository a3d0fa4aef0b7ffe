package com.bytedance.ultimate.inflater.internal.cache

/**
 * 重新定位预加载缓存时的预留器
 *
 * 让所有生命周期/临时缓存统一存放到生命周期缓存中
 */
internal class RelayCacheItemFilter : (CacheItem) -> Boolean {

    override fun invoke(cacheItem: CacheItem): Boolean {
        // Selects every item regardless of context, orientation or lifecycle.
        return true
    }
}
