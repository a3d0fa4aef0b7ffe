/*
 * Pairs a table entry header with the single resource value following it.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

@ResStringPoolRefContainer
data class ResValueResTableEntry(
        @unit_size_t_group override val entry: ResTableEntry,
        @unit_size_t_group val resValue: ResValue) : IResTableEntry
