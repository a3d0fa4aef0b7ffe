/*
 * Holds a reference resource value; value returns the referenced id as a hex string.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class ReferenceResValueData(override val data: List<Byte>, val referenceIdHex: String) : ResValueData<String> {
    override val value: String
        get() = referenceIdHex

}
