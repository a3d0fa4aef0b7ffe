/*
 * Preloads a layout's view tree on the executor with a themed application context and keeps its
 * creator in LayoutCacheManager's creating and ready caches, so that inflate can hand out cached
 * views in place of LayoutInflater. init must run before any other method, because they all read
 * the fields it sets, and reading applicationContext or executor earlier throws
 * UninitializedPropertyAccessException. After preload adds a creator, relay and attachActivity can
 * build more of its views, and inflate finally takes it. Each phase reports its start to the
 * monitor, then either its success with elapsed uptime milliseconds or its error, and any build
 * failure drops the creator from the caches.
 */
package com.bytedance.ultimate.inflater

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.ultimate.inflater.UltimateInflaterMonitor.CacheType
import com.bytedance.ultimate.inflater.UltimateInflaterMonitor.RenewContextReason
import com.bytedance.ultimate.inflater.internal.LayoutCreatorInvalidateRunnable
import com.bytedance.ultimate.inflater.internal.activity
import com.bytedance.ultimate.inflater.internal.cache.LayoutCacheManager
import com.bytedance.ultimate.inflater.internal.context.UltimateInflaterApplicationTheme
import com.bytedance.ultimate.inflater.internal.spi.mapToLayoutName
import com.bytedance.ultimate.inflater.internal.spi.toLayoutCreatorFactory
import com.bytedance.ultimate.inflater.internal.spi.toLayoutName
import com.bytedance.ultimate.inflater.internal.toCreatingSpec
import com.bytedance.ultimate.inflater.internal.ui.view.AbsCachedViewCreator
import com.bytedance.ultimate.inflater.ui.LayoutCreator
import java.util.concurrent.Executor

/**
 * Entry point: preloads layouts off the main thread with the application context, caches the
 * view trees and hands them out on [inflate].
 */
object UltimateInflater {

    @JvmStatic
    lateinit var applicationContext: Context
        private set

    /**
     * The config's theme if non-zero, else the application theme the plugin found.
     */
    @JvmStatic
    var applicationThemeId: Int = 0
        private set

    @JvmStatic
    lateinit var executor: Executor
        private set

    @JvmStatic
    var monitor: UltimateInflaterMonitor? = null
        private set

    @JvmStatic
    var creatingCacheKeepAliveTime: Long = 0
        private set

    @JvmStatic
    var readyCacheKeepAliveTime: Long = 0
        private set

    @JvmStatic
    fun init(config: UltimateInflaterConfig) {
        applicationContext = config.applicationContext
        // Zero in the config means unset. The plugin's theme is used instead, and without the
        // plugin that is also 0.
        applicationThemeId = config.applicationThemeId.takeIf { it != 0 } ?: UltimateInflaterApplicationTheme.getThemeId()
        executor = config.executor
        monitor = config.monitor
        creatingCacheKeepAliveTime = config.creatingCacheKeepAliveTime
        readyCacheKeepAliveTime = config.readyCacheKeepAliveTime
    }

    /**
     * Builds the layout's views on the executor; errors go to the monitor only.
     */
    @JvmStatic
    @JvmOverloads
    fun preload(layoutId: Int, spec: PreloadSpec? = null) {
        // This runs outside the try, so an id with no registered name and no resource entry throws
        // to the caller rather than reaching onPreloadError.
        val layoutName = layoutName(applicationContext, layoutId)
        monitor?.onPreload(layoutId, layoutName)
        // Success is reported from the queued task, so the elapsed time also includes the wait in
        // the executor's queue.
        val start = SystemClock.uptimeMillis()
        try {
            val context = themedApplicationContext()
            // A missing factory becomes an exception, so it reaches onPreloadError through the
            // outer catch like any other setup failure.
            val creator = layoutId.toLayoutCreatorFactory()?.create(spec)
                ?: throw IllegalArgumentException("No layout creator factory for layout $layoutName")
            // The creator is cached before the task is queued. An inflate that arrives before the
            // executor runs it can take the creator and build it on its own thread.
            LayoutCacheManager.addToCreatingCache(context, layoutId, creator, spec)
            // An invalidated (expired) creator's queued preload does nothing.
            executor.execute(LayoutCreatorInvalidateRunnable {
                try {
                    // A background build failure removes the creator first, then lands in the
                    // inner catch. The outer catch has already returned by then.
                    creator.removeOnError(layoutId) { creator.tryCreateView(context) }
                    monitor?.onPreloadSuccess(layoutId, layoutName, SystemClock.uptimeMillis() - start)
                } catch (t: Throwable) {
                    monitor?.onPreloadError(layoutId, layoutName, t)
                }
            }.also { creator.addOneShotInvalidateListener(it) })
        } catch (t: Throwable) {
            monitor?.onPreloadError(layoutId, layoutName, t)
        }
    }

    /**
     * On the main thread: creates the views of the creators still creating that need it.
     */
    @JvmStatic
    fun relay(layoutId: Int) {
        val layoutName = layoutName(applicationContext, layoutId)
        monitor?.onRelay(layoutId, layoutName)
        val start = SystemClock.uptimeMillis()
        try {
            val context = themedApplicationContext()
            // A null list means nothing is left to build. One failing creator ends the loop, and
            // later creators in the list are not built by this call.
            LayoutCacheManager.getRelayLayoutCreatorList(layoutId)?.forEach { creator ->
                creator.removeOnError(layoutId) { creator.tryCreateView(context) }
            }
            monitor?.onRelaySuccess(layoutId, layoutName, SystemClock.uptimeMillis() - start)
        } catch (t: Throwable) {
            monitor?.onRelayError(layoutId, layoutName, t)
        }
    }

    /**
     * Rebinds the creators built with the application context to [activity] and its lifecycle,
     * and creates the views that need an Activity context.
     */
    @JvmStatic
    fun attachActivity(activity: Activity, layoutId: Int) {
        val layoutName = layoutName(activity, layoutId)
        monitor?.onAttachActivity(layoutId, layoutName)
        val start = SystemClock.uptimeMillis()
        try {
            LayoutCacheManager.getAttachActivityLayoutCreatorList(activity, layoutId)?.forEach { creator ->
                creator.removeOnError(layoutId) {
                    // The context is renewed before building. tryCreateView reuses a node's
                    // existing context, so without this the nodes would keep the application-based
                    // context.
                    creator.rootViewCreator.renewContext(activity)
                    monitor?.onRenewContext(layoutId, layoutName, activity, RenewContextReason.ACTIVITY_CONTEXT_PHASE)
                    creator.tryCreateView(activity)
                }
            }
            monitor?.onAttachActivitySuccess(layoutId, layoutName, SystemClock.uptimeMillis() - start)
        } catch (t: Throwable) {
            monitor?.onAttachActivityError(layoutId, layoutName, t)
        }
    }

    /**
     * As LayoutInflater.inflate: from the ready cache, else the creating cache, else a fresh build;
     * a layout with no generated factory is inflated by LayoutInflater.
     */
    @JvmStatic
    fun inflate(context: Context, layoutId: Int, container: ViewGroup?, attachToRoot: Boolean): View {
        val layoutName = layoutName(context, layoutId)
        val spec = context.toCreatingSpec()
        // The ready cache is tried first, then the creating cache. Both are matched by this
        // context and by the spec taken from it.
        val readyCreator = LayoutCacheManager.getInflateReadyLayoutCreator(context, layoutId, spec)
        val creator = readyCreator ?: LayoutCacheManager.getInflateCreatingLayoutCreator(context, layoutId, spec)
        val cacheType = when {
            readyCreator != null -> CacheType.READY
            creator != null -> CacheType.CREATING
            else -> CacheType.NO_CACHE
        }
        monitor?.onInflate(layoutId, layoutName, cacheType)
        val start = SystemClock.uptimeMillis()
        try {
            // Activities are compared by identity. A creator prepared for another Activity, or for
            // none, gets its contexts rewrapped. When both sides are null, no renewal happens.
            if (creator != null && (creator.rootViewCreator as AbsCachedViewCreator).contextOrNull?.activity() !== context.activity()) {
                creator.rootViewCreator.renewContext(context)
                monitor?.onRenewContext(layoutId, layoutName, context, RenewContextReason.INFLATE_CONTEXT_NOT_MATCH_PRELOAD_CONTEXT)
            }
            // Without a cached creator, a fresh one from the factory is built wholly on this
            // thread by getView. Only a layout with no factory falls back to LayoutInflater.
            val view = (creator ?: layoutId.toLayoutCreatorFactory()?.create(spec))?.getView(context, container, attachToRoot)
                ?: LayoutInflater.from(context).inflate(layoutId, container, attachToRoot)
            monitor?.onInflateSuccess(layoutId, layoutName, cacheType, SystemClock.uptimeMillis() - start)
            return view
        } catch (t: Throwable) {
            monitor?.onInflateError(layoutId, layoutName, cacheType, t)
            // The same throwable is rethrown after the monitor sees it, so callers get the failure
            // unchanged.
            throw t
        }
    }

    /**
     * Each call makes a new wrapper, so separate preloads never share a context object.
     */
    private fun themedApplicationContext(): Context = ContextThemeWrapper(applicationContext, applicationThemeId)

    /**
     * A layout the plugin did not register gets its resource name, kept for later lookups.
     */
    private fun layoutName(context: Context, layoutId: Int): String = layoutId.toLayoutName()
        ?: context.resources.getResourceEntryName(layoutId).also { layoutId.mapToLayoutName(it) }

    /**
     * A creator whose build failed leaves the caches, so no inflate gets it.
     */
    private inline fun LayoutCreator.removeOnError(layoutId: Int, block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            // Only this creator is removed, and the original failure then propagates.
            LayoutCacheManager.remove(layoutId, this)
            throw t
        }
    }
}
