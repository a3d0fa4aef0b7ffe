/*
 * Sets up the plugin: logging first, then the ultimateInflater extension so the build script can
 * fill it, then the project and the Android app extension go to the plugin API, and last the class
 * transform is registered.
 */
package com.bytedance.ultimate.inflater.plugin

import com.android.build.gradle.AppExtension
import com.bytedance.ultimate.inflater.plugin.internal.logger.Logger
import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * Plugin id `com.bytedance.ultimate.inflater`, applied after `com.android.application`.
 */
class UltimateInflaterPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        Logger.initialize(project)
        project.extensions.create(IUltimateInflaterExtension.NAME, UltimateInflaterExtension::class.java)
        // getByType throws if no AppExtension is registered, so com.android.application must
        // already be applied.
        val android = project.extensions.getByType(AppExtension::class.java)
        UltimateInflaterPluginAPI.postOnApply(project, android)
        android.registerTransform(UltimateInflaterTransform())
    }
}
