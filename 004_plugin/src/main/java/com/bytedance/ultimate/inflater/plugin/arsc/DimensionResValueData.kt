/*
 * Holds a dimension resource value: its raw bytes, its unit and its float magnitude.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class DimensionResValueData(override val data: List<Byte>, val dimension: Dimension, override val value: Float) :
        ResValueData<Float>
