/*
 * Parses a layout resource path such as res/layout-land-v21/main.xml into its file name, folder
 * qualifier, landscape flag and API level, and throws for paths not matching the layout folder
 * pattern.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

import java.util.regex.Pattern

data class LayoutNameInfo(
    val layoutFullName: String,
    val layoutSimpleName: String,
    val layoutVariant: String,
    val layoutSimpleVariant: String,
    val isLand: Boolean,
    val isDefault: Boolean,
    val version: Int
) {
    companion object {
        private val LAYOUT_PATTERN = Pattern.compile("res/layout(-land)?(-v[0-9]{1,2})?/[0-9a-z_]*.xml")

        fun parse(layoutFullName: String): LayoutNameInfo {
            if (!LAYOUT_PATTERN.matcher(layoutFullName).find()) {
                throw IllegalStateException("Invalid layout : $layoutFullName")
            }
            // For res/layout-land-v21/main.xml the segments are res, layout-land-v21 and main.xml,
            // so the simple name is main.
            val splitList = layoutFullName.split("/")
            val layoutSimpleName = splitList[2].removeSuffix(".xml")
            val layoutVariant = splitList[1]

            // Keeps the text after the first dash, such as land-v21; a plain layout folder has
            // none and becomes default.
            val index = layoutVariant.indexOf("-")
            val layoutSimpleVariant = if (index != -1) {
                layoutVariant.substring(index + 1)
            } else {
                "default"
            }

            val isLand = layoutSimpleVariant.startsWith("land")
            // Only the unqualified layout folder counts as default; layout-v21 gives v21.
            val isDefault = !isLand && layoutSimpleVariant == "default"

            val indexV = layoutVariant.indexOf("-v")
            // Reads the digits after -v, so layout-land-v21 yields 21; -1 means no version
            // qualifier.
            val version = if (indexV != -1) {
                layoutVariant.substring(indexV + 2).toInt()
            } else {
                -1
            }

            return LayoutNameInfo(
                layoutFullName = layoutFullName,
                layoutSimpleName = layoutSimpleName,
                layoutVariant = layoutVariant,
                layoutSimpleVariant = layoutSimpleVariant,
                isLand = isLand,
                isDefault = isDefault,
                version = version
            )
        }
    }
}
