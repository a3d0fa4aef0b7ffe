/*
 * Builds a named view through LayoutInflater factory hooks, throwing IllegalStateException instead
 * of returning null when nothing produces one. One overload asks the context's inflater factories
 * and then its activity; the other calls one given factory.
 */
package com.bytedance.ultimate.inflater.internal.util

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.bytedance.ultimate.inflater.internal.activity

object LayoutInflaterFactoryUtils {

    @JvmStatic
    fun createView(viewName: String, context: Context, attributeSet: AttributeSet): View {
        // The activity is required first, so a non-activity context fails even when a factory
        // could have built the view.
        val act = context.activity() ?: throw IllegalStateException("context must be an Activity.")
        val layoutInflater = LayoutInflater.from(context)
        val factory = layoutInflater.factory
        val factory2 = layoutInflater.factory2
        // Only the first non-null factory is tried: if factory2 is set but returns null, factory
        // is skipped and the activity is asked next.
        when {
            factory2 != null -> {
                factory2.onCreateView(null, viewName, context, attributeSet)?.let {
                    return@createView it
                }
            }
            factory != null -> {
                factory.onCreateView(viewName, context, attributeSet)?.let {
                    return@createView it
                }
            }
        }
        // Fall back to the activity when the inflater factories produce nothing
        act.onCreateView(null, viewName, context, attributeSet)?.let {
            return@createView it
        }
        throw IllegalStateException("Cannot create view : $viewName")
    }

    @JvmStatic
    fun createView(factory: LayoutInflater.Factory, viewName: String, context: Context, attributeSet: AttributeSet): View {
        // Factory2 is called with a null parent view.
        val view: View? = when {
            factory is LayoutInflater.Factory2 -> {
                factory.onCreateView(null, viewName, context, attributeSet)
            }
            else -> {
                factory.onCreateView(viewName, context, attributeSet)
            }
        }
        if (view != null)
            return view
        throw IllegalStateException("Cannot create view : $viewName")
    }
}
