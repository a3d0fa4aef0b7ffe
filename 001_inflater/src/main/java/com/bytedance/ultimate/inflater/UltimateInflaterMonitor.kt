/*
 * Callback interface for watching the inflater. Every method has an empty default body, so an
 * implementation overrides only the events it needs. Preload, relay, activity attach and inflate
 * each have a start event, a success event with a timeCost and an error event with the throwable.
 * Further events report cache additions, moves and removals with a CacheInfo, and context
 * renewals.
 */
package com.bytedance.ultimate.inflater

import android.content.Context

@Suppress("unused")
interface UltimateInflaterMonitor {

    /**
     * Passed to the three inflate callbacks to tag each event with one of these three values.
     */
    enum class CacheType {
        NO_CACHE, CREATING, READY
    }

    enum class RenewContextReason {
        ACTIVITY_CONTEXT_PHASE, INFLATE_CONTEXT_NOT_MATCH_PRELOAD_CONTEXT
    }

    /**
     * Passed to removals from both the creating cache and the ready cache.
     */
    enum class CacheRemovalReason {
        /** Expired cache.*/
        EXPIRED,
        /** The lifecycle owner of the cache was destroyed. */
        LIFECYCLE_OWNER_DESTROYED,
        /** The cache was moved to ready cache. */
        MOVE_TO_READY_CACHE
    }

    fun onPreload(layoutId: Int, layoutName: String) {}

    fun onPreloadSuccess(layoutId: Int, layoutName: String, timeCost: Long) {}

    fun onPreloadError(layoutId: Int, layoutName: String, throwable: Throwable) {}

    fun onRelay(layoutId: Int, layoutName: String) {}

    fun onRelaySuccess(layoutId: Int, layoutName: String, timeCost: Long) {}

    fun onRelayError(layoutId: Int, layoutName: String, throwable: Throwable) {}

    fun onAttachActivity(layoutId: Int, layoutName: String) {}

    fun onAttachActivitySuccess(layoutId: Int, layoutName: String, timeCost: Long) {}

    fun onAttachActivityError(layoutId: Int, layoutName: String, throwable: Throwable) {}

    /**
     * Receives the activity context together with one of the two RenewContextReason values.
     */
    fun onRenewContext(layoutId: Int, layoutName: String, activityContext: Context, reason: RenewContextReason) {}

    fun onAddToCreatingCache(cacheInfo: CacheInfo) {}

    fun onRemoveFromCreatingCache(cacheInfo: CacheInfo, reason: CacheRemovalReason) {}

    fun onMoveToReadyCache(cacheInfo: CacheInfo) {}

    fun onRemoveFromReadyCache(cacheInfo: CacheInfo, reason: CacheRemovalReason) {}

    fun onInflate(layoutId: Int, layoutName: String, cacheType: CacheType) {}

    fun onInflateSuccess(layoutId: Int, layoutName: String, cacheType: CacheType, timeCost: Long) {}

    fun onInflateError(layoutId: Int, layoutName: String, cacheType: CacheType, throwable: Throwable) {}
}
