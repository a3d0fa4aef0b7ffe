package com.bytedance.ultimate.inflater.plugin.arsc

/**
 * value is the colour as a hex string, e.g. "0xff00ff00", and data keeps the raw bytes.
 */
data class ColorResValueData(override val data: List<Byte>, val hex: String) : ResValueData<String> {
    override val value: String
        get() = hex
}
