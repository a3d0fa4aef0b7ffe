/*
 * Holds a float resource value together with the raw bytes it came from.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class FloatResValueData(override val data: List<Byte>, override val value: Float) : ResValueData<Float>
