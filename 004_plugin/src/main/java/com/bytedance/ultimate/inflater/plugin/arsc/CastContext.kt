/*
 * Shared per-parse store of field values and indices, keyed by field name. Setting a name again
 * overwrites it, and unknown names return null.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

class CastContext {
    private val fieldValueMap = mutableMapOf<String, Any?>()
    private val fieldIndexMap = mutableMapOf<String, Int>()

    fun setFieldValue(fieldName: String, value: Any?) {
        fieldValueMap[fieldName] = value
    }

    fun setFieldIndex(fieldName: String, index: Int) {
        fieldIndexMap[fieldName] = index
    }

    fun getFieldValue(fieldName: String): Any? {
        return fieldValueMap[fieldName]
    }

    fun getFieldIndex(fieldName: String): Int? {
        return fieldIndexMap[fieldName]
    }
}
