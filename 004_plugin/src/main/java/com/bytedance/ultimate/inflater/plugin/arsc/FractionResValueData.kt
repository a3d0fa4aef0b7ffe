/*
 * Holds a fraction resource value and its raw bytes; value simply returns fraction.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class FractionResValueData(override val data: List<Byte>, val fraction: Float) : ResValueData<Float> {
    override val value: Float
        get() = fraction

}
