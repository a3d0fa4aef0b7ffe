/*
 * Holds the single configured class name for AppCompat view inflation.
 */
package com.bytedance.ultimate.inflater.plugin.internal.config

data class ExtensionConfig(
    val appCompatViewInflateClass: String
)
