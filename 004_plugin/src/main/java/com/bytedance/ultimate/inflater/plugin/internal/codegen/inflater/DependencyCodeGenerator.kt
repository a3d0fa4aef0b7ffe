/*
 * Lets a generator name other generators, which allDependencies expands recursively.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater

interface DependencyCodeGenerator : CodeGenerator {

    fun dependencies(): List<CodeGenerator>
}
