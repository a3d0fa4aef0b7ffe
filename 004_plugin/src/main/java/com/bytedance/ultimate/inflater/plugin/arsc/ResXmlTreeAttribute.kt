package com.bytedance.ultimate.inflater.plugin.arsc

/**
 * record struct.
 *
 * struct ResXmlTreeNodeAttribute {
 *     // Namespace of this attribute.
 *     uint32_t ns;
 *
 *     // Name of this attribute.
 *     uint32_t name;
 *
 *     // The original raw string value of this attribute.
 *     uint32_t rawValue;
 *
 *     // Processed typed value of this attribute.
 *     typedef struct ResValue {
 *         // Size of this struct.
 *         uint16_t size;
 *
 *         // Always set to 0.
 *         uint8_t res0;
 *
 *         // Type of the data value:
 *         // | TYPE_NULL = 0	          | The 'data' is either 0 or 1, specifying this resource is either undefined or empty, respectively. |
 *         // | TYPE_REFERENCE = 1	      | The 'data' holds a ResTable_ref, a reference to another resource table entry. |
 *         // | TYPE_ATTRIBUTE = 2	      | The 'data' holds an attribute resource identifier. |
 *         // | TYPE_STRING = 3	      | The 'data' holds an index into the containing resource table's global value string pool. |
 *         // | TYPE_FLOAT = 4	          | The 'data' holds a single-precision floating point number. |
 *         // | TYPE_DIMENSION = 5	  | The 'data' holds a complex number encoding a dimension value such as "100in". |
 *         // | TYPE_FRACTION = 6	      | The 'data' holds a complex number encoding a fraction of a container. |
 *         // | TYPE_DYNAMIC_REFERENCE = 7 | The 'data' holds a ResTable_ref, like TYPE_REFERENCE, but referring to a resource that's dynamically assigned. |
 *         // | TYPE_FIRST_INT = 0x10	  | The 'data' is a raw integer value of the form n..n. |
 *         // | TYPE_INT_DEC = 0x10	  | The 'data' is a raw integer value of the form n..n. |
 *         // | TYPE_INT_HEX = 0x11	  | The 'data' is a raw integer value of the form 0xn..n. |
 *         // | TYPE_INT_BOOLEAN = 0x12	  | The 'data' is either 0 or 1, for input "false" or "true" respectively. |
 *         // | TYPE_FIRST_COLOR_INT = 0x1c | The 'data' is a raw integer value of the form #aarrggbb. |
 *         // | TYPE_INT_COLOR_ARGB8 = 0x1c | The 'data' is a raw integer value of the form #aarrggbb. |
 *         // | TYPE_INT_COLOR_RGB8 = 0x1d  | The 'data' is a raw integer value of the form #rrggbb. |
 *         // | TYPE_INT_COLOR_ARGB4 = 0x1e | The 'data' is a raw integer value of the form #argb. |
 *         // | TYPE_INT_COLOR_RGB4 = 0x1f  | The 'data' is a raw integer value of the form #rgb. |
 *         // | TYPE_LAST_COLOR_INT = 0x1f  | ~ |
 *         // | TYPE_LAST_INT = 0x1f	  | ~ |
 *         uint8_t dataType;
 *
 *         // The data for this item, as interpreted according to dataType.
 *         uint32_t data;
 *     } resValue;
 * };
 */
@ResStringPoolRefContainer
data class ResXmlTreeAttribute(
    @unit_size_t_group val ns: ResStringPoolRef,
    @unit_size_t_group val name: ResStringPoolRef,
    @unit_size_t_group val rawValue: ResStringPoolRef,
    @unit_size_t_group val resValue: ResValue
)
