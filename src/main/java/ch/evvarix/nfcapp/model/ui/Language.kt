package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The languages texts of a profile (and reports) come in.
 */
enum class Language(val languageIdentifier: String) {
    @JsonProperty("en") EN("en"),
    @JsonProperty("de") DE("de"),
    @JsonProperty("fr") FR("fr"),
    @JsonProperty("it") IT("it")
}
