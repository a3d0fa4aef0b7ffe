/*
 * Checks the binary resource parsers against aapt's output. Names and ids in the table must match
 * R.java, the main layout's elements and typed attributes must come out as expected, cast and
 * unCast must round-trip a start-element chunk, and corrupt bytes must be refused with a message
 * naming the fault. chunkOffset finds a chunk by walking the headers of the compiled main layout.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import com.bytedance.ultimate.inflater.plugin.arsc.Aapt.hex
import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlType.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ArscTest {
    private val main = Aapt.entries.getValue("res/layout/main.xml")

    /** Offset of the first chunk of this type after the tree header. */
    private fun chunkOffset(type: ResXmlType): Int {
        // Starts past the 8-byte tree header (type, header size, total size) and jumps by each
        // chunk's size field at offset+4; a type that never occurs runs off the end and throws.
        var offset = 8
        while (main.toList().subList(offset, offset + 2).toInt() != type.value) {
            offset += main.toList().subList(offset + 4, offset + 8).toInt()
        }
        return offset
    }

    @Test
    fun resTableNamesAndIdsAgreeWithR() {
        val table = ResTable(Aapt.entries.getValue("resources.arsc"))
        // The exact key set, so a resource added to the test files must be listed here.
        assertEquals(setOf("layout/main", "layout/part", "layout/plain", "style/AppTheme", "id/root", "id/inc"), Aapt.ids.keys)
        Aapt.ids.forEach { (key, id) ->
            val (type, name) = key.split("/")
            // The key is passed as the message so a failure names the resource.
            assertEquals(key, id, table.getResourceId(type, name))
            assertEquals(key, name, table.getResourceName(type, id))
        }
    }

    @Test
    fun resXmlTreeGivesElementsAndTypedAttributes() {
        val root = Aapt.tree("res/layout/main.xml").rootNode
        assertEquals("LinearLayout", root.name)
        // Integers and floats keep their type, while references are compared as hex strings from
        // Aapt.hex.
        val attributes = mapOf(
            "id" to hex("id/root"), "layout_width" to -1, "layout_height" to 10f, "orientation" to 1,
            "theme" to hex("style/AppTheme")
        )
        assertEquals(attributes, root.attributes)
        val height = root.start.attributeList.single { it.name.value == "layout_height" }.resValue.data
        assertEquals(Dimension.COMPLEX_UNIT_DIP, (height as DimensionResValueData).dimension)
        // Destructuring needs at least two children under the root.
        val (text, include) = root.children!!
        assertEquals("TextView" to "include", text.name to include.name)
        // A UTF-16 pool: a length past 127 units takes two units, and characters take both bytes.
        val textAttributes = mapOf(
            "text" to "Hello, 世界! This text runs past 127 UTF-16 units, so the string pool writes its length in two units, and its two Chinese characters need both bytes.",
            "textColor" to "0xff00ff00", "visibility" to 2, "enabled" to 0,
            "style" to hex("style/AppTheme")
        )
        // textColor comes back as a hex string, while visibility and enabled come back as plain
        // ints.
        assertEquals(textAttributes, text.attributes)
        assertEquals(mapOf("id" to hex("id/inc"), "layout" to hex("layout/part")), include.attributes)
        assertEquals("FrameLayout", Aapt.tree("res/layout-land/main.xml").rootNode.name)
        val merge = Aapt.tree("res/layout/part.xml").rootNode
        assertEquals("merge" to "view", merge.name to merge.children!!.single().name)
        val application = Aapt.tree("AndroidManifest.xml").rootNode.children!!.single()
        assertEquals(hex("style/AppTheme"), application.attributes["theme"])
    }

    @Test
    fun castReadsInPlaceAndUnCastWritesItBack() {
        // After moving the index to the chunk, cast reads the element without moving currentIndex,
        // as the next assertion checks.
        val offset = chunkOffset(RES_XML_START_ELEMENT_TYPE)
        val byteList = ByteList(main.toList()).also { it += offset }
        val element = byteList.cast<ResXmlTreeStartElement>()
        assertEquals(offset, byteList.currentIndex)
        assertEquals(5, element.attributeList.size)
        // With an interceptor that never intercepts, unCast must reproduce the chunk byte for
        // byte, up to the size in its header.
        val chunk = main.toList().subList(offset, offset + element.node.header.size)
        assertEquals(chunk, element.unCast(UnInterceptUnCastInterceptor()))
        // The interceptor answers first.
        val sizeInterceptor = object : UnCastInterceptor {
            override fun intercept(field: java.lang.reflect.Field, value: Any) =
                if (field.name == "size") 1.toByteList(4) else null
        }
        // The tree header written back: type 3 and header size 8 as two little-endian shorts, then
        // the size field the interceptor gave as 1.
        assertEquals(listOf<Byte>(3, 0, 8, 0, 1, 0, 0, 0), unCast(cast<ResXmlTreeHeader>(ByteList(main.toList())), sizeInterceptor))
        // Casters built on DefaultFieldCaster never write back.
        val resTablePackage = ResTable(Aapt.entries.getValue("resources.arsc")).resTablePackages.single()
        assertThrows(UnsupportedOperationException::class.java) {
            resTablePackage.unCast(UnInterceptUnCastInterceptor())
        }
    }

    @Test
    fun brokenInputIsRefused() {
        // Only the start of the IllegalStateException's message is compared, and the full message
        // is shown if it differs.
        fun refused(expected: String, data: ByteArray) {
            val message = assertThrows(IllegalStateException::class.java) { data.toResXmlTree() }.message!!
            assertTrue(message, message.startsWith(expected))
        }
        // Copies the layout and overwrites one byte, so each case breaks a single field.
        fun patched(offset: Int, value: Int) = main.copyOf().also { it[offset] = value.toByte() }
        // Dropping the last four bytes leaves the header claiming more bytes than exist.
        refused("header size", main.copyOf(main.size - 4))
        // The chunk-type field of the resource map gets a value the parser does not know.
        refused("Unknown ResXmlType", patched(chunkOffset(RES_XML_RESOURCE_MAP_TYPE), 0x99))
        // The dataType of the first attribute: node 16 bytes, attrExt 20, then 15 into the attribute.
        refused("Invalid ResValueType", patched(chunkOffset(RES_XML_START_ELEMENT_TYPE) + 51, 0x09))
        // An end namespace made CDATA is dropped, which leaves an odd node count.
        refused("Invalid size", patched(chunkOffset(RES_XML_END_NAMESPACE_TYPE), 0x04))
    }
}
