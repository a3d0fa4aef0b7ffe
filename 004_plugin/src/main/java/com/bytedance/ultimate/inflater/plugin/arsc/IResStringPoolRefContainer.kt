package com.bytedance.ultimate.inflater.plugin.arsc

/**
 * Description:
 * 此 interface 表示含有需要根据字符串池 [ResStringPool] 更新的字符串索引引用。
 */
interface IResStringPoolRefContainer {
    /**
     * Receives the pool whose indices the held references should resolve against.
     */
    fun updateWithResStringPool(resStringPool: ResStringPool)
}
