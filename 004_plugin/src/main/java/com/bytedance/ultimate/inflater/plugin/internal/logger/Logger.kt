/*
 * Declares a singleton whose initialize method takes the Gradle Project and runs no statements.
 */
package com.bytedance.ultimate.inflater.plugin.internal.logger

import org.gradle.api.Project

object Logger {
    fun initialize(project: Project) {
    }
}
