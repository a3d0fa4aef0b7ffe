/*
 * Converts between little-endian byte lists of 1 to 4 bytes and numbers, and formats bytes as hex.
 * Any other length throws.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.nio.ByteBuffer

/**
 * The masks undo sign extension, so [0x34, 0x12] gives 0x1234 and [0xFF] gives 255, not -1.
 */
fun List<Byte>.toLong(): Long {
    return when (size) {
        1 -> {
            (this[0].toLong() and 0x000000FF)
        }
        2 -> {
            (this[0].toLong() and 0x000000FF) or
                    (this[1].toLong() shl 8 and 0x0000FFFF)
        }
        3 -> {
            (this[0].toLong() and 0x000000FF) or
                    (this[1].toLong() shl 8 and 0x0000FFFF) or
                    (this[2].toLong() shl 16 and 0x00FFFFFF)
        }
        4 -> {
            (this[0].toLong() and 0x000000FF) or
                    (this[1].toLong() shl 8 and 0x0000FFFF) or
                    (this[2].toLong() shl 16 and 0x00FFFFFF) or
                    (this[3].toLong() shl 24 and 0xFFFFFFFF)
        }
        else -> throw IllegalStateException("Invalid size, size must be 1, 2 , 3 or 4")
    }
}

/**
 * Four bytes with the top bit set turn negative when truncated; [0xFF, 0xFF, 0xFF, 0xFF] gives -1.
 */
fun List<Byte>.toInt(): Int {
    return toLong().toInt()
}

fun List<Byte>.toHex(): String {
    // Reversing the bytes puts the most significant one first, so [0x0A, 0x01] prints as 0x010a.
    return "0x" + map { listOf(it) }.reversed().joinToString(separator = "") {
        val hex = Integer.toHexString(it.toInt())
        // fill zero
        if (hex.length == 1) {
            "0" + hex
        } else {
            hex
        }
    }
}

fun Int.toByteList(size: Int): List<Byte> {
    // ByteBuffer writes big-endian, so index 3 holds the lowest byte. Picking from 3 downward
    // gives little-endian output and drops the higher bytes; 0x1234 with size 2 gives [0x34,
    // 0x12].
    val byteList = ByteBuffer.allocate(Int.SIZE_BYTES).putInt(this).array().toList()
    return when(size) {
        1 -> {
            listOf(
                byteList[3],
            )
        }
        2 -> {
            listOf(
                byteList[3],
                byteList[2],
            )
        }
        3 -> {
            listOf(
                byteList[3],
                byteList[2],
                byteList[1],
            )
        }
        4 -> {
            listOf(
                byteList[3],
                byteList[2],
                byteList[1],
                byteList[0],
            )
        }
        else -> throw IllegalStateException("Invalid size, size must be 1, 2, 3 or 4")
    }
}

fun List<Byte>.toByteList(): ByteList {
    return ByteList(this)
}
