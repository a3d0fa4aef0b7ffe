/*
 * Models a start-element chunk in three parts: a node header, an attribute extension, and an
 * attribute list. The list's byte length comes from the extension, so the nested caster reads
 * attrExt before it slices bytes. Casting cuts the attribute bytes into fixed-size records.
 * Uncasting turns each attribute back into bytes and joins them in list order. The name and
 * attributes properties resolve string-pool values lazily, on first access.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import com.android.build.gradle.internal.utils.toImmutableMap
import com.google.common.collect.ImmutableMap
import java.lang.reflect.Field

data class ResXmlTreeStartElement(
    @unit_size_t_group
    val node: ResXmlTreeNode,

    @unit_size_t_group
    val attrExt: ResXmlTreeAttrExt,

    @FieldCast(AttributeListFieldCaster::class)
    val attributeList: List<ResXmlTreeAttribute>
) : IResXmlTreeNode {
    class AttributeListFieldCaster : AbsFieldCaster<List<ResXmlTreeAttribute>>() {
        private val attrExt: ResXmlTreeAttrExt by lazy {
            getFieldValue("attrExt")
        }

        /**
         * Computed once per caster instance. For example, attributeSize 20 and attributeCount 3
         * give 60 bytes.
         */
        private val attributeDataSize by lazy {
            attrExt.attributeSize * attrExt.attributeCount
        }

        override fun getFieldSize(field: Field, value: List<ResXmlTreeAttribute>): Int {
            return attributeDataSize
        }

        override fun cast(field: Field, byteList: ByteList): List<ResXmlTreeAttribute> {
            // With the numbers above, the first 60 bytes become three 20-byte slices, and each
            // slice is cast into one attribute.
            return byteList.subList(0, attributeDataSize)
                .chunked(attrExt.attributeSize)
                .map {
                    cast(ByteList(it), ResXmlTreeAttribute::class.java)
                }
        }

        override fun unCast(
            field: Field,
            value: List<ResXmlTreeAttribute>,
            interceptor: UnCastInterceptor
        ): List<Byte> {
            return value
                .map {
                    unCast(it, interceptor)
                }
                .flatten()
        }
    }

    val name: String by lazy {
        // Throws if the name reference has no resolved string.
        attrExt.name.value!!
    }

    /**
     * If two attributes share a name, associate keeps the later one. Any null name or data value
     * throws.
     */
    val attributes: ImmutableMap<String, Any> by lazy {
        attributeList
            .associate {
                it.name.value!! to it.resValue.data.value!!
            }.toImmutableMap()
    }
}
