/*
 * Predicate matching activity-bound items whose recorded hash equals the hash of the owner's
 * activity; items created without an activity never match.
 */
package com.bytedance.ultimate.inflater.internal.cache

import com.bytedance.ultimate.inflater.compat.lifecycle.CompatLifecycleOwner

/**
 * 维护依附于一定生命周期的布局创建缓存生命周期的预留器
 *
 * 当lifecycle owner销毁时，移除所有依附于同一个activity的对象池对象
 */
internal class LifecycleOwnerDestroyFilter(private val owner: CompatLifecycleOwner) :
    (CacheItem) -> Boolean {

    override fun invoke(cacheItem: CacheItem): Boolean {

        if (!cacheItem.isActivityContext) {
            return false
        }

        return cacheItem.contextHashcode == owner.activity.hashCode()
    }
}
