package com.bytedance.ultimate.inflater.internal.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Root of a `<merge>` layout: it makes no view of its own, its children are added to the
 * container by the layout creator.
 */
class MergeViewCreator : AbsCachedViewCreator() {

    override fun createView(context: Context, attributeSet: AttributeSet): View =
        throw UnsupportedOperationException("<merge /> makes no view of its own.")
}
