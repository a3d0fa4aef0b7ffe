/*
 * Read cursor over a fixed byte list. All offsets are relative to currentIndex, which callers move
 * forward as fields are consumed.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

data class ByteList(
    private val data: List<Byte>
) {
    val size = data.size
    var currentIndex = 0
        private set

    val isValid: Boolean
        get() = currentIndex < size

    operator fun plusAssign(move: Int) {
        currentIndex += move
    }

    operator fun minusAssign(move: Int) {
        currentIndex -= move
    }

    fun castToInt(fromIndexOffset: Int, toIndexOffset: Int): Int {
        return subList(fromIndexOffset, toIndexOffset).toInt()
    }

    /**
     * Reads little-endian from the cursor and then advances. For example, at index 8 a size of 4
     * reads bytes 8 to 11 and leaves the cursor at 12.
     */
    fun castToIntAndPlusAssign(size: Int): Int {
        val value = castToInt(0, size)
        this += size
        return value
    }

    /**
     * The end offset is size minus currentIndex, so the slice always runs to the end of the data.
     */
    fun subList(fromIndexOffset: Int): List<Byte> {
        return subList(fromIndexOffset, data.size - currentIndex)
    }

    fun subList(fromIndexOffset: Int, toIndexOffset: Int): List<Byte> {
        return subList(currentIndex, fromIndexOffset, toIndexOffset)
    }

    fun subList(baseIndex: Int, fromIndexOffset: Int, toIndexOffset: Int): List<Byte> {
        val fromIndex = baseIndex + fromIndexOffset
        val toIndex = baseIndex + toIndexOffset
        return data.subList(fromIndex, toIndex)
    }
}
