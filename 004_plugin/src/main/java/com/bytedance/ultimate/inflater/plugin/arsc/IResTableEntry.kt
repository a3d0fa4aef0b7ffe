/*
 * Parses a resource table entry from bytes, choosing the map form or the plain value form by
 * reading the common entry's complex flag first.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

sealed interface IResTableEntry {
    val entry: ResTableEntry
    companion object {
        const val NO_ENTRY = -0x00000001
        fun parse(byteList: ByteList): IResTableEntry {
            val entry = byteList.cast<ResTableEntry>()
            // flag bit 1 marks a complex (map) entry
            val isComplex = (entry.flags and ResTableEntry.FLAG_COMPLEX) != 0
            // Complex entries are read as ResTableMapEntry; every other entry is read as
            // ResValueResTableEntry.
            if (isComplex) {
                return byteList.cast<ResTableMapEntry>()
            }

            return byteList.cast<ResValueResTableEntry>()
        }
    }
}
