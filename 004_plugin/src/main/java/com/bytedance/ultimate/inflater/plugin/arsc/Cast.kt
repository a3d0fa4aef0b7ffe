package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field

/**
 * The fields cast and unCast work on: those with a unit annotation or a [FieldCast], in
 * declaration order. They are also the parameters of the primary constructor.
 */
private val Class<*>.castFields: List<Field>
    get() = declaredFields.filter { field ->
        field.declaredAnnotations.any { it.isUnitAnnotation() || it is FieldCast }
    }.onEach { it.isAccessible = true }

/**
 * A new caster per field, since casters keep what they look up in lazy properties.
 */
@Suppress("UNCHECKED_CAST")
private fun FieldCast.newCaster(): FieldCaster<Any> =
    value.java.getDeclaredConstructor().also { it.isAccessible = true }.newInstance() as FieldCaster<Any>

@JvmName("castThis")
inline fun <reified T : Any> ByteList.cast(): T = cast(this, T::class.java)

@JvmName("castThis")
fun <T : Any> ByteList.cast(clazz: Class<T>): T = cast(this, clazz)

inline fun <reified T : Any> cast(byteList: ByteList): T = cast(byteList, T::class.java)

/**
 * Reads a T at the current position of byteList and leaves that position where it was. Each
 * field's start index and value go into a [CastContext], so casters can read earlier fields.
 */
fun <T : Any> cast(byteList: ByteList, clazz: Class<T>): T {
    val startIndex = byteList.currentIndex
    val castContext = CastContext()
    val fields = clazz.castFields
    val values = fields.map { field ->
        castContext.setFieldIndex(field.name, byteList.currentIndex)
        val fieldCast = field.getAnnotation(FieldCast::class.java)
        val value: Any = when {
            fieldCast != null -> fieldCast.newCaster().castAndPlusAssign(field, castContext, byteList)
            field.isAnnotationPresent(unit_size_t_group::class.java) ->
                cast(byteList, field.type).also { byteList += sizeOf(field) }
            else -> byteList.castToIntAndPlusAssign(sizeOf(field))
        }
        castContext.setFieldValue(field.name, value)
        value
    }
    byteList -= byteList.currentIndex - startIndex
    return clazz.getDeclaredConstructor(*fields.map { it.type }.toTypedArray())
        .newInstance(*values.toTypedArray())
}

@JvmName("unCastThis")
fun Any.unCast(interceptor: UnCastInterceptor): List<Byte> = unCast(this, interceptor)

fun ResStringPoolRef.unCast(): List<Byte> = unCast(this, UnInterceptUnCastInterceptor())

/**
 * The inverse of cast, field by field in the same order: the interceptor's bytes if it gives
 * any, else the caster's, a nested struct's or the unit-sized int. Lists go element by element.
 */
fun unCast(obj: Any, interceptor: UnCastInterceptor): List<Byte> {
    if (obj is List<*>) {
        return obj.flatMap { unCast(it!!, interceptor) }
    }
    return obj.javaClass.castFields.flatMap { field ->
        val value = field.get(obj)
        interceptor.intercept(field, value)
            ?: field.getAnnotation(FieldCast::class.java)?.newCaster()?.unCast(field, value, interceptor)
            ?: if (field.isAnnotationPresent(unit_size_t_group::class.java)) {
                unCast(value, interceptor)
            } else {
                (value as Int).toByteList(sizeOf(field))
            }
    }
}
