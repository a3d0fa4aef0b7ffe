/*
 * Callback given a reflected field and its value during uncasting, returning bytes or null.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field

interface UnCastInterceptor {
    fun intercept(field: Field, value: Any): List<Byte>?
}
