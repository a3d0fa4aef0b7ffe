package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater

import java.io.File

interface CodeGenerator {

    /**
     * Class name without package. AbsCodeGenerator also uses it as the file name.
     */
    val simpleClassName: String

    val className: String

    /**
     * put the generated java source into [dir], like DIR/com/android/tools/MyClass.java
     */
    fun generateJavaSource(dir: File)
}
