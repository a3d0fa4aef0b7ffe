/*
 * Updates each string pool reference that a node reports through getAllResStringPoolRefs; a null
 * list updates nothing.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

interface IResXmlTreeNode : IResStringPoolRefContainer {
    override fun updateWithResStringPool(resStringPool: ResStringPool) {
        this.getAllResStringPoolRefs()?.forEach {
            it.updateValue(resStringPool)
        }
    }
}
