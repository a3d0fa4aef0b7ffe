/*
 * Carries an optional orientation and an optional inflater class name as a
 * LayoutCreator.Factory.CreationSpec. Its Builder checks each value when it is set, and build()
 * copies whatever is held at that moment into a new spec.
 */
package com.bytedance.ultimate.inflater

import android.content.res.Configuration
import com.bytedance.ultimate.inflater.ui.LayoutCreator

class PreloadSpec(
        override val orientation: Int?,
        override val appCompatViewInflaterClass: String?
) : LayoutCreator.Factory.CreationSpec {

    class Builder {

        private var orientation: Int? = null
        private var appCompatViewInflaterClass: String? = null

        @Suppress("unused")
        fun orientation(orientation: Int): Builder {
            when (orientation) {
                // An undefined orientation is stored as portrait, so a built spec holds only null,
                // portrait or landscape.
                Configuration.ORIENTATION_UNDEFINED -> this.orientation = Configuration.ORIENTATION_PORTRAIT
                Configuration.ORIENTATION_PORTRAIT,
                Configuration.ORIENTATION_LANDSCAPE -> this.orientation = orientation
                else -> throw IllegalArgumentException("Invalid orientation $orientation, " +
                        "orientation must be ORIENTATION_UNDEFINED, ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.")
            }
            return this
        }

        fun appCompatViewInflaterClass(appCompatViewInflaterClass: String): Builder {
            // Only the six listed names are accepted. Any other string throws before the field
            // changes, so a valid value set earlier is kept.
            when (appCompatViewInflaterClass) {
                "automatic", "widget", "androidx",
                "androidx-material", "support", "support-material" -> {
                    this.appCompatViewInflaterClass = appCompatViewInflaterClass
                }
                else -> throw IllegalStateException("Invalid appCompatViewInflaterClass $appCompatViewInflaterClass, " +
                        "appCompatViewInflaterClass must be automatic, widget, androidx, androidx-material, support or support-material.")
            }
            return this
        }

        /**
         * A value whose setter was never called stays null. Each call makes a new spec from the
         * current values.
         */
        fun build(): PreloadSpec {
            return PreloadSpec(orientation, appCompatViewInflaterClass)
        }
    }
}
