package com.bytedance.ultimate.inflater.plugin.arsc

/**
 * Attribute extension of an XML start element chunk.
 */
@ResStringPoolRefContainer
data class ResXmlTreeAttrExt(
    @unit_size_t_group val ns: ResStringPoolRef,
    @unit_size_t_group val name: ResStringPoolRef,
    @unit_16_t val attributeStart: Int,
    @unit_16_t val attributeSize: Int,
    @unit_16_t val attributeCount: Int,
    @unit_16_t val idIndex: Int,
    @unit_16_t val classIndex: Int,
    @unit_16_t val styleIndex: Int
)
