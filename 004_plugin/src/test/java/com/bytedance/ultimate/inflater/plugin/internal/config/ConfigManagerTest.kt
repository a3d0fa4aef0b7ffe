/*
 * Writes layout, view and layout-inflater-factory configs for an app, a sub-project and a jar,
 * hands them to ConfigManager.parseConfigFiles as one ConfigFileCollection, then reads the merged
 * results back through ConfigManager's getters. The checks cover which layouts are enabled, the
 * variant filter, per-view thread and context flags and the factory of each view. The second test
 * feeds one factory file that names a view under two factories.
 */
package com.bytedance.ultimate.inflater.plugin.internal.config

import com.bytedance.ultimate.inflater.plugin.api.compat.ConfigFileCollection
import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.LayoutNameInfo
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigManagerTest {

    /**
     * Creates parent directories and overwrites any existing file.
     */
    private fun write(file: File, text: String) = file.apply { parentFile.mkdirs() }.writeText(text)

    @Test
    fun mergesJarThenSubProjectThenApp() {
        val dir = Files.createTempDirectory("configs").toFile()
        val app = File(dir, "app/src/main/resources/META-INF/ultimate-inflater")
        write(File(app, "layout-config.toml"), "[a]\nvariants = [\"land\"]\nignoreDefaultVariant = true\n")
        write(File(app, "view-config.toml"), "main_thread = [\"V\"]\nactivity_context = [\"V\"]\n")
        write(File(app, "layout-inflater-factory-config.toml"), "default = [\"X\"]\n")
        val lib = File(dir, "lib/src/main/resources/META-INF/ultimate-inflater")
        write(File(lib, "layout-config.toml"), "[a]\nvariants = [\"v21\"]\n[s]\n")
        write(File(lib, "layout-inflater-factory-config.toml"), "F = [\"X\", \"Y\"]\n")
        // The jar holds the same file names under META-INF/ultimate-inflater.
        val jar = File(dir, "ext.jar")
        ZipOutputStream(jar.outputStream()).use { zip ->
            mapOf("layout-config.toml" to "[a]\n[j]\n", "view-config.toml" to "main_thread = [\"V\", \"J\"]\n").forEach {
                zip.putNextEntry(ZipEntry("META-INF/ultimate-inflater/${it.key}"))
                zip.write(it.value.toByteArray())
            }
        }
        // ProjectBuilder gives a Gradle project only so that files() can build the file
        // collections.
        val project = ProjectBuilder.builder().withProjectDir(File(dir, "app")).build()
        ConfigManager.parseConfigFiles(
            ConfigFileCollection(
                project.files(app.listFiles()),
                project.files(File(dir, "lib/build/intermediates/java_res/debug/out")),
                project.files(jar)
            )
        )

        // The union of the layout section names from all three sources.
        assertEquals(setOf("a", "s", "j"), ConfigManager.getEnableLayouts())
        // The app's [a] wins: land only, no default; a layout without config keeps its default only.
        val filter = ConfigManager.getLayoutVariantFilter()
        fun accepts(name: String) = filter(LayoutNameInfo.parse(name))
        // For a, the app's entry gives variants land with the default dropped, so only land passes
        // and the sub-project's v21 is ignored.
        assertTrue(accepts("res/layout-land/a.xml"))
        assertFalse(accepts("res/layout/a.xml"))
        assertFalse(accepts("res/layout-v21/a.xml"))
        assertTrue(accepts("res/layout/s.xml"))
        assertFalse(accepts("res/layout-land/s.xml"))
        // A class under both keys gets both flags; the jar's J stays.
        assertTrue(ConfigManager.isViewRequireMainThread("V") && ConfigManager.isViewRequireActivityContext("V"))
        assertTrue(ConfigManager.isViewRequireMainThread("J"))
        assertFalse(ConfigManager.isViewRequireActivityContext("J"))
        // The app's "default" factory beats the sub-project's for X and implies an activity context.
        assertEquals("default", ConfigManager.getLayoutInflaterFactory("X"))
        assertTrue(ConfigManager.isViewRequireActivityContext("X"))
        // Only named factories are listed: default is left out, so F is all that remains.
        assertEquals(setOf("F"), ConfigManager.getAllLayoutInflaterFactories())
    }

    @Test(expected = IllegalStateException::class)
    fun viewWithTwoFactoriesInOneFileThrows() {
        // One file that maps V to both A and B must throw IllegalStateException.
        ConfigManager.parseLayoutInflaterFactoryConfig("A = [\"V\"]\nB = [\"V\"]\n".toByteArray())
    }
}
