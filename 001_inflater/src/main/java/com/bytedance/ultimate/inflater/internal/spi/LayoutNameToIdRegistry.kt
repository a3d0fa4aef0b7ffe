package com.bytedance.ultimate.inflater.internal.spi

import java.util.concurrent.ConcurrentHashMap

/**
 * Layout names and ids. The plugin rewrites the two static lookups to call the generated
 * LayoutNameToIdRegistryImpl; names registered at run time are kept beside the generated ones.
 */
object LayoutNameToIdRegistry {

    private val nameToId = ConcurrentHashMap<String, Int>()
    private val idToName = ConcurrentHashMap<Int, String>()

    operator fun get(name: String): Int = nameToId[name] ?: getLayoutIdByName(name)

    operator fun get(id: Int): String = idToName[id] ?: getLayoutNameById(id)

    /**
     * A generated layout's name counts as registered first.
     */
    fun putIfAbsent(id: Int, name: String) {
        if (runCatching { getLayoutNameById(id) }.isSuccess) return
        idToName.putIfAbsent(id, name)
        nameToId.putIfAbsent(name, id)
    }

    /**
     * Without the plugin there are no generated layouts.
     */
    @JvmStatic
    fun getLayoutIdByName(name: String): Int =
        throw IllegalArgumentException("No layout named $name: not transformed by the ultimate inflater plugin")

    @JvmStatic
    fun getLayoutNameById(id: Int): String =
        throw IllegalArgumentException("No layout with id $id: not transformed by the ultimate inflater plugin")
}
