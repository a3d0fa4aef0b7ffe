/*
 * Pairs a layout name with its resource qualifier variants and lazily derives one layout file path
 * per variant.
 */
package com.bytedance.ultimate.inflater.plugin.internal.config

data class LayoutConfig(
    val name: String,
    val variants: Set<String>
) {
    // Layout resource paths for each variant, e.g. "res/layout-land/main.xml".
    val supportLayouts by lazy {
        variants.map { variant ->
            buildString {
                append("res/layout")
                // An empty variant maps to the unqualified folder, such as res/layout/main.xml.
                if (variant.isNotEmpty()) {
                    append("-" + variant)
                }
                append("/" + name + ".xml")
            }
        }.toSet()
    }
}
