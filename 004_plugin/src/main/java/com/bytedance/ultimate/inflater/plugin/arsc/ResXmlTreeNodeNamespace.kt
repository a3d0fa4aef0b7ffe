/*
 * Binds the generic node pair base to namespace start and end nodes.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

class ResXmlTreeNodeNamespace : AbsResXmlTreeNodePair<ResXmlTreeStartNamespace, ResXmlTreeEndNamespace>()
