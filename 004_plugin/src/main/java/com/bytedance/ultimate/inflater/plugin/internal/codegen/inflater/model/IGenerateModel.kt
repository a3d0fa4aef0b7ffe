/*
 * Shared package and name fields that each generation model here must provide.
 */
package com.bytedance.ultimate.inflater.plugin.internal.codegen.inflater.model

interface IGenerateModel {
    val classPackage: String
    val className: String
    val simpleClassName: String
}
