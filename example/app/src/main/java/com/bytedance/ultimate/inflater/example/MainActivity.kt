package com.bytedance.ultimate.inflater.example

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.os.Bundle
import android.view.ViewGroup
import com.bytedance.ultimate.inflater.UltimateInflater

/**
 * An Activity with the support lifecycle: it relays the main-thread views of the preloaded main
 * layout, attaches itself to it, then shows it.
 */
class MainActivity : Activity(), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Views of the app made through the Activity's factory: the "default" layout-inflater factory.
        layoutInflater.factory2 = ExampleLayoutInflaterFactory()
        UltimateInflater.relay(R.layout.activity_main)
        UltimateInflater.attachActivity(this, R.layout.activity_main)
        val content = findViewById<ViewGroup>(android.R.id.content)
        UltimateInflater.inflate(this, R.layout.activity_main, content, true)
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }
}
