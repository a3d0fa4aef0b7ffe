/*
 * Maps a layout id to its generated creator factory. Until the plugin rewrites getByLayoutId,
 * every lookup, including the get operator that forwards to it, throws.
 */
package com.bytedance.ultimate.inflater.internal.spi

import com.bytedance.ultimate.inflater.ui.LayoutCreator

/**
 * The plugin rewrites [getByLayoutId] to call the generated LayoutCreatorFactoryRegistryImpl.
 */
object LayoutCreatorFactoryRegistry {

    operator fun get(layoutId: Int): LayoutCreator.Factory = getByLayoutId(layoutId)

    @JvmStatic
    fun getByLayoutId(layoutId: Int): LayoutCreator.Factory =
        throw IllegalArgumentException("No layout creator factory for layout $layoutId: not transformed by the ultimate inflater plugin")
}
