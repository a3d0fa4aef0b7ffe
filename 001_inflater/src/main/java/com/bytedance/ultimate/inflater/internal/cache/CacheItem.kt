/*
 * Describes one preloaded layout cache entry and builds it from a context. create gives each item
 * a random UUID id. It records the hash of the context's activity, or of the application context
 * when there is no activity, and flags which of the two it used; the filters later compare these
 * fields. Orientation falls back to portrait when there is no spec or the spec has no orientation.
 */
package com.bytedance.ultimate.inflater.internal.cache

import android.content.Context
import android.content.res.Configuration
import com.bytedance.ultimate.inflater.CacheInfo
import com.bytedance.ultimate.inflater.compat.lifecycle.CompatLifecycleOwner
import com.bytedance.ultimate.inflater.internal.activity
import com.bytedance.ultimate.inflater.internal.spi.requireLayoutName
import com.bytedance.ultimate.inflater.ui.LayoutCreator
import java.util.UUID

internal data class CacheItem(
    val layoutId: Int,
    val layoutName: String,
    val id: String,
    val creator: LayoutCreator,
    val orientation: Int,
    val contextHashcode: Int,
    val isActivityContext: Boolean,
    val withLifecycle: Boolean,
    val lifecycleType: String?
) {
    companion object {

        fun create(
            layoutId: Int,
            context: Context,
            creator: LayoutCreator,
            spec: LayoutCreator.Factory.CreationSpec?,
            owner: CompatLifecycleOwner?
        ): CacheItem {
            val id = UUID.randomUUID().toString()
            val activity = context.activity()
            // Throws IllegalStateException when neither an activity nor an application context is
            // available.
            val contextHashcode =
                activity?.hashCode() ?: context.applicationContext?.hashCode()
                ?: throw IllegalStateException("Cannot get hashcode for context : $context")
            val isActivityContext = activity != null
            val layoutName = layoutId.requireLayoutName()
            val orientation =
                spec?.orientation ?: Configuration.ORIENTATION_PORTRAIT
            return CacheItem(
                layoutId,
                layoutName,
                id,
                creator,
                orientation,
                contextHashcode,
                isActivityContext,
                owner != null,
                owner?.type
            )
        }
    }

    /**
     * Built once on first access from the constructor fields; an instance made with copy builds
     * its own.
     */
    val cacheInfo: CacheInfo by lazy {
        CacheInfo(layoutId, layoutName, orientation, withLifecycle, lifecycleType)
    }
}
