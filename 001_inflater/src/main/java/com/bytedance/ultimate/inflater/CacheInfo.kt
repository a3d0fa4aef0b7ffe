package com.bytedance.ultimate.inflater

/**
 * For aid of monitor.
 */
data class CacheInfo(
    val layoutId: Int,
    val layoutName: String,
    val orientation: Int,
    val withLifecycle: Boolean,
    val lifecycleType: String?
)
