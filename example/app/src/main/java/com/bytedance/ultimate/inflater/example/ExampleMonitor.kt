/*
 * Records every inflater callback as one text line, printed and appended to events. Each line
 * holds the callback name and layout name, plus the cache type, reason, orientation or throwable
 * where the callback has one. Time costs and contexts are never logged, so a run's lines depend
 * only on which events happen and in what order.
 */
package com.bytedance.ultimate.inflater.example

import android.content.Context
import com.bytedance.ultimate.inflater.CacheInfo
import com.bytedance.ultimate.inflater.UltimateInflaterMonitor
import com.bytedance.ultimate.inflater.UltimateInflaterMonitor.CacheRemovalReason
import com.bytedance.ultimate.inflater.UltimateInflaterMonitor.CacheType
import com.bytedance.ultimate.inflater.UltimateInflaterMonitor.RenewContextReason

/**
 * Logs every event of the inflater, one line each, and keeps the lines in [events].
 */
object ExampleMonitor : UltimateInflaterMonitor {

    /**
     * Each add is synchronized, since preload callbacks come on the executor thread and the rest
     * on the main thread; iterating still needs a lock on the list.
     */
    val events: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /**
     * Appends before printing, so events keeps call order even if printing fails.
     */
    private fun log(event: String) {
        events += event
        println("monitor: $event")
    }

    override fun onPreload(layoutId: Int, layoutName: String) = log("onPreload $layoutName")
    /**
     * timeCost is dropped, so success lines are the same from run to run.
     */
    override fun onPreloadSuccess(layoutId: Int, layoutName: String, timeCost: Long) = log("onPreloadSuccess $layoutName")
    override fun onPreloadError(layoutId: Int, layoutName: String, throwable: Throwable) = log("onPreloadError $layoutName $throwable")
    override fun onRelay(layoutId: Int, layoutName: String) = log("onRelay $layoutName")
    override fun onRelaySuccess(layoutId: Int, layoutName: String, timeCost: Long) = log("onRelaySuccess $layoutName")
    override fun onRelayError(layoutId: Int, layoutName: String, throwable: Throwable) = log("onRelayError $layoutName $throwable")
    override fun onAttachActivity(layoutId: Int, layoutName: String) = log("onAttachActivity $layoutName")
    override fun onAttachActivitySuccess(layoutId: Int, layoutName: String, timeCost: Long) = log("onAttachActivitySuccess $layoutName")
    override fun onAttachActivityError(layoutId: Int, layoutName: String, throwable: Throwable) = log("onAttachActivityError $layoutName $throwable")
    /**
     * The activity context is not logged, only the reason.
     */
    override fun onRenewContext(layoutId: Int, layoutName: String, activityContext: Context, reason: RenewContextReason) =
        log("onRenewContext $layoutName $reason")
    /**
     * Orientation is logged only when an entry joins the creating cache, which tells the land
     * preload apart.
     */
    override fun onAddToCreatingCache(cacheInfo: CacheInfo) = log("onAddToCreatingCache ${cacheInfo.layoutName} ${cacheInfo.orientation}")
    override fun onRemoveFromCreatingCache(cacheInfo: CacheInfo, reason: CacheRemovalReason) =
        log("onRemoveFromCreatingCache ${cacheInfo.layoutName} $reason")
    override fun onMoveToReadyCache(cacheInfo: CacheInfo) = log("onMoveToReadyCache ${cacheInfo.layoutName}")
    override fun onRemoveFromReadyCache(cacheInfo: CacheInfo, reason: CacheRemovalReason) =
        log("onRemoveFromReadyCache ${cacheInfo.layoutName} $reason")
    /**
     * The cache type shows which cache the inflate was served from.
     */
    override fun onInflate(layoutId: Int, layoutName: String, cacheType: CacheType) = log("onInflate $layoutName $cacheType")
    override fun onInflateSuccess(layoutId: Int, layoutName: String, cacheType: CacheType, timeCost: Long) =
        log("onInflateSuccess $layoutName $cacheType")
    override fun onInflateError(layoutId: Int, layoutName: String, cacheType: CacheType, throwable: Throwable) =
        log("onInflateError $layoutName $cacheType $throwable")
}
