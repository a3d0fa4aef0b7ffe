/*
 * Robolectric tests of which creator LayoutCacheManager hands to inflate, relay and
 * attachActivity, of expiry driven by the main looper's clock, and of LayoutCreatorCacheMap,
 * CacheHandler and one-shot invalidate listeners. The creators are FakeCreator instances, so only
 * caching and invalidation are exercised, never view building. Each test starts from setUp, which
 * configures 1 s and 2 s keep-alive times and a monitor that logs cache events as strings.
 */
package com.bytedance.ultimate.inflater.internal.cache

import android.app.Activity
import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import com.bytedance.ultimate.inflater.CacheInfo
import com.bytedance.ultimate.inflater.PreloadSpec
import com.bytedance.ultimate.inflater.UltimateInflater
import com.bytedance.ultimate.inflater.UltimateInflaterConfig
import com.bytedance.ultimate.inflater.UltimateInflaterMonitor
import com.bytedance.ultimate.inflater.UltimateInflaterMonitor.CacheRemovalReason
import com.bytedance.ultimate.inflater.internal.LayoutCreatorInvalidateRunnable
import com.bytedance.ultimate.inflater.internal.spi.mapToLayoutName
import com.bytedance.ultimate.inflater.internal.ui.layout.AbsLayoutCreator
import com.bytedance.ultimate.inflater.ui.LayoutCreator
import com.bytedance.ultimate.inflater.ui.ViewCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** A layout creator with no views: the cache rules only hold and invalidate it. */
class FakeCreator : AbsLayoutCreator() {
    /**
     * Any path that touches the view creators fails the test.
     */
    override val rootViewCreator: ViewCreator get() = throw UnsupportedOperationException()
    override fun tryCreateView(context: Context) {}
    override fun getView(context: Context, container: ViewGroup?, attachToRoot: Boolean): View =
        throw UnsupportedOperationException()
    /**
     * Exposes the protected isInvalidated for assertions.
     */
    val invalidated get() = isInvalidated()
}

@RunWith(RobolectricTestRunner::class)
class CacheRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a fresh instance per test, so each test starts with an empty event list.
     */
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        UltimateInflater.init(UltimateInflaterConfig.Builder(app)
            .creatingCacheKeepAliveTime(1, TimeUnit.SECONDS)
            .readyCacheKeepAliveTime(2, TimeUnit.SECONDS)
            .monitor(object : UltimateInflaterMonitor {
                override fun onAddToCreatingCache(cacheInfo: CacheInfo) { events += "add ${cacheInfo.orientation}" }
                override fun onMoveToReadyCache(cacheInfo: CacheInfo) { events += "ready ${cacheInfo.orientation}" }
                override fun onRemoveFromCreatingCache(cacheInfo: CacheInfo, reason: CacheRemovalReason) { events += "creating $reason" }
                override fun onRemoveFromReadyCache(cacheInfo: CacheInfo, reason: CacheRemovalReason) { events += "ready $reason" }
            }).build())
    }

    private fun spec(orientation: Int) = PreloadSpec.Builder().orientation(orientation).build()

    private fun add(layoutId: Int, orientation: Int) = FakeCreator().also {
        // The id is given a name before caching, because the cache events refer to the layout's
        // name.
        layoutId.mapToLayoutName("layout_$layoutId")
        LayoutCacheManager.addToCreatingCache(app, layoutId, it, spec(orientation))
    }

    @Test
    fun inflateTakesReadyThenCreatingSameOrientationFirstThenAny() {
        val portrait = add(1, ORIENTATION_PORTRAIT)
        val land = add(1, ORIENTATION_LANDSCAPE)
        val readyPortrait = add(1, ORIENTATION_PORTRAIT)
        LayoutCacheManager.moveToReadyCache(1, readyPortrait)
        val activity = Activity()
        // A context without an Activity takes nothing.
        assertNull(LayoutCacheManager.getInflateReadyLayoutCreator(app, 1, spec(ORIENTATION_PORTRAIT)))
        // The ready creator is served even though it is portrait and landscape was asked for, and
        // it is served only once, as the next line shows.
        assertSame(readyPortrait, LayoutCacheManager.getInflateReadyLayoutCreator(activity, 1, spec(ORIENTATION_LANDSCAPE)))
        assertNull(LayoutCacheManager.getInflateReadyLayoutCreator(activity, 1, spec(ORIENTATION_LANDSCAPE)))
        // Among creating creators, the matching orientation wins first; the portrait one is handed
        // out only afterwards.
        assertSame(land, LayoutCacheManager.getInflateCreatingLayoutCreator(activity, 1, spec(ORIENTATION_LANDSCAPE)))
        assertSame(portrait, LayoutCacheManager.getInflateCreatingLayoutCreator(activity, 1, spec(ORIENTATION_LANDSCAPE)))
        // Orientation 1 is portrait and 2 is landscape. Moving to ready logs a creating removal
        // and then a ready add. Taking creators out logs nothing.
        assertEquals(listOf("add 1", "add 2", "add 1", "creating MOVE_TO_READY_CACHE", "ready 1"), events)
    }

    @Test
    fun attachedCreatorServesOnlyItsActivity() {
        val creator = add(2, ORIENTATION_PORTRAIT)
        val activity = Activity()
        // The attach list is returned once per Activity, and a second call gets null.
        assertEquals(listOf(creator), LayoutCacheManager.getAttachActivityLayoutCreatorList(activity, 2))
        assertNull(LayoutCacheManager.getAttachActivityLayoutCreatorList(activity, 2))
        // The creator is still creating, so relay still sees it.
        assertEquals(listOf(creator), LayoutCacheManager.getRelayLayoutCreatorList(2))
        // After attaching, only the Activity it was attached to can take the creator.
        assertNull(LayoutCacheManager.getInflateCreatingLayoutCreator(Activity(), 2, spec(ORIENTATION_PORTRAIT)))
        assertSame(creator, LayoutCacheManager.getInflateCreatingLayoutCreator(activity, 2, spec(ORIENTATION_PORTRAIT)))
    }

    @Test
    fun expiryInvalidatesAndCancelsQueuedPreload() {
        val creating = add(3, ORIENTATION_PORTRAIT)
        val ready = add(3, ORIENTATION_LANDSCAPE)
        LayoutCacheManager.moveToReadyCache(3, ready)
        var ran = false
        val queued = LayoutCreatorInvalidateRunnable { ran = true }.also { creating.addOneShotInvalidateListener(it) }
        events.clear()
        // 1.5 s passes the 1 s creating keep-alive but not the 2 s ready one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // The queued preload is run by hand after invalidation and does nothing, so ran stays
        // false.
        queued.run()
        assertEquals(listOf(true, false, false), listOf(creating.invalidated, ready.invalidated, ran))
        // At 2.5 s in total, the ready creator expires too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(true, ready.invalidated)
        // Events were cleared before the clock moved, so only the two expiry removals are logged.
        assertEquals(listOf("creating EXPIRED", "ready EXPIRED"), events)
        assertNull(LayoutCacheManager.getRelayLayoutCreatorList(3))
    }

    @Test
    fun walkOverAllLayoutsGoesOnWhileAnotherThreadAddsOne() {
        val map = LayoutCreatorCacheMap()
        map.getWithLock(1) {}
        map.getWithLock(2) {}
        var walked = 0
        // A second thread adds layout 3 during the walk and is joined inside it. The join
        // returning proves the add is not blocked by the walk, and the walk still covers both
        // earlier layouts.
        map.forEachWithLock { if (++walked == 1) thread { map.getWithLock(3) {} }.join() }
        assertTrue(walked >= 2)
    }

    @Test
    fun handlerDropsForeignMessages() {
        val calls = mutableListOf<String>()
        val handler = CacheHandler(object : CacheHandler.OnCacheExpiredCallback {
            override fun onCreatingCacheExpired(layoutId: Int, cacheId: String) { calls += "creating $layoutId $cacheId" }
            override fun onReadyCacheExpired(layoutId: Int, cacheId: String) { calls += "ready $layoutId $cacheId" }
        })
        // A message with what 1 and an Int obj is dropped, as is one with the unknown what 3. Only
        // what 2 with a String cacheId reaches onReadyCacheExpired, with arg1 as the layout id.
        handler.handleMessage(Message.obtain(handler, 1, 4, 0, 42))
        handler.handleMessage(Message.obtain(handler, 3, 4, 0, "id"))
        handler.handleMessage(Message.obtain(handler, 2, 4, 0, "id"))
        assertEquals(listOf("ready 4 id"), calls)
    }

    @Test
    fun invalidateListenersFireOnce() {
        val creator = FakeCreator()
        var fired = 0
        val listener = object : LayoutCreator.InvalidateListener { override fun onInvalidate() { fired++ } }
        creator.addOneShotInvalidateListener(listener)
        creator.invalidate()
        // A second invalidate fires nothing more.
        creator.invalidate()
        assertEquals(1, fired)
        // A listener added after invalidation fires at once, so the count reaches 2.
        creator.addOneShotInvalidateListener(listener)
        assertEquals(2, fired)
    }
}
