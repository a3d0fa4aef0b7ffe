/*
 * Holds a resource value as a hex string and its raw bytes; value returns hex.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class HexResValueData(override val data: List<Byte>, val hex: String) : ResValueData<String> {
    override val value: String
        get() = hex
}
