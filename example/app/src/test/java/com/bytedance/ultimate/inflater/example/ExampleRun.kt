package com.bytedance.ultimate.inflater.example

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.ultimate.inflater.UltimateInflater
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The README's example command: starts the sample app under Robolectric and prints the view trees
 * it inflated; the monitor prints its events as they come. Not one of the tests (its name matches
 * no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val deadline = System.currentTimeMillis() + 20_000
        while (ExampleMonitor.events.count { it.startsWith("onPreloadSuccess") } < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val badges = UltimateInflater.inflate(activity, R.layout.merge_badges, FrameLayout(activity), true)
        ShadowLooper.idleMainLooper()

        println("== activity_main, as MainActivity shows it")
        print(activity.requireViewById(R.id.root), "")
        println("== merge_badges, merged into a FrameLayout")
        print(badges, "")
    }

    private fun print(view: View, indent: String) {
        val id = if (view.id == View.NO_ID) "" else " @" + view.resources.getResourceEntryName(view.id)
        val text = (view as? TextView)?.let { " \"${it.text}\"" } ?: ""
        println("$indent${view.javaClass.name}$id ${view.width}x${view.height}$text")
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { print(group.getChildAt(it), "$indent  ") } }
    }
}
