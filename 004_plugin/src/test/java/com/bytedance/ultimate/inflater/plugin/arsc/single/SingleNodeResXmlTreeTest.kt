/*
 * Checks that SingleNodeResXmlTree splits each compiled XML file into nodes that each hold one
 * element as a complete binary tree of its own. The first test re-parses every node's bytes,
 * compares name and attributes with the source element and walks the child structure in step, then
 * has aapt dump each node from a zip. The second test checks that a string at pool index 0 keeps
 * that index in ResStringPoolIndexMap.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.Aapt
import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlTreeNodeElement
import com.bytedance.ultimate.inflater.plugin.arsc.toResXmlTree
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class SingleNodeResXmlTreeTest {
    private fun parse(name: String) = SingleNodeResXmlTree.parse(Aapt.tree(name), name)

    @Test
    fun everyElementIsWrittenAsAValidOneElementTree() {
        val nodes = mutableListOf<SingleNodeResXmlTree>()
        // Recurses in pre-order, so nodes gets each file's elements parent before children.
        fun check(node: SingleNodeResXmlTree, element: ResXmlTreeNodeElement) {
            // The re-parsed root has no children, since a node's data holds only its own element.
            val back = node.data.toResXmlTree().rootNode
            assertEquals(element.name, back.name)
            assertEquals(element.attributes, back.attributes)
            assertNull(back.children)
            nodes += node
            // Null on both sides passes for leaves; a count mismatch fails before the zip below.
            assertEquals(element.children?.size, node.children?.size)
            node.children?.zip(element.children!!)?.forEach { (child, childElement) -> check(child, childElement) }
        }
        // Covers every XML entry, the manifest and the land layout included, but not plain.xml.
        for (name in Aapt.entries.keys.filter { it.endsWith(".xml") && !it.endsWith("plain.xml") }) {
            check(parse(name), Aapt.tree(name).rootNode)
        }
        // The total number of elements over the files checked, so changing the test layouts
        // changes it.
        assertEquals(8, nodes.size)
        // aapt reads each one back with the same parser Android uses.
        val zip = File(Aapt.dir, "single.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            nodes.forEachIndexed { index, node ->
                out.putNextEntry(ZipEntry("$index.xml"))
                out.write(node.data.toByteArray())
            }
        }
        nodes.forEachIndexed { index, node ->
            val dump = Aapt.run("dump", "xmltree", zip.path, "$index.xml")
            // Each dump must show an element line for the node's view name followed by a space.
            assertTrue(dump, dump.contains("E: ${node.viewName} "))
        }
    }

    @Test
    fun namespaceAtStringIndexZeroIsKept() {
        // With no attribute that has a resource id, aapt puts the namespace prefix first in the pool.
        val tree = Aapt.tree("res/layout/plain.xml")
        val namespace = tree.namespaces.single().start.ext
        val map = ResStringPoolIndexMap(tree.rootNode, tree.namespaces)
        // The prefix sits at index 0 in the source pool and the map keeps it at 0, with the uri
        // after it at 1, so index 0 is not treated as missing.
        assertEquals(listOf(0, 0, 1), listOf(namespace.prefix.index, map[namespace.prefix], map[namespace.uri]))
    }
}
