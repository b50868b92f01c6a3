package ch.evvarix.nfcapp.model.ui

import android.content.Context
import android.content.res.Resources
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.google.common.base.MoreObjects
import androidx.annotation.Keep
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import javax.validation.constraints.Pattern
import org.hibernate.validator.constraints.NotEmpty

/**
 * Holds the translations of a certain string, keyed by language.
 * - The optional name is only used to identify the [TranslatedString] instance and must start
 * with a letter and only contain letters, numbers and underscore characters.
 * - The English text is always mandatory.
 */
@JsonDeserialize
class TranslatedString protected constructor(
        @JsonProperty(NAME)
        name: String?
) {

    /**
     * Holds the language texts and the optional name under the key "name". The insertion order is
     * kept, so [values] and [toString] list the name first, then English, then the rest.
     */
    private val translations: MutableMap<String, String> = LinkedHashMap()

    /**
     * A null name adds no entry, so [getName] then returns null.
     */
    init {
        set(NAME, name)
    }

    /**
     * Stores the translation for the given language, or removes it if the translation is `null`.
     */
    @JsonAnySetter
    private fun set(language: String, translation: String?) {
        // A null translation removes the entry rather than storing null. JSON null therefore
        // clears a language.
        if (translation != null) {
            translations[language] = translation
        } else {
            translations.remove(language)
        }
    }

    /**
     * Returns the translation for the language of the current locale of the given resources.
     */
    fun getTranslation(resources: Resources): String {
        return getTranslation(resources.configuration.locale)
    }

    /**
     * Returns the translation for the given language, falling back to English or an empty string.
     */
    fun getTranslation(languageIdentifier: String): String {
        // Falls back in order: the requested language, then English, then "". For example, with
        // {en: "Open", de: "Offen"}, asking for "fr" gives "Open".
        return translations[languageIdentifier] ?: en ?: ""
    }

    private fun getTranslation(locale: Locale): String {
        return getTranslation(locale.language)
    }

    /**
     * Returns the optional name of this TranslatedString.
     */
    @get:Pattern(regexp = "[a-zA-Z][0-9a-zA-Z_]*", message = "Name must start with a letter and only contain letters, numbers and underscore characters. (\${validatedValue})")
    val name: String? get() {
        return translations[NAME]
    }

    /**
     * putAll overwrites existing keys. A value keyed "en" or "name" replaces what the constructor
     * or [setEn] stored.
     */
    private fun set(values: Map<String, String>) {
        translations.putAll(values)
    }

    /**
     * required = true makes Jackson reject input that has no "en" property.
     */
    @JsonProperty(EN, required = true)
    private fun setEn(value: String?) {
        set(EN, value)
    }

    /**
     * Returns the required English translation.
     */
    @get:NotEmpty
    val en: String? get() {
        return translations[EN]
    }

    /**
     * Returns the raw, unmodifiable map of the translations as (lang-code -> string).
     */
    @get:JsonValue
    val values: Map<String, String>
        get() = Collections.unmodifiableMap(translations)

    override fun toString(): String {
        val helper = MoreObjects.toStringHelper(this)
        for ((key, value) in translations) {
            helper.add(key, value)
        }
        return helper.toString()
    }

    /**
     * Builder for [TranslatedString].
     */
    @Keep
    class Builder {
        private var name: String? = null
        private var en: String? = null
        private val values: MutableMap<String, String> = LinkedHashMap()

        /**
         * Set the mandatory English text.
         */
        fun en(en: String): Builder {
            this.en = en
            return this
        }

        /**
         * Set the optional name.
         *
         * This name is only used to identify the [TranslatedString] instance and must start
         * with a letter and only contain letters, numbers and underscore characters.
         */
        fun name(name: String?): Builder {
            this.name = name
            return this
        }

        /**
         * Add (or replace) the translation for the given language.
         */
        operator fun set(language: String, translation: String): Builder {
            values.put(language, translation)
            return this
        }

        fun build(): TranslatedString {
            // Pretty much the only thing we can check here:
            val en = requireNotNull(this.en) { "field 'en' is mandatory for TranslatedString named '$name'" }
            // [setEn] runs before [set], so a translation added through set("en", ...) on the
            // builder wins over [en].
            var result : TranslatedString = TranslatedString(name)
            result.setEn(en)
            result.set(values)
            return result
        }
    }

    companion object {
        /**
         * These keys share the map with the language codes, so getTranslation("name") returns the
         * name.
         */
        private const val EN = "en"
        private const val NAME = "name"

        @JvmStatic
        fun empty(): TranslatedString = Builder().en("").build()

        fun create(context: Context, resourceId: Int, name: String?): TranslatedString {
            val text = context.getString(resourceId)
            // With no name given, the resource text also becomes the name.
            return Builder().name(name ?: text).en(text).build()
        }

        @JvmStatic
        fun of(englishText: String) : TranslatedString {
            return Builder().name(englishText).en(englishText).build()
        }
    }
}
