package com.bytedance.ultimate.inflater.plugin.arsc

/**
 * Values and indices of fields already cast, keyed by name. Setting a name again overwrites it.
 */
class CastContext {
    private val filedValueMap = mutableMapOf<String, Any?>()
    private val filedIndexMap = mutableMapOf<String, Int>()

    fun setFieldValue(filedName: String, value: Any?) {
        filedValueMap[filedName] = value
    }

    fun setFieldIndex(filedName: String, index: Int) {
        filedIndexMap[filedName] = index
    }

    /**
     * Returns null both for a missing name and for a stored null.
     */
    fun getFieldValue(filedName: String): Any? {
        return filedValueMap[filedName]
    }

    fun getFiledIndex(filedName: String): Int? {
        return filedIndexMap[filedName]
    }
}
