/*
 * Holds a single SingleNodeResXmlTree node as a raw view creator model.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

import com.bytedance.ultimate.inflater.plugin.arsc.single.SingleNodeResXmlTree

data class RawViewCreatorModel(val node: SingleNodeResXmlTree)
