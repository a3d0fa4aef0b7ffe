package com.bytedance.ultimate.inflater.example

import android.app.Application
import android.content.res.Configuration
import com.bytedance.ultimate.inflater.PreloadSpec
import com.bytedance.ultimate.inflater.UltimateInflater
import com.bytedance.ultimate.inflater.UltimateInflaterConfig
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Starts the inflater with a monitor that logs every event, and preloads the layouts off the main
 * thread: the main layout, the landscape row and the merge layout. They run one after another on
 * one thread of the app's, so the monitor's events come in a fixed order.
 */
class ExampleApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        UltimateInflater.init(UltimateInflaterConfig.Builder(this).executor(executor).monitor(ExampleMonitor).build())
        UltimateInflater.preload(R.layout.activity_main)
        UltimateInflater.preload(
            R.layout.item_row,
            PreloadSpec.Builder().orientation(Configuration.ORIENTATION_LANDSCAPE).build()
        )
        UltimateInflater.preload(R.layout.merge_badges)
    }

    companion object {
        val executor: Executor = Executors.newSingleThreadExecutor()
    }
}
