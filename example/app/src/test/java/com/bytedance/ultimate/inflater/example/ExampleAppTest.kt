/*
 * Checks the inflater's runtime behaviour against the sample app under Robolectric, mostly through
 * the event strings ExampleMonitor records. Before each test, startApp waits for the app's
 * start-up preloads of merge_badges and item_row to succeed. Each test then builds Activities,
 * inflates or preloads, and asserts on the resulting views and on which events appeared and in
 * what order. awaitEvents polls a locked snapshot of the monitor's list and idles the main looper
 * between polls, because some steps need the main thread to run. The inflater and the monitor's
 * list outlive each test, so expireWhatIsLeft drains and clears them afterwards.
 */
package com.bytedance.ultimate.inflater.example

import android.app.Activity
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.ultimate.inflater.UltimateInflater
import com.bytedance.ultimate.inflater.UltimateInflaterConfig
import com.bytedance.ultimate.inflater.internal.spi.mapToLayoutName
import com.bytedance.ultimate.inflater.internal.spi.requireLayoutId
import com.bytedance.ultimate.inflater.internal.spi.toLayoutCreatorFactory
import com.bytedance.ultimate.inflater.internal.spi.toLayoutId
import com.bytedance.ultimate.inflater.internal.spi.toLayoutName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The runtime jobs, run through the sample app as it starts: its Application inits and preloads,
 * its Activity relays, attaches and inflates, all through the generated and transformed classes.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleAppTest {

    /**
     * The Robolectric Application for the current test, set in startApp before any test body runs.
     */
    private lateinit var app: Context

    @Before
    fun startApp() {
        app = RuntimeEnvironment.getApplication()
        // Waiting for the app's own preloads means every test starts from the same cache contents.
        awaitEvent("onPreloadSuccess merge_badges")
        awaitEvent("onPreloadSuccess item_row")
    }

    /**
     * The inflater outlives each test's Application: once the preloads are done, every entry left
     * expires before the next test.
     */
    @After
    fun expireWhatIsLeft() {
        // Every started preload must end in success or error first; the trailing space in
        // "onPreload " keeps onPreloadSuccess and onPreloadError out of the first count.
        awaitEvents { events -> events.count { it.startsWith("onPreload ") } == events.count { it.startsWith("onPreloadSuccess") || it.startsWith("onPreloadError") } }
        // Moving the main looper's clock 61 seconds ahead lets the keep-alive timers of entries
        // still cached fire now rather than during a later test.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        // Without clearing, awaitEvent's times counts in the next test would include this test's
        // events.
        ExampleMonitor.events.clear()
    }

    @Test
    fun initTakesTheGeneratedApplicationTheme() {
        assertSame(app, UltimateInflater.applicationContext)
        assertEquals(R.style.AppTheme, UltimateInflater.applicationThemeId)
        assertSame(ExampleApplication.executor, UltimateInflater.executor)
    }

    @Test
    fun activityRelaysAttachesAndInflatesThePreloadedLayout() {
        awaitEvent("onPreloadSuccess activity_main")
        // Its clock waits for the main thread and its title for an Activity: it is not ready yet.
        assertFalse(events().contains("onMoveToReadyCache activity_main"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(events().containsAll(listOf(
            "onAddToCreatingCache activity_main 1", "onRelaySuccess activity_main",
            "onAttachActivitySuccess activity_main", "onRenewContext activity_main ACTIVITY_CONTEXT_PHASE")))
        // The entry only moves to the ready cache after the Activity has attached it, so its index
        // must come later.
        assertTrue(events().indexOf("onMoveToReadyCache activity_main") > events().indexOf("onAttachActivity activity_main"))
        assertTrue(events().contains("onInflateSuccess activity_main READY"))
        // The same views as LayoutInflater's, in the same order, with the same layout params; the
        // included <merge> in place, the late parent's finished once, after its children.
        val root = activity.requireViewById<LinearLayout>(R.id.root)
        // The reference tree is inflated into a throwaway FrameLayout without attaching; tree
        // compares only widths and heights, so the layout params' class need not match.
        assertEquals(tree(LayoutInflater.from(activity).inflate(R.layout.activity_main, FrameLayout(activity), false)), tree(root))
        assertEquals(LinearLayout.VERTICAL, root.orientation)
        assertEquals("ExampleLayoutInflaterFactory", activity.requireViewById<View>(R.id.named_factory_badge).tag)
        assertEquals("ExampleLayoutInflaterFactory", activity.requireViewById<View>(R.id.default_factory_hint).tag)
        val darkPanel = activity.requireViewById<FrameLayout>(R.id.dark_panel)
        // The panel gets its own theme wrapper carrying DarkOverlay, not the Activity's theme.
        assertEquals(R.style.DarkOverlay, (darkPanel.context as ContextThemeWrapper).themeResId)
        assertEquals(View.INVISIBLE, activity.requireViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun inflateTakesTheSameOrientationFirstThenAnyThenBuildsAfresh() {
        // A plain Activity, so no MainActivity relay or attach of activity_main takes part.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = LinearLayout(activity)

        // Only a landscape row is cached: a portrait inflate takes it, in a new context.
        val cached = UltimateInflater.inflate(activity, R.layout.item_row, container, false)
        assertEquals("Row (land)", cached.requireViewById<TextView>(R.id.row_text).text.toString())
        // Even without attaching, the params are generated from the container, so they are
        // LinearLayout's.
        assertTrue(cached.layoutParams is LinearLayout.LayoutParams)
        // attachToRoot false leaves the container untouched.
        assertEquals(0, container.childCount)
        assertTrue(events().contains("onRenewContext item_row INFLATE_CONTEXT_NOT_MATCH_PRELOAD_CONTEXT"))

        // The single cached row is used up, so this one is built anew; with attachToRoot true the
        // container itself comes back.
        val fresh = UltimateInflater.inflate(activity, R.layout.item_row, container, true)
        assertSame(container, fresh)
        assertEquals("Row (v21)", container.getChildAt(0).requireViewById<TextView>(R.id.row_text).text.toString())
        assertTrue(events().contains("onInflateSuccess item_row NO_CACHE"))
    }

    @Test
    fun mergeLayoutNeedsAContainerToAttachTo() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)

        assertSame(container, UltimateInflater.inflate(activity, R.layout.merge_badges, container, true))
        // A <merge> root adds its two children straight into the container, with no wrapper view.
        assertEquals(2, container.childCount)
        assertEquals(false, container.requireViewById<View>(R.id.second_badge).isEnabled)
        assertTrue(events().contains("onInflateSuccess merge_badges READY"))

        // With no parent, a <merge> layout has nothing to attach to and must fail.
        assertThrows(InflateException::class.java) {
            UltimateInflater.inflate(activity, R.layout.merge_badges, null, false)
        }
    }

    @Test
    fun cacheEntriesExpireAfterTheirKeepAliveTimes() {
        // Re-init with 1-second keep-alive times for both caches, keeping the app's executor and
        // monitor so events still reach ExampleMonitor.
        UltimateInflater.init(UltimateInflaterConfig.Builder(app).executor(ExampleApplication.executor).monitor(ExampleMonitor)
            .creatingCacheKeepAliveTime(1, TimeUnit.SECONDS).readyCacheKeepAliveTime(1, TimeUnit.SECONDS).build())
        UltimateInflater.preload(R.layout.activity_main)
        UltimateInflater.preload(R.layout.merge_badges)
        // times = 2 because the app's start-up preload of merge_badges already logged this event
        // once.
        awaitEvent("onMoveToReadyCache merge_badges", times = 2)
        awaitEvent("onPreloadSuccess activity_main", times = 2)

        // Two seconds of main-looper time exceed both 1-second keep-alive times.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

        awaitEvent("onRemoveFromReadyCache merge_badges EXPIRED")
        // activity_main is still waiting for an Activity, so it expires from the creating cache
        // while merge_badges expires from the ready cache.
        awaitEvent("onRemoveFromCreatingCache activity_main EXPIRED")
    }

    @Test
    fun destroyedActivityTakesItsEntriesAlong() {
        // Two entries: the Activity attaches both and inflates one.
        UltimateInflater.preload(R.layout.activity_main)
        // The app preloads activity_main once as well, hence two successes.
        awaitEvent("onPreloadSuccess activity_main", times = 2)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()

        controller.pause().stop().destroy()

        // The entry may sit in either cache when the Activity is destroyed, so a removal from any
        // cache counts.
        awaitEvents { events -> events.any { it.startsWith("onRemoveFrom") && it.endsWith("activity_main LIFECYCLE_OWNER_DESTROYED") } }
    }

    @Test
    fun bridgeLooksLayoutsUpThroughTheGeneratedRegistries() {
        assertEquals(R.layout.activity_main, "activity_main".requireLayoutId())
        assertEquals("item_row", R.layout.item_row.toLayoutName())
        assertNotNull(R.layout.merge_badges.toLayoutCreatorFactory())
        assertNull("missing".toLayoutId())
        assertNull(0x7f7f0001.toLayoutCreatorFactory())
        assertThrows(IllegalArgumentException::class.java) { "missing".requireLayoutId() }

        // An id with no generated name can be given one at run time.
        0x7f7f0002.mapToLayoutName("added_at_run_time")
        assertEquals("added_at_run_time", 0x7f7f0002.toLayoutName())
        // The generated name was there first.
        R.layout.item_row.mapToLayoutName("renamed_row")
        // The mapping above is ignored, so toLayoutName still returns the generated name.
        assertEquals("item_row", R.layout.item_row.toLayoutName())
    }

    @Test
    fun transformedHelpersReachTheHiddenApi() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A creator straight from the factory, bypassing the caches.
        val creator = R.layout.activity_main.toLayoutCreatorFactory()!!.create(null)

        // Attributes through XmlBlock, onFinishInflate through reflection, theme ids through getThemeResId.
        creator.tryCreateView(activity)

        assertEquals(R.style.AppTheme, creator.rootViewCreator.getThemeId())
        // children!! throws if the root creator has no children, which would fail the test.
        val darkPanel = creator.rootViewCreator.children!!.first { it.view?.id == R.id.dark_panel }
        assertEquals(R.style.DarkOverlay, darkPanel.children!!.single().getThemeId())
    }

    /**
     * Class, id, text and layout size of a view, then its children in order.
     */
    private fun tree(view: View): String {
        // The clock's minute may have moved on between the two inflates.
        val text = (view as? TextView)?.takeUnless { it is ClockView }?.text
        // Recurses depth-first; a view that isn't a ViewGroup gets null, which prints as an empty
        // string.
        val children = (view as? ViewGroup)?.let { group -> (0 until group.childCount).map { tree(group.getChildAt(it)) } }
        // For example, a TextView with id 5, text Hi, width MATCH_PARENT and height WRAP_CONTENT
        // yields TextView#5 "Hi" -1x-2 followed by a space; a view that isn't a TextView shows
        // "null" as its text.
        return "${view.javaClass.simpleName}#${view.id} \"$text\" ${view.layoutParams.width}x${view.layoutParams.height} ${children ?: ""}"
    }

    /**
     * Copying under the list's own lock means no check iterates the list while the monitor appends
     * to it.
     */
    private fun events() = synchronized(ExampleMonitor.events) { ExampleMonitor.events.toList() }

    /**
     * Counts only exact matches, so times = 2 needs two identical event strings.
     */
    private fun awaitEvent(event: String, times: Int = 1) = awaitEvents { events -> events.count { it == event } >= times }

    /**
     * Waits until the monitor's events pass [check], running the main looper meanwhile.
     */
    private fun awaitEvents(check: (List<String>) -> Boolean) {
        // A 20-second wall-clock limit, not main-looper time.
        val deadline = System.currentTimeMillis() + 20_000
        while (!check(events())) {
            // This check is the standard library's, not the parameter; past the deadline it throws
            // IllegalStateException with the current events.
            check(System.currentTimeMillis() < deadline) { "Not seen in ${events()}" }
            // Running pending main-thread work lets steps that wait for the main thread go on
            // while we poll.
            ShadowLooper.idleMainLooper()
            // Sleeping briefly between polls avoids a busy loop while the preloads are still
            // running.
            Thread.sleep(10)
        }
    }
}
