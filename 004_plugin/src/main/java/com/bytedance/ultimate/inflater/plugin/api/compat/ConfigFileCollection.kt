package com.bytedance.ultimate.inflater.plugin.api.compat

import org.gradle.api.file.FileCollection
import org.gradle.api.tasks.InputFiles

/**
 * The config files a generate task reads, by origin; later origins win when configs are merged:
 * external library jars, then sub-project outputs, then the app project's own files.
 */
class ConfigFileCollection(
    @get:InputFiles val appProjectConfigFiles: FileCollection,
    @get:InputFiles val subProjectConfigFiles: FileCollection,
    @get:InputFiles val externalLibConfigFiles: FileCollection
)
