/*
 * Defines generators that each emit one Java class. Two helpers expand a generator into its
 * transitive dependencies and merge intermediate generators of the same class into one.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater

import java.io.File

interface CodeGenerator {

    val simpleClassName: String

    val className: String

    /**
     * put the generated java source into [dir], like DIR/com/android/tools/MyClass.java
     */
    fun generateJavaSource(dir: File)
}

/**
 * collect the direct dependencies, followed by the dependencies of every
 * [DependencyCodeGenerator] among them, recursively; null if there are none.
 */
fun CodeGenerator.allDependencies(): List<CodeGenerator>? {
    val dependencyList = arrayListOf<CodeGenerator>()
    if (this is DependencyCodeGenerator) {
        val dependencies = this.dependencies()

        dependencyList.addAll(dependencies)

        val subDependencies = dependencies
                .filterIsInstance<DependencyCodeGenerator>()
                .flatMap {
                    // No deduplication happens, so a generator reached through two dependencies
                    // appears twice.
                    it.allDependencies() ?: emptyList()
                }

        if (subDependencies.isNotEmpty()) {
            dependencyList.addAll(subDependencies)
        }
    }

    // Gives null rather than an empty list, and a generator that is not a DependencyCodeGenerator
    // always yields null.
    return if (dependencyList.isNotEmpty()) {
        dependencyList
    } else {
        null
    }
}


/**
 * 将所有类相同的[IntermediateCodeGenerator]按类分组，由每组的第一个生成器
 * compose同组的全部生成器，并只保留这一个。返回结果大小与入参相同，或者更小
 */
fun List<CodeGenerator>.finishIntermediate(): List<CodeGenerator> {
    val intermediate = ArrayList<IntermediateCodeGenerator>()
    val codeGenerators = ArrayList<CodeGenerator>()

    forEach {
        if (it is IntermediateCodeGenerator) {
            intermediate.add(it)
        } else {
            codeGenerators.add(it)
        }
    }

    // The first generator of each class group composes the whole group, itself included. For
    // example, A1, A2, B1 make A1 compose [A1, A2] and B1 compose [B1].
    intermediate
            .groupBy {
                it::class.java
            }
            .values
            .forEach {

                it
                    .first()
                    .compose(it)
            }

    // Non-intermediate generators come first in input order, followed by one survivor per class,
    // ordered by first appearance.
    return codeGenerators + intermediate.groupBy { it::class.java }.values.map { it.first() }
}
