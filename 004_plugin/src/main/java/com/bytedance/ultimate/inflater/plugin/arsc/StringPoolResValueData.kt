/*
 * Resource value keeping its raw bytes plus a string-pool reference for its text.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

@ResStringPoolRefContainer
data class StringPoolResValueData(
    override val data: List<Byte>,
    val index: ResStringPoolRef
) : ResValueData<String> {
    override val value: String
        get() = index.value!!

}
