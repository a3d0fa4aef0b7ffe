/*
 * Pairs a view class name with the class name of its factory.
 */
package com.bytedance.ultimate.inflater.plugin.internal.config

data class LayoutInflaterFactoryConfig(
    val viewClassName: String,
    val factoryClassName: String
) {
    companion object {
        const val DEFAULT_FACTORY = "default"
    }
}
