@file:JvmName("ResXmlTreeKt")

package com.bytedance.ultimate.inflater.plugin.arsc

/**
 * Creates a new tree and fills it from these bytes through setTo.
 */
fun ByteArray.toResXmlTree(): ResXmlTree = ResXmlTree().also {
    it.setTo(this)
}

fun List<Byte>.toResXmlTree(): ResXmlTree = ResXmlTree().also {
    it.setTo(this)
}
