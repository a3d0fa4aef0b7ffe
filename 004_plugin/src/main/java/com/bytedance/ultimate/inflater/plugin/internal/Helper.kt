package com.bytedance.ultimate.inflater.plugin.internal

import com.android.build.gradle.api.ApplicationVariant
import java.io.File
import java.util.Locale
import org.gradle.api.Project

object Helper {
    /**
     * The variant's output root of the generated Java sources, e.g.
     * build/generated/source/ultimateInflater/debug.
     */
    fun createGeneratedSourceRoot(project: Project, variant: ApplicationVariant): File {
        return File(project.buildDir, toSystemPath("generated/source/ultimateInflater/${variant.dirName}"))
    }
}

/**
 * "debug" gives "Debug", whatever the default locale.
 */
fun String.capitalizeUS(): String = replaceFirstChar { it.titlecase(Locale.US) }

/**
 * Eight hex digits after "0x", e.g. 0x7f0b001c, a Java int literal.
 */
fun Int.toHex(): String = String.format("0x%08x", this)

/**
 * Reads the "0x…" strings the arsc code writes; values above 0x7fffffff wrap to negative Ints.
 */
fun String.hexToInt(): Int = removePrefix("0x").toLong(16).toInt()

/**
 * "a.b.C" gives "C".
 */
fun String.simpleClassName(): String = substringAfterLast('.')

/**
 * A file that starts with the local file header signature "PK\u0003\u0004" (jar, zip, aar).
 */
fun File.isZipFile(): Boolean {
    if (!isFile || length() < 4) {
        return false
    }
    val head = inputStream().use { it.readNBytes(4) }
    return head.contentEquals(byteArrayOf(0x50, 0x4B, 0x03, 0x04))
}

/**
 * "/build/" gives "\build\" on Windows.
 */
fun toSystemPath(path: String): String = path.replace('/', File.separatorChar)
