/*
 * Tracks layout creators per layout id in two maps: a creating cache for creators still being
 * built and a ready cache for finished ones. Inflation requests take matching creators back out of
 * either cache. A creator enters through addToCreatingCache and moves over via moveToReadyCache.
 * It leaves when an inflate lookup takes it, when remove is called, when a cacheHandler timer
 * expires it, or when its lifecycle owner is destroyed. Expiry scheduling and monitor reports
 * happen after the lock is released.
 */
package com.bytedance.ultimate.inflater.internal.cache

import android.content.Context
import com.bytedance.ultimate.inflater.UltimateInflater
import com.bytedance.ultimate.inflater.UltimateInflaterMonitor
import com.bytedance.ultimate.inflater.UltimateInflaterMonitor.CacheRemovalReason
import com.bytedance.ultimate.inflater.compat.lifecycle.CompatLifecycleObserver
import com.bytedance.ultimate.inflater.compat.lifecycle.CompatLifecycleOwner
import com.bytedance.ultimate.inflater.internal.compat.lifecycle.CompatLifecycleOwnerImpl
import com.bytedance.ultimate.inflater.internal.isInMainThread
import com.bytedance.ultimate.inflater.internal.removeFirstIf
import com.bytedance.ultimate.inflater.internal.removeIf
import com.bytedance.ultimate.inflater.ui.LayoutCreator
import com.bytedance.ultimate.inflater.ui.LayoutCreator.Factory.CreationSpec
import java.util.Collections
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * Keeps layout creators in a "creating" cache and, once created, in a "ready" cache,
 * dropping them when they expire or their lifecycle owner is destroyed.
 */
internal object LayoutCacheManager : CompatLifecycleObserver, CacheHandler.OnCacheExpiredCallback {

    /**
     * Receives this object as its expiry callback and reports back through onCreatingCacheExpired
     * and onReadyCacheExpired. It also carries observer registrations posted from background
     * threads.
     */
    private val cacheHandler =
        CacheHandler(this)
    /**
     * Most paths share the read lock. Only moveToReadyCache takes the write lock, so no other path
     * runs while an item sits in neither map or in both.
     */
    private val cacheLock = ReentrantReadWriteLock()

    private val creatingCache = LayoutCreatorCacheMap()
    private val readyCache = LayoutCreatorCacheMap()

    /**
     * Read again from UltimateInflater on every access; when it is null, no events are reported.
     */
    val monitor: UltimateInflaterMonitor? get() = UltimateInflater.monitor

    fun addToCreatingCache(
        context: Context,
        layoutId: Int,
        creator: LayoutCreator,
        spec: CreationSpec?
    ) {
        // Registers this observer before the item is stored, so a later destroy of the owner can
        // remove it. A context without an owner stores a null owner.
        val lifecycleOwner = addLifecycleObserver(context)

        val cacheItem = cacheLock.read {
            creatingCache.getWithLock(layoutId) { cacheList ->
                CacheItem.create(layoutId, context, creator, spec, lifecycleOwner)
                    .also { cacheList.add(it) }
            }
        }
        // out of read lock region.
        cacheHandler.expireCreatingCacheDelay(cacheItem)

        // Reported only after the expiry timer is scheduled, outside the lock.
        monitor?.onAddToCreatingCache(cacheItem.cacheInfo)
    }

    /**
     * Returns the creating-cache creators accepted by RelayCacheItemFilter as a read-only list, or
     * null when none match. The items stay in the cache.
     */
    fun getRelayLayoutCreatorList(layoutId: Int): List<LayoutCreator>? {
        return cacheLock.read {
            creatingCache.getWithLock(layoutId) { cacheList ->
                cacheList.filter(RelayCacheItemFilter())
                    .takeIf { it.isNotEmpty() }
                    ?.map { it.creator }
                    ?.let { Collections.unmodifiableList(it) }
            }
        }
    }

    fun getAttachActivityLayoutCreatorList(
        context: Context,
        layoutId: Int
    ): List<LayoutCreator>? {
        // The owner is registered here because the matching items are rebound to it below.
        val lifecycleOwner = addLifecycleObserver(context)

        return cacheLock.read {
            creatingCache.getWithLock(layoutId) { cacheList ->
                cacheList.filter(AttachActivityCacheItemFilter())
                    .takeIf { it.isNotEmpty() }
                    ?.also {
                        // The whole list and the matching subset are both passed in, so the
                        // matching items get the given context and owner in place.
                        creatingCache.updateWithActivityContext(cacheList, it, context, lifecycleOwner)
                    }
                    ?.map { it.creator }
                    ?.let { Collections.unmodifiableList(it) }
            }
        }
    }

    /**
     * Takes the first match out of the creating cache and returns its creator. A second filter
     * built with false is passed as the alternative match, and the result is null when nothing is
     * found.
     */
    fun getInflateCreatingLayoutCreator(
        context: Context,
        layoutId: Int,
        spec: CreationSpec
    ): LayoutCreator? {
        return cacheLock.read {
            creatingCache.getWithLock(layoutId) { cacheList ->
                cacheList.removeFirstIf(
                    InflateCacheItemFilter(context, spec),
                    InflateCacheItemFilter(context, spec, false)
                )?.creator
            }
        }
    }

    fun moveToReadyCache(
        layoutId: Int,
        creator: LayoutCreator
    ) {
        // The write lock keeps the removal from the creating list and the add to the ready list
        // together. The result is null when the creator was not in the creating cache.
        val cacheItem = cacheLock.write {
            creatingCache.getWithLock(layoutId) { cacheList ->
                cacheList.removeFirstIf(SameLayoutCreatorFilter(creator))?.also { removedItem ->
                    monitor?.onRemoveFromCreatingCache(
                        removedItem.cacheInfo,
                        CacheRemovalReason.MOVE_TO_READY_CACHE
                    )
                }
            }?.also { candidateCache ->
                readyCache.getWithLock(layoutId) { cacheList ->
                    cacheList.add(candidateCache)
                }
            }
        }

        // out of write lock region.
        cacheItem?.let {
            // Cancels the creating-cache timer and starts a ready-cache timer, so a moved item is
            // only ever expired from the ready cache.
            cacheHandler.withdrawExpiringCreatingCache(it)
            cacheHandler.expireReadyCacheDelay(it)

            monitor?.onMoveToReadyCache(it.cacheInfo)
        }
    }

    /**
     * Same lookup as getInflateCreatingLayoutCreator, applied to finished creators in the ready
     * cache.
     */
    fun getInflateReadyLayoutCreator(
        context: Context,
        layoutId: Int,
        spec: CreationSpec
    ): LayoutCreator? {
        return cacheLock.read {
            readyCache.getWithLock(layoutId) { cacheList ->
                cacheList.removeFirstIf(
                    InflateCacheItemFilter(context, spec),
                    InflateCacheItemFilter(context, spec, false)
                )?.creator
            }
        }
    }

    /**
     * Takes the read lock, so a move to the ready cache is not half done, and neither
     * invalidates the creator nor reports to the monitor.
     */
    fun remove(
        layoutId: Int,
        creator: LayoutCreator
    ): Unit = cacheLock.read {
        // remove from creating cache
        creatingCache.getWithLock(layoutId) { cacheList ->
            cacheList.removeFirstIf(SameLayoutCreatorFilter(creator))
        }

        // remove from ready cache
        readyCache.getWithLock(layoutId) { cacheList ->
            cacheList.removeFirstIf(SameLayoutCreatorFilter(creator))
        }
    }

    /**
     * Returns the owner built from the context, or null. Off the main thread, the registration is
     * posted to the front of cacheHandler's queue instead of being run directly.
     */
    private fun addLifecycleObserver(context: Context): CompatLifecycleOwner? {
        return CompatLifecycleOwnerImpl.create(context)?.also { lifecycleOwner ->
            if (isInMainThread()) {
                lifecycleOwner.addObserver(this)
            } else {
                cacheHandler.postAtFrontOfQueue {
                    lifecycleOwner.addObserver(this)
                }
            }
        }
    }

    /**
     * Removes every item of this owner from both caches, invalidating each creator and reporting
     * the removal. Items of other owners stay.
     */
    override fun onDestroy(owner: CompatLifecycleOwner) {
        // remove cache items that belong to this lifecycle owner.
        cacheLock.read {
            // Uses the read lock because each list is changed through the map's own locked access.
            creatingCache.forEachWithLock { cacheList ->
                cacheList.removeIf(LifecycleOwnerDestroyFilter(owner)) { cacheItem ->
                    cacheItem.creator.invalidate()
                    monitor?.onRemoveFromCreatingCache(cacheItem.cacheInfo, CacheRemovalReason.LIFECYCLE_OWNER_DESTROYED)
                }
            }

            readyCache.forEachWithLock { cacheList ->
                cacheList.removeIf(LifecycleOwnerDestroyFilter(owner)) { cacheItem ->
                    cacheItem.creator.invalidate()
                    monitor?.onRemoveFromReadyCache(cacheItem.cacheInfo, CacheRemovalReason.LIFECYCLE_OWNER_DESTROYED)
                }
            }
        }
    }

    /**
     * Called by cacheHandler with the id of the item whose creating timer fired.
     */
    override fun onCreatingCacheExpired(layoutId: Int, cacheId: String) {
        onCacheExpired(creatingCache, layoutId, cacheId) { cacheItem ->
            monitor?.onRemoveFromCreatingCache(cacheItem.cacheInfo, CacheRemovalReason.EXPIRED)
        }
    }

    /**
     * Called by cacheHandler with the id of the item whose ready timer fired.
     */
    override fun onReadyCacheExpired(layoutId: Int, cacheId: String) {
        onCacheExpired(readyCache, layoutId, cacheId) { cacheItem ->
            monitor?.onRemoveFromReadyCache(cacheItem.cacheInfo, CacheRemovalReason.EXPIRED)
        }
    }

    /**
     * Removes only items whose id matches cacheId. If the item was already taken or moved, nothing
     * matches and action is not run.
     */
    private fun onCacheExpired(
        cache: LayoutCreatorCacheMap,
        layoutId: Int,
        cacheId: String,
        action: (CacheItem) -> Unit
    ) {
        cacheLock.read {
            cache.getWithLock(layoutId) { cacheList ->
                cacheList.removeIf(CacheExpiredFilter(cacheId)) { cacheItem ->
                    cacheItem.creator.invalidate()
                    action(cacheItem)
                }
            }
        }
    }

}
