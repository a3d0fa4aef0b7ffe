/*
 * Pairs a layout name with its integer resource id and hex text, while NONE marks absence with id
 * -1.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

internal data class LayoutNameToId(
    val layoutName: String,
    val layoutId: Int,
    val layoutIdHex: String
) {
    companion object {
        val NONE = LayoutNameToId("null", -1,"")
    }
}
