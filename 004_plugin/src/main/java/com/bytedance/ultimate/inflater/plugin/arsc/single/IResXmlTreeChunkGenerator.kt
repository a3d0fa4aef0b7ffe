/*
 * Each generator emits bytes and calls process to append later generators' output.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

interface IResXmlTreeChunkGenerator {

    fun generate(chain: Chain): List<Byte>

    interface Chain {

        val intermediate: Intermediate

        fun process(): List<Byte>

    }
}
