/*
 * Typed view of a value's data: raw bytes plus decoded value.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

@ResStringPoolRefContainer
interface ResValueData<out V> {

    val value: V

    val data: List<Byte>

}
