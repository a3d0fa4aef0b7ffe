/*
 * Defines a two-way conversion for one field: castAndPlusAssign reads the field's value from
 * bytes, using a CastContext, and unCast turns a value back into bytes.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field

/**
 * Description:
 * CastContext 用来处理与转化流程相关的数据结构，比如字符串池
 * ByteList 是用来切面里读取数据
 *
 * interceptor：拦截器，用于自定义拦截逻辑。
 */
interface FieldCaster<out T> {
    fun castAndPlusAssign(field: Field, castContext: CastContext, byteList: ByteList): T
    fun unCast(field: Field, value: @UnsafeVariance T, interceptor: UnCastInterceptor): List<Byte>
}
