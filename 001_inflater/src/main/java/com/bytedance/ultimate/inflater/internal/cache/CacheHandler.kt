/*
 * Schedules expiry notices for cache items on the main looper and passes them to a callback. Each
 * scheduling call posts a delayed message: what marks creating or ready, arg1 carries the layout
 * id and obj the item id. Delays are read from UltimateInflater on each call. Withdrawing removes
 * pending creating messages that match the item id. When a message fires, handleMessage sends the
 * ids to the matching callback method on the main thread.
 */
package com.bytedance.ultimate.inflater.internal.cache

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.bytedance.ultimate.inflater.UltimateInflater

internal class CacheHandler(private val callback: OnCacheExpiredCallback) :
    Handler(Looper.getMainLooper()) {

    interface OnCacheExpiredCallback {
        /**
         * 正在创建中的缓存过期
         *
         * @param layoutId 创建缓存中的布局id
         * @param cacheId 过期的缓存id
         */
        fun onCreatingCacheExpired(layoutId: Int, cacheId: String)

        /**
         * 预备缓存过期
         *
         * @param layoutId 创建缓存中的布局id
         * @param cacheId 过期的缓存id
         */
        fun onReadyCacheExpired(layoutId: Int, cacheId: String)
    }

    companion object {
        private const val WHAT_CREATING_CACHE = 1
        private const val WHAT_READY_CACHE = 2
    }

    /**
     * Read through a getter, so a change to the global keep-alive time applies to the next expiry
     * that is scheduled.
     */
    private val creatingCacheKeepAliveTime: Long
        get() = UltimateInflater.creatingCacheKeepAliveTime
    private val readyCacheKeepAliveTime: Long
        get() = UltimateInflater.readyCacheKeepAliveTime

    /**
     * 为指定缓存项延迟指定时间后发送"即将过期"信息
     *
     * @param cacheItem 需要发送"即将过期"信息的缓存
     */
    fun expireCreatingCacheDelay(cacheItem: CacheItem) {
        expireCacheDelay(WHAT_CREATING_CACHE, cacheItem, creatingCacheKeepAliveTime)
    }

    /**
     * 移除指定缓存项的"即将过期"广播，让它不再过期
     *
     * @param cacheItem 需要取消过期的创建中的缓存
     */
    fun withdrawExpiringCreatingCache(cacheItem: CacheItem) {
        // Handler matches obj by reference, so this cancels only messages posted with this same id
        // String instance; copy keeps that instance.
        removeMessages(WHAT_CREATING_CACHE, cacheItem.id)
    }

    /**
     * 为指定缓存项延迟指定时间后发送"即将过期"信息
     *
     * @param cacheItem 需要发送"即将过期"信息的缓存
     */
    fun expireReadyCacheDelay(cacheItem: CacheItem) {
        expireCacheDelay(WHAT_READY_CACHE, cacheItem, readyCacheKeepAliveTime)
    }

    /**
     * 为指定缓存项延迟指定时间后发送"即将过期"信息
     *
     * @param cacheItem 需要发送"即将过期"信息的缓存
     * @param delayMills 过期延迟时间
     */
    private fun expireCacheDelay(what: Int, cacheItem: CacheItem, delayMills: Long) {
        sendMessageDelayed(Message.obtain().also {
            it.what = what
            it.arg1 = cacheItem.layoutId
            it.obj = cacheItem.id
        }, delayMills)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        // Messages without a String obj are dropped without calling the callback.
        val cacheId = msg.obj as? String ?: return
        val layoutId = msg.arg1

        when (msg.what) {
            WHAT_CREATING_CACHE -> callback.onCreatingCacheExpired(layoutId, cacheId)
            WHAT_READY_CACHE -> callback.onReadyCacheExpired(layoutId, cacheId)
        }
    }
}
