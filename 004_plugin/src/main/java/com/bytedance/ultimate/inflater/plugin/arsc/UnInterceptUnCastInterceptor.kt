package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field

/**
 * Interceptor that never takes over a field: intercept always returns null.
 */
class UnInterceptUnCastInterceptor : UnCastInterceptor {
    override fun intercept(field: Field, value: Any): Nothing? {
        // Do not intercept the value
        return null
    }
}
