/*
 * Holds a single shared builder whose factory property returns a new SupportLifecycleOwner.Factory
 * on every read.
 */
package com.bytedance.ultimate.inflater.compat.lifecycle.impl

import com.bytedance.ultimate.inflater.compat.lifecycle.CompatLifecycleOwner
import com.bytedance.ultimate.inflater.compat.lifecycle.SupportLifecycleOwner

class CompatLifecycleOwnerFactoryStaticBuilder {

    companion object {
        /**
         * Built on first getInstance call.
         */
        private val INSTANCE by lazy { CompatLifecycleOwnerFactoryStaticBuilder() }

        fun getInstance(): CompatLifecycleOwnerFactoryStaticBuilder = INSTANCE
    }

    val factory: CompatLifecycleOwner.Factory
        get() = SupportLifecycleOwner.Factory()

}
