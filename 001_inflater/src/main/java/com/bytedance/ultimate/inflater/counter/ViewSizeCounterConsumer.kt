/*
 * Read side of a counter whose write side is ViewSizeCounterProducer.
 */
package com.bytedance.ultimate.inflater.counter

interface ViewSizeCounterConsumer {

    fun waitToFinish()

    fun isFinished(): Boolean
}
