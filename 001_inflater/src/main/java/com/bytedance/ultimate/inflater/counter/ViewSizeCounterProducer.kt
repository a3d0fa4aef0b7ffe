/*
 * Write side of a counter: count up, or invalidate with a cause.
 */
package com.bytedance.ultimate.inflater.counter

interface ViewSizeCounterProducer {

    fun increment()

    fun invalidate(throwable: Throwable)

}
