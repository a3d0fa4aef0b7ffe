package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field

/**
 * A caster for fields that are only read: unCast throws unless the interceptor takes the field
 * first.
 */
abstract class DefaultFieldCaster<T> : AbsFieldCaster<T>() {
    final override fun unCast(field: Field, value: T, interceptor: UnCastInterceptor): List<Byte> {
        throw UnsupportedOperationException("Cannot unCast ${field.name}")
    }
}
