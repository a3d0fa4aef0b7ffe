/*
 * Observer contract with a single callback, onDestroy, which receives the owner as its argument.
 */
package com.bytedance.ultimate.inflater.compat.lifecycle

interface CompatLifecycleObserver {
    fun onDestroy(owner: CompatLifecycleOwner)
}
