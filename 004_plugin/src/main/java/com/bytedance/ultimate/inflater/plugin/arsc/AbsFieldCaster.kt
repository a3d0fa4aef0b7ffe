/*
 * Base for readers that decode one reflected field from a byte cursor. castAndPlusAssign holds the
 * shared CastContext for the call, decodes the value, then advances the cursor by the field's
 * size. Subclasses override getFieldSize when the width depends on the decoded value.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field

abstract class AbsFieldCaster<T> : FieldCaster<T> {
    private lateinit var castContext: CastContext
    abstract fun cast(field: Field, byteList: ByteList): T

    open fun getFieldSize(field: Field, value: T): Int {
        return field.sizeOf()
    }

    /**
     * The protected lookups below read this stored context, so they only work once this has run.
     */
    override fun castAndPlusAssign(field: Field, castContext: CastContext, byteList: ByteList): T {
        this.castContext = castContext
        val value = cast(field, byteList)
        byteList += getFieldSize(field, value)
        return value
    }

    protected fun <T: Any> getFieldValueOrNull(key: String): T? {
        return castContext.getFieldValue(key) as? T
    }

    protected fun <T: Any> getFieldValue(key: String): T {
        return getFieldValueOrNull<T>(key)!!
    }

    protected fun getFieldIndexOrNull(fieldName: String): Int? {
        return castContext.getFieldIndex(fieldName)
    }

    protected fun getFieldIndex(fieldName: String): Int {
        return getFieldIndexOrNull(fieldName)!!
    }
}
