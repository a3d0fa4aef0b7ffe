/*
 * Runs the aapt command-line tool and exposes what it produces from the test resources. entries
 * packages the resources into an .ap_ on first use and loads every zip entry into memory, and ids
 * parses the R.java written in the same run. Because ids reads entries first, the R file always
 * exists before it is searched.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.io.File
import java.nio.file.Files
import java.util.zip.ZipFile

/**
 * Packages src/test/resources/arsc with Debian's aapt, once per run, into a temp dir.
 */
object Aapt {
    val dir: File = Files.createTempDirectory("arsc").toFile().also {
        Runtime.getRuntime().addShutdownHook(Thread { it.deleteRecursively() })
    }

    /**
     * Merges stderr into stdout and reads all of it before waitFor, and a nonzero exit throws
     * IllegalStateException carrying the output.
     */
    fun run(vararg args: String): String {
        val process = ProcessBuilder("aapt", *args).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { output }
        return output
    }

    /** The entries of the .ap_, by name. */
    val entries: Map<String, ByteArray> by lazy {
        // Needs the test resources as plain files on disk, since aapt is given their directory.
        val src = File(Aapt::class.java.getResource("/arsc/AndroidManifest.xml")!!.toURI()).parent
        run(
            "package", "-f", "-M", "$src/AndroidManifest.xml", "-S", "$src/res", "-F", "$dir/out.ap_", "-J", "$dir",
            "-I", "/usr/share/android-framework-res/framework-res.apk"
        )
        ZipFile("$dir/out.ap_").use { zip ->
            zip.entries().toList().associate { it.name to zip.getInputStream(it).readBytes() }
        }
    }

    /** "type/name" to id, from the R.java aapt wrote. */
    val ids: Map<String, Int> by lazy {
        // Holds the last nested class name seen, so "class id" followed by "int root=0x…;" gives
        // the key "id/root".
        var type = ""
        entries.size // runs aapt first
        dir.walk().first { it.name == "R.java" }.readLines().mapNotNull { line ->
            Regex("class (\\w+)").find(line)?.let { type = it.groupValues[1] }
            // parseUnsignedInt reads eight hex digits such as ffffffff as -1 instead of
            // overflowing.
            Regex("int (\\w+)=0x(\\w+);").find(line)?.let {
                "$type/${it.groupValues[1]}" to Integer.parseUnsignedInt(it.groupValues[2], 16)
            }
        }.toMap()
    }

    /**
     * Zero-padded lowercase hex with a 0x prefix, the form the parsed trees give reference
     * attributes; an unknown key throws.
     */
    fun hex(key: String) = "0x%08x".format(ids.getValue(key))

    fun tree(name: String) = entries.getValue(name).toResXmlTree()
}
