/*
 * Robolectric tests of the preload-spec and config builders and of ViewSizeCounter. They pin down
 * which arguments are rejected and with which exception, what defaults a build fills in, and how a
 * waiting consumer is released by completion or failure.
 */
package com.bytedance.ultimate.inflater

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import com.bytedance.ultimate.inflater.counter.ViewSizeCounter
import com.bytedance.ultimate.inflater.exception.LayoutCreatorInvalidationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BuilderRulesTest {

    @Test
    fun preloadSpecBuilderChecks() {
        // ORIENTATION_UNDEFINED is stored as portrait, while an orientation never set stays null,
        // as checked at the end of this test.
        assertEquals(Configuration.ORIENTATION_PORTRAIT,
            PreloadSpec.Builder().orientation(Configuration.ORIENTATION_UNDEFINED).build().orientation)
        assertThrows(IllegalArgumentException::class.java) { PreloadSpec.Builder().orientation(7) }
        val builder = PreloadSpec.Builder().appCompatViewInflaterClass("androidx")
        // A second call on the same builder is refused, and the first value survives into the
        // built spec.
        assertThrows(IllegalStateException::class.java) { builder.appCompatViewInflaterClass("x") }
        val spec = builder.build()
        assertEquals("androidx", spec.appCompatViewInflaterClass)
        assertNull(spec.orientation)
    }

    @Test
    fun configBuilderChecks() {
        val app = RuntimeEnvironment.getApplication()
        assertThrows(IllegalStateException::class.java) {
            UltimateInflaterConfig.Builder(app).creatingCacheKeepAliveTime(-1, TimeUnit.SECONDS)
        }
        assertThrows(IllegalStateException::class.java) {
            UltimateInflaterConfig.Builder(app).readyCacheKeepAliveTime(-1, TimeUnit.SECONDS)
        }
        assertThrows(IllegalStateException::class.java) {
            // A context whose getApplicationContext returns null is accepted by the builder but
            // fails at build.
            UltimateInflaterConfig.Builder(object : ContextWrapper(app) {
                override fun getApplicationContext(): Context? = null
            }).build()
        }
        val config = UltimateInflaterConfig.Builder(app).readyCacheKeepAliveTime(2, TimeUnit.MINUTES).build()
        // The creating keep-alive defaults to 60000 ms, and 2 minutes given for the ready cache is
        // stored as 120000 ms.
        assertEquals(listOf(60000L, 120000L), listOf(config.creatingCacheKeepAliveTime, config.readyCacheKeepAliveTime))
        // Two builds that set no executor share the same default instance.
        assertSame(config.executor, UltimateInflaterConfig.Builder(app).build().executor)
        // More preloads at once than the default pool has threads wait for one instead of being refused.
        val release = CountDownLatch(1)
        val done = CountDownLatch(Runtime.getRuntime().availableProcessors() + 1)
        repeat(done.count.toInt()) { config.executor.execute { release.await(); done.countDown() } }
        release.countDown()
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun viewSizeCounterWaitsForBuildAndStopsOnFailure() {
        val counter = ViewSizeCounter(2)
        // Two increments come 20 ms apart, so the wait returns only after the second one.
        thread { repeat(2) { Thread.sleep(20); counter.increment() } }
        counter.waitToFinish()
        assertTrue(counter.isFinished())
        val failing = ViewSizeCounter(1)
        val failure = RuntimeException("build failed")
        thread { Thread.sleep(20); failing.invalidate(failure) }
        // The failure passed to invalidate comes back as the cause of the exception that
        // waitToFinish throws.
        assertSame(failure, assertThrows(LayoutCreatorInvalidationException::class.java) { failing.waitToFinish() }.cause)
    }
}
