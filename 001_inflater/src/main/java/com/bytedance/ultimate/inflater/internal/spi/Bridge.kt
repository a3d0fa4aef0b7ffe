/*
 * Extension helpers translate between layout names and resource IDs through LayoutNameToIdRegistry
 * and look up creator factories by ID; lookups return null on failure, while the require variants
 * throw IllegalArgumentException.
 */
package com.bytedance.ultimate.inflater.internal.spi

import com.bytedance.ultimate.inflater.ui.LayoutCreator

/**
 * runCatching turns any exception from the registry lookup, not only a missing entry, into null.
 */
fun String.toLayoutId(): Int? = runCatching { LayoutNameToIdRegistry[this] }.getOrNull()

fun String.requireLayoutId(): Int =
    toLayoutId() ?: throw IllegalArgumentException("Cannot get resource ID of layout : $this")

fun Int.toLayoutName(): String? = runCatching { LayoutNameToIdRegistry[this] }.getOrNull()

fun Int.mapToLayoutName(layoutName: String) {
    LayoutNameToIdRegistry.putIfAbsent(this, layoutName)
}

fun Int.requireLayoutName(): String =
    toLayoutName() ?: throw IllegalArgumentException("Cannot get name of layout : $this")

fun Int.toLayoutCreatorFactory(): LayoutCreator.Factory? =
    runCatching { LayoutCreatorFactoryRegistry[this] }.getOrNull()
