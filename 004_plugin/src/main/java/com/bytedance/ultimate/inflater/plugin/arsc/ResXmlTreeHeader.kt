/*
 * Wraps a single chunk header as an XML tree header.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class ResXmlTreeHeader(
    @unit_size_t_group
    val header: ResChunkHeader
)
