/*
 * Checks, under Robolectric, that the compat owner factory wraps an Activity whose lifecycle comes
 * from the android.arch runtime and relays that Activity's destroy to its observers, and that it
 * gives null for a plain Activity. The nested Activity feeds its registry by reflection, so the
 * owner sees a real lifecycle although the test never compiles against LifecycleRegistry.
 */
package com.bytedance.ultimate.inflater.compat.lifecycle

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import com.bytedance.ultimate.inflater.compat.lifecycle.impl.CompatLifecycleOwnerFactoryStaticBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportLifecycleOwnerTest {

    /**
     * Its Lifecycle is the android.arch runtime's LifecycleRegistry, which lies in an AAR and is on
     * the test run's class path only, so it is reached by name.
     */
    class LifecycleActivity : Activity(), LifecycleOwner {
        private val registry = Class.forName("android.arch.lifecycle.LifecycleRegistry")
            .getConstructor(LifecycleOwner::class.java).newInstance(this) as Lifecycle

        override fun getLifecycle(): Lifecycle = registry

        /**
         * Only ON_RESUME and ON_DESTROY reach the registry, so after pause and stop it still
         * reports RESUMED until destroy moves it to DESTROYED.
         */
        private fun handle(event: Lifecycle.Event) {
            registry.javaClass.getMethod("handleLifecycleEvent", Lifecycle.Event::class.java).invoke(registry, event)
        }

        override fun onResume() {
            super.onResume()
            handle(Lifecycle.Event.ON_RESUME)
        }

        override fun onDestroy() {
            // Sent before super.onDestroy, so observers hear the destroy before the Activity runs
            // its own.
            handle(Lifecycle.Event.ON_DESTROY)
            super.onDestroy()
        }
    }

    @Test
    fun observerHearsDestroyOfSupportLifecycleOwner() {
        // setup() runs create, start and resume and makes the Activity visible, so the registry is
        // already RESUMED before any observer is added.
        val controller = Robolectric.buildActivity(LifecycleActivity::class.java).setup()
        // The !! fails the test at once if the factory does not accept this Activity.
        val owner = CompatLifecycleOwnerFactoryStaticBuilder.getInstance().factory.create(controller.get())!!
        val destroyed = mutableListOf<CompatLifecycleOwner>()
        // An observer that removes itself while it is told must not keep the next one from hearing it.
        owner.addObserver(object : CompatLifecycleObserver {
            override fun onDestroy(owner: CompatLifecycleOwner) = owner.removeObserver(this)
        })
        owner.addObserver(object : CompatLifecycleObserver {
            override fun onDestroy(owner: CompatLifecycleOwner) {
                destroyed += owner
            }
        })

        controller.pause().stop().destroy()

        // Exactly one entry: the second observer heard the destroy once, although the first
        // removed itself during the same dispatch.
        assertEquals(1, destroyed.size)
        assertSame(owner, destroyed[0])
        assertSame(controller.get(), owner.activity)
        assertEquals("support-lifecycle", owner.type)
    }

    @Test
    fun activityWithoutSupportLifecycleGetsNoOwner() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A plain Activity is no LifecycleOwner, and the factory must answer null for it rather
        // than an owner.
        assertNull(CompatLifecycleOwnerFactoryStaticBuilder.getInstance().factory.create(activity))
    }
}
