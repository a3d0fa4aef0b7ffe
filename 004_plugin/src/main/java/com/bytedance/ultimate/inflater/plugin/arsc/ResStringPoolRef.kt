/*
 * Holds a string pool index and caches the string it resolves to once updateValue is called with
 * the pool.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class ResStringPoolRef(@unit_32_t val index: Int) {
    val value: String?
        get() = _value

    private var _value: String? = null

    fun updateValue(stringPool: ResStringPool) {
        _value = if (index >= 0 && index < stringPool.strings.size) {
            stringPool.get(index)
        } else {
            // An out-of-range index leaves any earlier cached value unchanged.
            return
        }
    }
}
