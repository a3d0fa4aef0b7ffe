/*
 * State shared across one generator chain: an overwritable namespace count and a string-pool index
 * map that can be assigned only once.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

class Intermediate {

    var namespaceCount = 0
        private set

    fun updateNamespaceCount(count: Int) {
        namespaceCount = count
    }

    private lateinit var _resStringPoolIndexMap: ResStringPoolIndexMap
    var resStringPoolIndexMap: ResStringPoolIndexMap
        get() {
            return _resStringPoolIndexMap
        }
        set(map) {
            if (this::_resStringPoolIndexMap.isInitialized) {
                throw IllegalStateException("Cannot set resStringPoolIndexMap twice.")
            }
            _resStringPoolIndexMap = map
        }
}
