/*
 * Marker kept at runtime, so reflection can see it, for classes that hold a string pool reference.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ResStringPoolRefContainer
