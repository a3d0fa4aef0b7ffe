/*
 * Renders one Java source file per generator from a Mustache template, using a single shared
 * factory. Subclasses supply the package, template name and data model. generateJavaSource runs
 * the pre hook, creates the package directory, writes the file, and then runs the post hook.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater

import com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model.IGenerateModel
import com.github.mustachejava.DefaultMustacheFactory
import java.io.File
import java.io.FileWriter
import java.io.Writer

/**
 *
 * this class will cache template compile info.
 */
abstract class AbsCodeGenerator : CodeGenerator {
    companion object {

        private val mustacheFactory by lazy {
            object : DefaultMustacheFactory() {
                /**
                 * Writes values verbatim instead of HTML-escaping them, so characters such as < or
                 * & in generated Java stay intact.
                 */
                override fun encode(value: String, writer: Writer) {
                    writer.write(value)
                }
            }
        }
    }

    abstract val classPackage: String

    abstract fun createDataModel(): IGenerateModel

    abstract val templateName: String

    protected open fun preGenerateJavaSource(){}

    protected open fun postGenerateJavaSource(){}

    final override val className: String
        get() = "$classPackage.$simpleClassName"

    final override fun generateJavaSource(dir: File) {
        preGenerateJavaSource()

        // Dots become directory levels, so package a.b under dir writes to dir/a/b/Simple.java.
        val sourceDir = File(dir, classPackage.replace(".", File.separator))
        if (!sourceDir.exists()) {
            sourceDir.mkdirs()
        }
        val javaFile = File(sourceDir, "$simpleClassName.java")

        FileWriter(javaFile).use {
            mustacheFactory.compile("template/$templateName.java.mustache").execute(it, createDataModel())
        }

        postGenerateJavaSource()
    }
}
