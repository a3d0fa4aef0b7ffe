package com.bytedance.ultimate.inflater.plugin.arsc

/**
 * The units of a complex dimension value, followed by the shifts and masks that take it apart.
 * Units come first, so a unit lookup by value finds them before a shift or mask of equal value.
 */
enum class Dimension(val value: Int) {
    COMPLEX_UNIT_PX(0),
    COMPLEX_UNIT_DIP(1),
    COMPLEX_UNIT_SP(2),
    COMPLEX_UNIT_PT(3),
    COMPLEX_UNIT_IN(4),
    COMPLEX_UNIT_MM(5),

    COMPLEX_UNIT_SHIFT(0),
    COMPLEX_UNIT_MASK(0xf),
    COMPLEX_RADIX_SHIFT(4),
    COMPLEX_RADIX_MASK(0x3),
    COMPLEX_MANTISSA_SHIFT(8),
    COMPLEX_MANTISSA_MASK(0xffffff);
}
