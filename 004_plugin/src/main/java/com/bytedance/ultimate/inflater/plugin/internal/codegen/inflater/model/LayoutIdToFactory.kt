/*
 * Pairs a layout id and its hex text with a factory class name.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

data class LayoutIdToFactory(
    val layoutId: Int,
    val layoutIdHex: String,
    val factoryClassName: String
) {
    companion object {
        /**
         * Placeholder entry with id -1 and the literal text null as its class name.
         */
        val NONE = LayoutIdToFactory(-1, "", "null")
    }
}
