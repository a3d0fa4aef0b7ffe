/*
 * Describes one resource table configuration record as nested data classes. Each property is
 * tagged with a width annotation such as unit_8_t, unit_16_t or unit_32_t, with unit_size_t_group,
 * or with a FieldCast naming a caster class. The casters here turn a fixed-size prefix of a
 * ByteList into a StringValue. They also report that same fixed size as the field's width.
 */
package com.bytedance.ultimate.inflater.plugin.arsc

import java.lang.reflect.Field

data class ResTableConfig(
    @unit_32_t
    val size: Int,

    @unit_size_t_group
    val imsi: Imsi,
    @unit_size_t_group
    val locale: Locale,
    @unit_size_t_group
    val screenType: ScreenType,
    @unit_size_t_group
    val input: Input,
    @unit_size_t_group
    val screenSize: ScreenSize,
    @unit_size_t_group
    val version: Version,
    @unit_size_t_group
    val screenConfig: ScreenConfig,
    @unit_size_t_group
    val screenSizeDp: ScreenSizeDp,
    @FieldCast(FieldLocaleScriptCaster::class)
    val localeScript: StringValue,
    @FieldCast(FieldLocaleVariantCaster::class)
    val localeVariant: StringValue,
    @unit_size_t_group
    val screenConfig2: ScreenConfig2,
) {
    /**
     * Keeps the raw bytes next to the decoded text, so the original width and zero padding are not
     * lost when the string is built.
     */
    data class StringValue(
        val data: List<Byte>,
        val value: String
    )

    abstract class StringFieldCaster : DefaultFieldCaster<StringValue>() {
        abstract val stringSize: Int
        /**
         * Ignores the value and returns the subclass's constant, so every StringValue from one
         * caster reports the same width.
         */
        final override fun getFieldSize(field: Field, value: StringValue): Int {
            return stringSize
        }

        final override fun cast(field: Field, byteList: ByteList): StringValue {
            // Reads only the first stringSize bytes. For example, the script caster takes 4 bytes
            // and the variant caster takes 8, whatever follows in the list.
            return byteList.subList(0, stringSize).let {
                StringValue(it, createString(it.toByteArray()))
            }
        }

        /**
         * Kotlin's String(ByteArray) decodes as UTF-8, and zero padding bytes stay in the result
         * as NUL characters.
         */
        open fun createString(data: ByteArray) = String(data)

    }

    class FieldLocaleScriptCaster : StringFieldCaster() {
        override val stringSize: Int
            get() = 4

    }

    class FieldLocaleVariantCaster : StringFieldCaster() {
        override val stringSize: Int
            get() = 8

    }

    data class Imsi(
        @unit_16_t
        val mcc: Int,
        @unit_16_t
        val mnc: Int
    )

    data class Locale(
        @unit_16_t
        @FieldCast(FieldLanguageCaster::class)
        val language: StringValue,
        @unit_16_t
        @FieldCast(FieldCountryCaster::class)
        val country: StringValue
    ) {

        class FieldLanguageCaster : StringFieldCaster() {
            override val stringSize: Int
                get() = 2

            // Two zero bytes mean no language qualifier.
            override fun createString(data: ByteArray): String {
                // Only these two bytes are checked, because stringSize is 2; a zero in just one of
                // them still goes to the default decoding.
                return if (data[0] == 0.toByte() && data[1] == 0.toByte()) {
                    "any"
                } else super.createString(data)
            }

        }

        /**
         * Unlike the language caster, there is no "any" substitution here, so an all-zero country
         * decodes to two NUL characters.
         */
        class FieldCountryCaster : StringFieldCaster() {
            override val stringSize: Int
                get() = 2


        }

    }

    data class ScreenType(
        @unit_8_t
        val orientation: Int,
        @unit_8_t
        val touchScreen: Int,
        @unit_16_t
        val density: Int
    )

    data class Input(
        @unit_8_t
        val keyboard: Int,
        @unit_8_t
        val navigation: Int,
        @unit_8_t
        val inputFlags: Int,
        @unit_8_t
        val inputPad: Int
    )

    data class ScreenSize(
        @unit_16_t
        val screenWidth: Int,
        @unit_16_t
        val screenHeight: Int
    )

    data class Version(
        @unit_16_t
        val sdkVersion: Int,
        @unit_16_t
        val minorVersion: Int
    )

    data class ScreenConfig(
        @unit_8_t
        val screenLayout: Int,
        @unit_8_t
        val uiMode: Int,
        @unit_16_t
        val smallestScreenWidthDp: Int
    )

    data class ScreenConfig2(
        @unit_8_t
        val screenLayout2: Int,
        @unit_8_t
        val uiMode: Int,
        @unit_16_t
        val screenConfigPad2: Int
    )

    data class ScreenSizeDp(
        @unit_16_t
        val screenWidthDp: Int,
        @unit_16_t
        val screenHeightDp: Int
    )

}
