/*
 * Runs submitted tasks one at a time on a single background thread, in the order they were
 * submitted.
 */
package com.ralbetra.park.foundation.util

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * 线程池
 */
class DiskIOThreadExecutor : Executor {
    private val executor = Executors.newSingleThreadExecutor()
    override fun execute(command: Runnable) {
        executor.execute(command)
    }
}
