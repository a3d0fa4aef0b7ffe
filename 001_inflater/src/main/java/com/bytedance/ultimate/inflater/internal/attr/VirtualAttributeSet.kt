/*
 * Declares a class typed as Android's AttributeSet, the interface through which view constructors
 * and obtainStyledAttributes read layout attributes, so an instance can be passed wherever such a
 * set is expected.
 */
package com.bytedance.ultimate.inflater.internal.attr

import android.util.AttributeSet

class VirtualAttributeSet : AttributeSet {
    override fun getAttributeCount(): Int = TODO()

    override fun getAttributeName(index: Int): String = TODO()

    override fun getAttributeValue(index: Int): String = TODO()

    /**
     * AttributeSet lookups come in two forms, by index within the set or by namespace plus
     * attribute name, and this class overrides both forms for each value type.
     */
    override fun getAttributeValue(namespace: String?, name: String?): String = TODO()

    override fun getPositionDescription(): String = TODO()

    override fun getAttributeNameResource(index: Int): Int = TODO()

    override fun getAttributeListValue(
        namespace: String?,
        attribute: String?,
        options: Array<String>?,
        defaultValue: Int
    ): Int = TODO()

    override fun getAttributeListValue(index: Int, options: Array<String>?, defaultValue: Int): Int = TODO()

    override fun getAttributeBooleanValue(
        namespace: String?,
        attribute: String?,
        defaultValue: Boolean
    ): Boolean = TODO()

    override fun getAttributeBooleanValue(index: Int, defaultValue: Boolean): Boolean = TODO()

    override fun getAttributeResourceValue(
        namespace: String?,
        attribute: String?,
        defaultValue: Int
    ): Int = TODO()

    override fun getAttributeResourceValue(index: Int, defaultValue: Int): Int = TODO()

    override fun getAttributeIntValue(namespace: String?, attribute: String?, defaultValue: Int): Int =
        TODO()

    override fun getAttributeIntValue(index: Int, defaultValue: Int): Int = TODO()

    override fun getAttributeUnsignedIntValue(
        namespace: String?,
        attribute: String?,
        defaultValue: Int
    ): Int = TODO()

    override fun getAttributeUnsignedIntValue(index: Int, defaultValue: Int): Int = TODO()

    override fun getAttributeFloatValue(
        namespace: String?,
        attribute: String?,
        defaultValue: Float
    ): Float = TODO()

    override fun getAttributeFloatValue(index: Int, defaultValue: Float): Float = TODO()

    /**
     * These three cover the id, class and style attributes that a view can declare directly on its
     * XML tag.
     */
    override fun getIdAttribute(): String = TODO()

    override fun getClassAttribute(): String = TODO()

    override fun getIdAttributeResourceValue(defaultValue: Int): Int = TODO()

    override fun getStyleAttribute(): Int = TODO()
}
