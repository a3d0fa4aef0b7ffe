package com.bytedance.ultimate.inflater.internal.util

import android.content.res.XmlResourceParser

/**
 * The plugin rewrites [newParser] to `new XmlBlock(data).newParser()` (hidden API).
 */
object XmlBlockHelper {

    @JvmStatic
    fun newParser(data: ByteArray): XmlResourceParser =
        throw UnsupportedOperationException("XmlBlockHelper.newParser was not transformed by the ultimate inflater plugin")
}
