package com.bytedance.ultimate.inflater.counter

import com.bytedance.ultimate.inflater.exception.LayoutCreatorInvalidationException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Counts the views of one layout as they are created, on any thread. A consumer waits until all
 * [size] views exist; once a build fails, waiting stops with that failure.
 */
internal class ViewSizeCounter(private val size: Int) : ViewSizeCounterProducer, ViewSizeCounterConsumer {

    private val lock = ReentrantLock()
    private val changed = lock.newCondition()
    private var count = 0
    private var throwable: Throwable? = null

    override fun increment() = lock.withLock {
        count++
        changed.signalAll()
    }

    override fun invalidate(throwable: Throwable) = lock.withLock {
        this.throwable = throwable
        changed.signalAll()
    }

    override fun waitToFinish() = lock.withLock {
        while (count < size) {
            throwable?.let { throw LayoutCreatorInvalidationException(it) }
            changed.await()
        }
    }

    override fun isFinished(): Boolean = lock.withLock { count >= size }
}
