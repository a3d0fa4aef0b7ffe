/*
 * Base for casters of integer-backed fields: cast reads field.sizeOf() bytes from offset 0 as an
 * Int and applies castTransform, and unCast writes unCastTransform's Int at that same width.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field

abstract class IntFieldTransformCaster<T> : AbsFieldCaster<T>() {
    abstract fun castTransform(value: Int): T
    abstract fun unCastTransform(value: T): Int

    final override fun cast(field: Field, byteList: ByteList): T {
        return byteList.castToInt(0, field.sizeOf()).let(::castTransform)
    }

    final override fun unCast(field: Field, value: T, interceptor: UnCastInterceptor): List<Byte> {
        return unCastTransform(value).toByteList(field.sizeOf())
    }
}
