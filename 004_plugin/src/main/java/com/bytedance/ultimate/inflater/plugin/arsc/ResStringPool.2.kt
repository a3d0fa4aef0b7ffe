package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType

/**
 * Matches whole values only, so any bit combination or unlisted value falls back to UNKNOWN.
 */
fun Int.toFlags(): ResStringPoolHeader.Flags {
    return ResStringPoolHeader.Flags.values().firstOrNull { it.value == this }
            ?: ResStringPoolHeader.Flags.UNKNOWN
}

/**
 * True for ResStringPoolRef itself or for classes marked ResStringPoolRefContainer, whose fields
 * are then searched.
 */
val Class<*>.hasRefStringPoolRef
    get(): Boolean {
        return when {
            this == ResStringPoolRef::class.java -> true
            else -> declaredAnnotations.any { it is ResStringPoolRefContainer }
        }
    }

val Field.hasRefStringPoolRef
    get(): Boolean {
        return if (List::class.java.isAssignableFrom(this.type)) {
            val generic = this.genericType
            if (generic !is ParameterizedType) {
                false
            } else {
                // Only the first type argument is checked; a wildcard or type variable is not a
                // Class and gives false.
                val valueClass = generic.actualTypeArguments[0]
                if (valueClass is Class<*>) {
                    valueClass.hasRefStringPoolRef
                } else {
                    false
                }
            }
        } else {
            this.type.hasRefStringPoolRef
        }
    }


// Collects every ResStringPoolRef reachable from this object through lists and ref-holding fields.
fun Any.getAllResStringPoolRefs(): List<ResStringPoolRef>? {
    when (this) {
        is ResStringPoolRef -> {
            return listOf(this)
        }
        is List<*> -> {
            return this.mapNotNull { if (it != null) it.getAllResStringPoolRefs() else null }
                    .flatten()
                    .takeIf { it.isNotEmpty() }
        }
        else -> {
            // Null field values and null sub-results are dropped; nothing found yields null, never
            // an empty list.
            return this.javaClass.declaredFields.filter { it.hasRefStringPoolRef }
                    .mapNotNull { field ->
                        field.isAccessible = true
                        field.get(this)
                    }
                    .mapNotNull {
                        if (it is ResStringPoolRef) {
                            listOf(it)
                        } else {
                            it.getAllResStringPoolRefs()
                        }
                    }
                    .takeIf { it.isNotEmpty() }
                    ?.flatten()
        }
    }
}
