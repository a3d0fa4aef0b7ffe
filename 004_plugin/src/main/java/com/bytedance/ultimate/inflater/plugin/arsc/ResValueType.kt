package com.bytedance.ultimate.inflater.plugin.arsc

/**
 * Several constants share a value, and toResValueType returns the first declared match. Reordering
 * the constants changes which one parsing yields.
 */
enum class ResValueType(val value: Int) {

    /** The value is not being used */
    TYPE_NULL(0x00),

    /**
     * The value `data` is a resource identifier, that is a reference
     * of the form {@code @package:type/name}
     */
    TYPE_REFERENCE(0x01),

    TYPE_ATTRIBUTE(0x02),

    /**
     * The value `data` is an index into the string pool
     */
    TYPE_STRING(0x03),

    /**
     * The value `data` is a floating point number of
     * IEEE 754.
     */
    TYPE_FLOAT(0x04),

    /**
     * The value `data` is a complex value describing a dimension,
     * holding a number and its unit
     */
    TYPE_DIMENSION(0x05),

    /**
     * The value `data` is a complex value describing a fraction
     */
    TYPE_FRACTION(0x06),

    /** The value `data` is a dynamic resource reference represented by a resource identifier */
    TYPE_DYNAMIC_REFERENCE(0x07),

    TYPE_DYNAMIC_ATTRIBUTE(0x08),

    // Start of the range of integer types
    TYPE_FIRST_INT(0x10),

    /**
     * The value `data` is an integer (in base 10)
     */
    TYPE_INT_DEC(0x10),

    /**
     * The value `data` is an integer shown in hexadecimal
     */
    TYPE_INT_HEX(0x11),

    /**
     * The `data` holds a boolean value
     */
    TYPE_INT_BOOLEAN(0x12),

    /**
     * Shares 0x1c with TYPE_INT_COLOR_ARGB8 and is declared first, so a parsed 0x1c yields this
     * constant.
     */
    TYPE_FIRST_COLOR_INT(0x1c),

    /*  The `data` holds a color int of the format ARGB 8 bits
     *  starting from the left-most
     */
    TYPE_INT_COLOR_ARGB8(0x1c),

    /**
     * The `data` holds a color int of the format RGB 8 bits
     */
    TYPE_INT_COLOR_RGB8(0x1d),

    /**
     * The `data` holds a color int of the format ARGB 4 bits
     */
    TYPE_INT_COLOR_ARGB4(0x1e),

    TYPE_INT_COLOR_RGB4(0x1f),

    // End of the range of color types
    TYPE_LAST_COLOR_INT(0x1f),

    /**
     * A parsed 0x1f yields TYPE_INT_COLOR_RGB4, which is declared first of the three constants
     * sharing that value.
     */
    TYPE_LAST_INT(0x1f);    // End of integer type support

}
