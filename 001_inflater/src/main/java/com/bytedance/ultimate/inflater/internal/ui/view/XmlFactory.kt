package com.bytedance.ultimate.inflater.internal.ui.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bytedance.ultimate.inflater.UltimateInflater

/**
 * Inflates an included layout through [UltimateInflater], so its generated factory is used.
 */
object XmlFactory {

    fun inflate(context: Context, layoutId: Int, parent: ViewGroup?, attached: Boolean): View =
        UltimateInflater.inflate(context, layoutId, parent, attached)
}
