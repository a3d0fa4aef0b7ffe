/*
 * Sums an Int selector over a list or array with a plain loop; empty input gives 0, and overflow
 * wraps as Int addition does.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

inline fun <E> List<E>.sumOf(selector: (E) -> Int): Int {
    var sum: Int = 0
    for (element in this) {
        sum += selector(element)
    }
    return sum
}

inline fun <E> Array<out E>.sumOf(selector: (E) -> Int): Int {
    var sum: Int = 0
    for (element in this) {
        sum += selector(element)
    }
    return sum
}
