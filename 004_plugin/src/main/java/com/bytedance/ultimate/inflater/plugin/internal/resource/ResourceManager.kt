/*
 * Reads the first .ap_ archive found in a resource-processing output directory and keeps
 * process-wide state from it: the parsed resource table, the raw bytes of every entry under
 * res/layout, and the application theme id from the manifest. parseResources must run first, since
 * the id and name lookups go through the resTable getter and the layout queries see only entries
 * collected by that call. Layout XML trees are parsed only when requested and are then cached by
 * full entry name. release drops the table and both maps but leaves applicationThemeId unchanged.
 */
package com.bytedance.ultimate.inflater.plugin.internal.resource

import com.bytedance.ultimate.inflater.plugin.arsc.ResTable
import com.bytedance.ultimate.inflater.plugin.arsc.single.SingleNodeResXmlTree
import com.bytedance.ultimate.inflater.plugin.arsc.toResXmlTree
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutNameInfo
import com.bytedance.ultimate.inflater.plugin.internal.config.ConfigManager
import com.bytedance.ultimate.inflater.plugin.internal.hexToInt
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipFile

object ResourceManager {
    private var _resTable: ResTable? = null
    /**
     * Throws IllegalArgumentException when read before parseResources has loaded resources.arsc,
     * or after release.
     */
    private val resTable: ResTable
        get() = _resTable ?: throw IllegalArgumentException("ResTable is null")

    /**
     * Stays 0 when the manifest has no application child under its root, or when its theme
     * attribute is not a String.
     */
    var applicationThemeId = 0
        private set

    private val layoutFullNameToData = mutableMapOf<String, ByteArray>()
    /**
     * Concurrent map, so callers on several threads can fill and share parsed trees.
     */
    private val layoutFullNameToSingleNodeResXmlTree = ConcurrentHashMap<String, SingleNodeResXmlTree>()

    /**
     * Parse Android Resources.
     */
    fun parseResources(processResourcesDir: File) {
        // listFiles returns null for a missing directory, and that case also ends in the
        // IllegalStateException below.
        val apFile = processResourcesDir.listFiles { file: File ->
            file.isFile && file.name.endsWith(".ap_")
        }?.firstOrNull() ?: throw IllegalStateException(
            "Cannot find the .ap_ file in ${processResourcesDir.absoluteFile}"
        )

        ZipFile(apFile).use { zipFile ->
            for (zipEntry in zipFile.entries()) {
                if (zipEntry.name == "resources.arsc") {
                    this._resTable = ResTable(zipFile.getInputStream(zipEntry).use {
                        it.readBytes()
                    })
                } else if (zipEntry.name.startsWith("res/layout")) {
                    // Keys are full entry names, so res/layout/main.xml and
                    // res/layout-land/main.xml are stored as separate entries.
                    layoutFullNameToData[zipEntry.name] = zipFile.getInputStream(zipEntry).use {
                        it.readBytes()
                    }
                } else if (zipEntry.name == "AndroidManifest.xml") {
                    val manifestData = zipFile.getInputStream(zipEntry).use {
                        it.readBytes()
                    }
                    val tree = manifestData.toResXmlTree()
                    // Only direct children of the root are searched, and the first application
                    // element found is used.
                    tree.rootNode.children?.find { node ->
                        node.name == "application"
                    }?.let { node ->
                        node.attributes?.get("theme")?.let { theme ->
                            if (theme is String) {
                                applicationThemeId = theme.hexToInt()
                            }
                        }
                    }
                }
            }
        }
    }

    fun getLayoutName(layoutId: Int) = resTable.getLayoutName(layoutId)

    fun getLayoutId(layoutName: String) = resTable.getLayoutId(layoutName)

    /**
     * For example, "main" matches both res/layout/main.xml and res/layout-land/main.xml. Each
     * match is parsed into a LayoutNameInfo and kept only if ConfigManager's variant filter
     * accepts it.
     */
    fun getAllLayoutInfo(layoutSimpleName: String) = layoutFullNameToData.keys.filter {
        it.endsWith("/$layoutSimpleName.xml")
    }.map { fullLayoutName ->
        LayoutNameInfo.parse(fullLayoutName)
    }.filter(ConfigManager.getLayoutVariantFilter())

    fun getSingleNodeResXmlTree(fullLayoutName: String): SingleNodeResXmlTree {
        // On a cache miss, the stored bytes are parsed and the result is cached. A name that
        // parseResources never collected throws IllegalStateException.
        return layoutFullNameToSingleNodeResXmlTree[fullLayoutName]
            ?: layoutFullNameToData[fullLayoutName]?.toResXmlTree()?.asSingleNodeResXmlTree(
                fullLayoutName
            )?.also {
                layoutFullNameToSingleNodeResXmlTree[fullLayoutName] = it
            } ?: throw IllegalStateException("Cannot find layout with name : $fullLayoutName")
    }

    /**
     * After this, the lookups throw until parseResources runs again.
     */
    fun release() {
        _resTable = null
        layoutFullNameToData.clear()
        layoutFullNameToSingleNodeResXmlTree.clear()
    }
}
