/*
 * Pairs a start node with an end node; both must be assigned before updateWithResStringPool
 * forwards the pool to each.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

abstract class AbsResXmlTreeNodePair<S: IResXmlTreeNode, E: IResXmlTreeNode> : IResStringPoolRefContainer {
    lateinit var start: S
    lateinit var end: E

    override fun updateWithResStringPool(resStringPool: ResStringPool) {
        start.updateWithResStringPool(resStringPool)
        end.updateWithResStringPool(resStringPool)
    }
}
