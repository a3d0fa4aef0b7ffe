/*
 * Holds an integer resource value along with its raw source bytes.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class IntResValueData(override val data: List<Byte>, override val value: Int) : ResValueData<Int>
