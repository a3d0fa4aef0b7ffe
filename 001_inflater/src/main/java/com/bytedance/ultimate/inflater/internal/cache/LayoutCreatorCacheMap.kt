package com.bytedance.ultimate.inflater.internal.cache

import android.content.Context
import com.bytedance.ultimate.inflater.compat.lifecycle.CompatLifecycleOwner
import com.bytedance.ultimate.inflater.internal.activity
import java.util.concurrent.ConcurrentHashMap

/**
 * Layout Creator Cache Map
 *
 * 内存缓存列表，保存各个布局的预加载缓存
 */
internal class LayoutCreatorCacheMap {

    /**
     * Each per-layout list is its own lock; the map is locked only while a missing entry is
     * created. A concurrent map, so reads and walks need no lock while an entry is added.
     */
    private val cache = ConcurrentHashMap<Int, MutableList<CacheItem>>()

    /**
     * 查询指定布局的缓存集
     *
     * @param layoutId 指定布局id
     * @param action 在线程安全的情况下对指定布局缓存集合进行操作
     */
    fun <T> getWithLock(layoutId: Int, action: (MutableList<CacheItem>) -> T): T {
        val cacheList = getCacheList(layoutId)
        // Locks the list, not the map, so work on different layouts does not block.
        synchronized(cacheList) {

            return action(cacheList)
        }
    }

    /**
     * 遍历所有布局的缓存集
     *
     * @param action 在线程安全的情况下对布局缓存集合进行操作
     */
    fun forEachWithLock(action: (MutableList<CacheItem>) -> Unit) {
        // Walks the map without its lock; each list is locked only while action runs on it.
        cache.forEach {
            val cacheList = it.value
            synchronized(cacheList) {
                action(cacheList)
            }
        }
    }

    /**
     * 根据新的context对缓存集合中的依附于动态context的缓存项更新
     *
     * @param updateList 需要依附新的context的缓存项集合
     * @param context 当前获取缓存操作携带的context
     * @param owner 当前获取缓存操作携带的lifecycle owner，如果是临时创建则为null
     */
    fun updateWithActivityContext(
        cacheList: MutableList<CacheItem>,
        updateList: List<CacheItem>,
        context: Context,
        owner: CompatLifecycleOwner?
    ) {
        val activity = context.activity() ?: return

        // Nothing changes when the context has no Activity or updateList holds no non-Activity
        // items.
        val nonActivityCacheList =
            updateList.filter { !it.isActivityContext }.takeIf { it.isNotEmpty() } ?: return
        // Items are replaced by copies, not changed in place; removeAll uses equals, and the
        // copies are appended at the end, changing order.
        cacheList.removeAll(nonActivityCacheList)
        cacheList.addAll(nonActivityCacheList.map {
            it.copy(
                contextHashcode = activity.hashCode(),
                isActivityContext = true,
                withLifecycle = owner != null,
                lifecycleType = owner?.type
            )
        })
    }

    /**
     * Unlocked read first, then a re-check under the map lock, so two threads never create two
     * lists for one layout.
     */
    private fun getCacheList(layoutId: Int) = cache[layoutId] ?: synchronized(this) {
        cache[layoutId] ?: (mutableListOf<CacheItem>().also { cache[layoutId] = it })
    }
}
