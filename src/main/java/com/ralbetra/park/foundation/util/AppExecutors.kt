/*
 * Bundles three executors so callers can send work to disk, network or the main thread, with each
 * one replaceable through the constructor.
 */
package com.ralbetra.park.foundation.util

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Size of the fixed pool behind the default network executor, so at most three of its tasks run at
 * once.
 */
const val THREAD_COUNT = 3

open class AppExecutors(
        // 磁盘读写线程池
        val diskIOExecutor: Executor = DiskIOThreadExecutor(),
        // 网络请求线程池
        val networkIOExecutor: Executor = Executors.newFixedThreadPool(THREAD_COUNT),
        // 主线程池
        val mainThreadExecutor: Executor = MainThreadExecutor()

) {
    private class MainThreadExecutor : Executor {

        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // The command is queued on the main looper and runs later, even when the caller is
            // already on the main thread.
            handler.post(command)
        }
    }
}
