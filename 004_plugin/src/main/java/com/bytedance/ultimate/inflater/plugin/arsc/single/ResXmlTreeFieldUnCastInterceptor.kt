/*
 * Dispatches each field passed to the interceptor to a per-field hook. It finds the hook by
 * comparing the field, through reflection, with specific declared fields of the chunk header,
 * string pool header, string pool and resource map classes, and last by checking for a
 * ResStringPoolRef field type. Every hook returns null here, so a subclass overrides only the
 * hooks for the fields whose bytes it wants to supply, as the tree header generator does for the
 * chunk size. Fields that match none of the checks also yield null.
 */
package com.bytedance.ultimate.inflater.plugin.arsc.single

import com.bytedance.ultimate.inflater.plugin.arsc.ResChunkHeader
import com.bytedance.ultimate.inflater.plugin.arsc.ResStringPool
import com.bytedance.ultimate.inflater.plugin.arsc.ResStringPoolHeader
import com.bytedance.ultimate.inflater.plugin.arsc.ResStringPoolRef
import com.bytedance.ultimate.inflater.plugin.arsc.ResXmlResourceMap
import com.bytedance.ultimate.inflater.plugin.arsc.UnCastInterceptor
import java.lang.reflect.Field

/**
 * Open and with no abstract members, so an anonymous subclass that overrides a single hook is
 * enough.
 */
open class ResXmlTreeFieldUnCastInterceptor : UnCastInterceptor {
    open fun interceptResXmlChunkHeaderSize(field: Field, value: Any): List<Byte>? {
        return null
    }

    open fun interceptResStringPoolHeaderStringCount(field: Field, value: Any): List<Byte>? {
        return null
    }

    open fun interceptResStringPoolHeaderStyleCount(field: Field, value: Any): List<Byte>? {
        return null
    }

    open fun interceptResStringPoolHeaderStringsStart(field: Field, value: Any): List<Byte>? {
        return null
    }

    open fun interceptResStringPoolHeaderStylesStart(field: Field, value: Any): List<Byte>? {
        return null
    }

    open fun interceptResStringPoolEntries(field: Field, value: Any): List<Byte>? {
        return null
    }

    open fun interceptResStringPoolEntryStyles(field: Field, value: Any): List<Byte>? {
        return null
    }

    open fun interceptResStringPoolStrings(field: Field, value: Any): List<Byte>? {
        return null
    }

    open fun interceptResStringPoolStyles(field: Field, value: Any): List<Byte>? {
        return null
    }

    open fun interceptResResourceMapResIds(field: Field, value: Any): List<Byte>? {
        return null
    }

    /**
     * Unlike the other hooks, this one receives the value already cast. It is reached by field
     * type, so it covers every ResStringPoolRef field not matched by an earlier branch, whatever
     * class declares it.
     */
    open fun interceptResStringPoolRef(field: Field, ref: ResStringPoolRef): List<Byte>? {
        return null
    }

    /**
     * Final, so subclasses cannot change the dispatch order. Branches are tried top to bottom and
     * the first match wins. Each comparison looks the field up again with getDeclaredField. Field
     * equality needs the same declaring class, name and type, so a same-named field declared in
     * another class does not match.
     */
    final override fun intercept(field: Field, value: Any): List<Byte>? {
        return when {
            // This compares with the size field of ResChunkHeader itself, so the size of any
            // ResChunkHeader reaches this hook, not only the tree header's.
            field == ResChunkHeader::class.java.getDeclaredField(ResChunkHeader::size.name) -> {
                interceptResXmlChunkHeaderSize(field, value)
            }
            field == ResStringPoolHeader::class.java.getDeclaredField(ResStringPoolHeader::stringCount.name) -> {
                interceptResStringPoolHeaderStringCount(field, value)
            }
            field == ResStringPoolHeader::class.java.getDeclaredField(ResStringPoolHeader::styleCount.name) -> {
                interceptResStringPoolHeaderStyleCount(field, value)
            }
            field == ResStringPoolHeader::class.java.getDeclaredField(ResStringPoolHeader::stringsStart.name) -> {
                interceptResStringPoolHeaderStringsStart(field, value)
            }
            field == ResStringPoolHeader::class.java.getDeclaredField(ResStringPoolHeader::stylesStart.name) -> {
                interceptResStringPoolHeaderStylesStart(field, value)
            }
            field == ResStringPool::class.java.getDeclaredField(ResStringPool::entries.name) -> {
                interceptResStringPoolEntries(field, value)
            }
            field == ResStringPool::class.java.getDeclaredField(ResStringPool::entryStyles.name) -> {
                interceptResStringPoolEntryStyles(field, value)
            }
            field == ResStringPool::class.java.getDeclaredField(ResStringPool::strings.name) -> {
                interceptResStringPoolStrings(field, value)
            }
            field == ResStringPool::class.java.getDeclaredField(ResStringPool::styles.name) -> {
                interceptResStringPoolStyles(field, value)
            }
            field == ResXmlResourceMap::class.java.getDeclaredField(ResXmlResourceMap::resIds.name) -> {
                interceptResResourceMapResIds(field, value)
            }
            field.type == ResStringPoolRef::class.java -> {
                interceptResStringPoolRef(field, value as ResStringPoolRef)
            }
            else -> null
        }
    }
}
