package com.bytedance.ultimate.inflater.example

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shows the time; its Handler needs a Looper, so it is made on the main thread (view-config
 * main_thread).
 */
class ClockView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private val handler = Handler()

    init {
        text = java.text.SimpleDateFormat("HH:mm").format(java.util.Date())
    }
}

/**
 * Shows the title of its Activity, so it needs an Activity context (view-config activity_context).
 */
class ActivityTitleView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        var base = context
        while (base !is Activity) {
            base = (base as? ContextWrapper)?.baseContext ?: throw IllegalStateException("$context is no Activity context.")
        }
        text = base.title
    }
}

/**
 * Counts the views inflated into it and adds a line saying how many; it runs a Handler too, so it is
 * made on the main thread (view-config main_thread), after the preload.
 */
class ChildCountLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val handler = Handler()

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(TextView(context).apply { text = "$childCount views" })
    }
}

/** Made by the app's named layout-inflater factory. */
class BadgeView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)

/** Made by the Activity's own factory (the "default" layout-inflater factory). */
class HintView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)

/**
 * Makes the app's [BadgeView] and [HintView], and tags them with its name.
 */
class ExampleLayoutInflaterFactory : LayoutInflater.Factory2 {

    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        val view = when (name) {
            BadgeView::class.java.name -> BadgeView(context, attrs)
            HintView::class.java.name -> HintView(context, attrs)
            else -> return null
        }
        return view.apply { tag = ExampleLayoutInflaterFactory::class.java.simpleName }
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
        onCreateView(null, name, context, attrs)
}
