/*
 * Renumbers the string pool indexes that one XML element needs into a dense range starting at
 * zero. The constructor collects the non-negative refs from the element's start and end chunks. It
 * then adds the refs of any namespace that shares at least one index with the set gathered so far,
 * and assigns new positions in ascending order of original index. Negative indexes are never
 * mapped, so lookups pass them through unchanged and contains reports false for them.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.ResStringPoolRef
import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTreeNodeElement
import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTreeNodeNamespace
import com.bytedance.ultimate.inflater.plugin.arsc.getAllResStringPoolRefs

class ResStringPoolIndexMap(element: ResXmlTreeNodeElement, namespaces: List<ResXmlTreeNodeNamespace>) {

    private val stringPoolIndexMap = mutableMapOf<Int, Int>()

    val size get() = stringPoolIndexMap.size

    val originalIndexes get() = stringPoolIndexMap.keys.toList().sorted()

    /**
     * Throws for a non-negative index that no collected ref used.
     */
    operator fun get(originalIndex: Int): Int {
        if (originalIndex < 0) {
            return originalIndex
        }
        return stringPoolIndexMap[originalIndex]
            ?: throw IllegalStateException("Invalid index : $originalIndex.")
    }

    operator fun get(originRef: ResStringPoolRef): Int {
        return get(originRef.index)
    }

    fun contains(originalIndex: Int): Boolean {
        if (originalIndex < 0) {
            return false
        }
        return stringPoolIndexMap.containsKey(originalIndex)
    }

    fun contains(originalRef: ResStringPoolRef): Boolean {
        return contains(originalRef.index)
    }

    init {
        // 1. global ref
        val stringPoolRefs =
            listOfNotNull(element.start.getAllResStringPoolRefs(), element.end.getAllResStringPoolRefs())
                .flatten().filter { it.index >= 0 }
                .associateBy { it.index }
                .toMutableMap()
        // 2. handle namespace
        // 如果有命名空间下的全局字符串池引用，那么添加命名空间的字符串池引用
        for (namespace in namespaces) {
            val namespaceRefs = listOfNotNull(
                namespace.start.getAllResStringPoolRefs(),
                namespace.end.getAllResStringPoolRefs()
            ).flatten()
                .filter { it.index >= 0 }
            // The check runs against the growing map, so a namespace added earlier can pull in a
            // later one that overlaps only it.
            if (namespaceRefs.any { stringPoolRefs.containsKey(it.index) }) {
                stringPoolRefs.putAll(namespaceRefs.associateBy { it.index })
            }
        }
        // 3. sort ref list
        stringPoolRefs.values.sortedBy { it.index }
            .forEachIndexed { index, ref ->
                stringPoolIndexMap[ref.index] = index
            }
    }

}
