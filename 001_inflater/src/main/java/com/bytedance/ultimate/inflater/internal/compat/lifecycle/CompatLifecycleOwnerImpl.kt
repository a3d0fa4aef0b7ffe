package com.bytedance.ultimate.inflater.internal.compat.lifecycle

import android.content.Context
import com.bytedance.ultimate.inflater.compat.lifecycle.CompatLifecycleOwner
import com.bytedance.ultimate.inflater.compat.lifecycle.impl.CompatLifecycleOwnerFactoryStaticBuilder
import com.bytedance.ultimate.inflater.internal.activity

internal object CompatLifecycleOwnerImpl {

    /**
     * Null when the context has no Activity or its Activity has no supported lifecycle.
     */
    fun create(context: Context): CompatLifecycleOwner? = context.activity()?.let {
        CompatLifecycleOwnerFactoryStaticBuilder.getInstance().factory.create(it)
    }
}
