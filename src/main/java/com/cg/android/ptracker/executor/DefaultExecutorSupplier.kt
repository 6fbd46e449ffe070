package com.cg.android.ptracker.executor

import android.os.Process
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Process-wide thread pools for work that must stay off the main thread. Callers hand Runnables
 * to [forBackgroundTasks] (network calls, calendar loading, weather queries) or to
 * [forLightWeightBackgroundTasks] (database reads and list building for the screens).
 * Both pools run their threads at background priority and queue tasks without limit.
 */
class DefaultExecutorSupplier private constructor() {

    private val backgroundTasksExecutor: ThreadPoolExecutor = createExecutor(
            NUMBER_OF_CORES * 2, "background")

    private val lightWeightBackgroundTasksExecutor: ThreadPoolExecutor = createExecutor(
            NUMBER_OF_CORES, "light-background")

    /**
     * Executor for longer running background work.
     */
    fun forBackgroundTasks(): ThreadPoolExecutor {
        return backgroundTasksExecutor
    }

    /**
     * Executor for short background work such as loading data for a screen.
     */
    fun forLightWeightBackgroundTasks(): ThreadPoolExecutor {
        return lightWeightBackgroundTasksExecutor
    }

    companion object {

        /**
         * At least one, so a pool always has a thread.
         */
        private val NUMBER_OF_CORES: Int = Math.max(1, Runtime.getRuntime().availableProcessors())

        /**
         * Idle threads are let go after this many seconds, so the pools cost nothing while the
         * app is idle.
         */
        private const val KEEP_ALIVE_SECONDS = 60L

        @Volatile
        private var instance: DefaultExecutorSupplier? = null

        @JvmStatic
        fun getInstance(): DefaultExecutorSupplier {
            return instance ?: synchronized(this) {
                instance ?: DefaultExecutorSupplier().also { instance = it }
            }
        }

        private fun createExecutor(poolSize: Int, poolName: String): ThreadPoolExecutor {
            val executor = ThreadPoolExecutor(
                    poolSize,
                    poolSize,
                    KEEP_ALIVE_SECONDS,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue<Runnable>(),
                    BackgroundThreadFactory(poolName))
            executor.allowCoreThreadTimeOut(true)
            return executor
        }
    }

    /**
     * Names the pool threads and lowers their priority below the UI thread's.
     */
    private class BackgroundThreadFactory(private val poolName: String) : ThreadFactory {
        private val threadCount = AtomicInteger(1)

        override fun newThread(runnable: Runnable): Thread {
            val wrapperRunnable = Runnable {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                } catch (e: Throwable) {
                    // The task still runs at the default priority.
                }
                runnable.run()
            }
            return Thread(wrapperRunnable, "$poolName-${threadCount.getAndIncrement()}")
        }
    }
}
