/*
 * Computes byte sizes of annotated classes by reflection. A field's size comes from its unit
 * annotation (1, 2 or 4 bytes), or, for a group field, from the size of the field's type. A
 * class's size is the sum over its declared fields, and both results are memoized.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field
import kotlin.reflect.KClass

// size caches to avoid recomputing
private val sizeOfClasses = mutableMapOf<Class<*>, Int>()
private val sizeOfFields = mutableMapOf<Field, Int>()

fun Annotation.isUnitAnnotation() = this is unit_8_t
        || this is unit_16_t
        || this is unit_32_t
        || this is unit_size_t_group

val Annotation.unitSize
    get() = when (this) {
        is unit_8_t -> 1
        is unit_16_t -> 2
        is unit_32_t -> 4
        else -> throw IllegalStateException("annotation must be unit_8_t, unit_16_t or unit_32_t.")
    }

fun sizeOf(klass: KClass<*>): Int = sizeOf(klass.java)

@JvmName("sizeOfKClass")
fun KClass<*>.sizeOf(): Int = sizeOf(this)

@JvmName("sizeOfClass")
fun Class<*>.sizeOf(): Int = sizeOf(this)

@JvmName("sizeOfField")
fun Field.sizeOf(): Int = sizeOf(this)

fun sizeOf(clazz: Class<*>): Int {
    return sizeOfClasses.getOrPut(clazz) {
        // Fields without a unit annotation add 0, so a class with a unit_16_t and a unit_32_t
        // field sizes to 6.
        clazz.declaredFields.sumOf { sizeOf(it) }
    }
}

fun sizeOf(field: Field): Int {
    return sizeOfFields.getOrPut(field) {
        val annotations = field.declaredAnnotations.filter { it.isUnitAnnotation() }
        if (annotations.size >= 2) {
            throw IllegalStateException("Field ${field.name} can only have 1 annotation with unit_8_t, unit_16_t, unit_32_t or unit_size_t_group")
        }
        annotations.sumOf {
            if (it is unit_size_t_group) {
                // Recurses into the field's type, so nested groups resolve the same way.
                sizeOf(field.type.kotlin)
            } else {
                it.unitSize
            }
        }
    }
}
