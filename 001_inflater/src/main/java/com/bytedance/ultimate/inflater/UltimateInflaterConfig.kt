/*
 * Holds the settings the inflater reads: the application context and theme, the executor for
 * background work, an optional monitor and two keep-alive times in milliseconds. The Builder
 * collects these with chained setters. build() then makes the immutable config, resolves the
 * application context and falls back to a shared default executor when none was given.
 */
package com.bytedance.ultimate.inflater

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so instances come only from Builder.build().
 */
class UltimateInflaterConfig private constructor(
        val applicationContext: Context,
        val applicationThemeId: Int,
        val executor: Executor,
        val monitor: UltimateInflaterMonitor?,
        val creatingCacheKeepAliveTime: Long,
        val readyCacheKeepAliveTime: Long
) {

    class Builder(private val context: Context) {

        private var applicationThemeId: Int = 0

        private var executor: Executor? = null

        private var monitor: UltimateInflaterMonitor? = null

        /**
         * Both keep-alive times are held in milliseconds and default to 60 seconds.
         */
        private var creatingCacheKeepAliveTime: Long = 60000
        private var readyCacheKeepAliveTime: Long = 60000

        /**
         * This runs only inside build(), so a context without an application context fails there
         * and not when the Builder is made.
         */
        private fun getApplicationContext(): Context {
            return context.applicationContext ?: throw IllegalStateException("Cannot get application context from context : $context")
        }

        fun applicationThemeId(themeId: Int) = apply { this.applicationThemeId = themeId }

        @Suppress("unused")
        fun executor(executor: Executor) = apply { this.executor = executor }

        @Suppress("unused")
        fun monitor(monitor: UltimateInflaterMonitor) = apply { this.monitor = monitor }

        @Suppress("unused")
        fun creatingCacheKeepAliveTime(keepAliveTime: Long, unit: TimeUnit) = apply {
            // The time is first converted to milliseconds, so 2 minutes becomes 120000.
            // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of wrapping. Zero is accepted,
            // while a negative result throws and leaves the earlier value in place.
            val creatingCacheKeepAliveTime = unit.toMillis(keepAliveTime)
            if (creatingCacheKeepAliveTime < 0) {
                throw IllegalStateException("creatingCacheKeepAliveTime < 0.")
            } else {
                this.creatingCacheKeepAliveTime = creatingCacheKeepAliveTime
            }
        }

        @Suppress("unused")
        fun readyCacheKeepAliveTime(keepAliveTime: Long, unit: TimeUnit) = apply {
            // This uses the same conversion and checks as creatingCacheKeepAliveTime.
            val readyCacheKeepAliveTime = unit.toMillis(keepAliveTime)
            if (readyCacheKeepAliveTime < 0) {
                throw IllegalStateException("readyCacheKeepAliveTime < 0.")
            } else {
                this.readyCacheKeepAliveTime = readyCacheKeepAliveTime
            }
        }

        fun build(): UltimateInflaterConfig {
            // applicationThemeId stays 0 unless it was set.
            return UltimateInflaterConfig(getApplicationContext(), applicationThemeId, executor ?: defaultExecutor,
                    monitor, creatingCacheKeepAliveTime, readyCacheKeepAliveTime)
        }

        companion object {
            /**
             * The pool is lazy and sits in the companion, so it is created on the first build()
             * that has no executor. Every config after that which has no executor shares this one
             * pool.
             */
            private val defaultExecutor: Executor by lazy {
                // The pool has at most one thread per processor, and idle threads exit after 60 s.
                // When every thread is busy, a new task waits in the queue for a free thread.
                val availableProcessors = Runtime.getRuntime().availableProcessors()
                // Like Executors.newFixedThreadPool(), but idle threads do not stay.
                ThreadPoolExecutor(availableProcessors, availableProcessors, 60L, TimeUnit.SECONDS,
                        LinkedBlockingQueue()).apply { allowCoreThreadTimeOut(true) }
            }
        }
    }
}
