/*
 * Describes one UI screen: its layout, an optional image or image-name function, and its sections.
 * Jackson builds it through `Builder` rather than the constructor. It calls the `set`-prefixed
 * methods for each property present, then `build()`. Properties missing from JSON keep the
 * builder's defaults: `MAIN` layout, no image and no sections. `ScreenLayout` ties each layout to
 * an icon and a title string resource.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ch.evvarix.nfcapp.evvarix_devices.R
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder
import androidx.annotation.Keep
import javax.validation.Valid
import org.hibernate.validator.constraints.NotEmpty

@JsonDeserialize(builder = Screen.Builder::class)
data class Screen(
    val layout: ScreenLayout = ScreenLayout.MAIN,

    val image: String? = null,

    @field:Valid
    val getImageName: JavaScriptFunction? = null,

    @field:Valid
    @field:NotEmpty
    val sections: List<Section> = emptyList()
) {

    @Keep
    @Suppress("UNUSED")
    enum class ScreenLayout(@DrawableRes val iconDrawableId: Int, @StringRes val titleStringId: Int) {
        @JsonProperty("Main") MAIN(R.drawable.ic_home, R.string.screen_title_overview),
        @JsonProperty("Configuration") CONFIGURATION(R.drawable.ic_configuration, R.string.screen_title_configuration),
        @JsonProperty("Diagnosis") DIAGNOSIS(R.drawable.ic_diagnosis, R.string.screen_title_diagnosis),
        @JsonProperty("AdvancedOperations") ADVANCED_OPERATIONS(R.drawable.ic_magic_wand, R.string.screen_title_advanced_operations),
        DEVICE_VALUES(R.drawable.ic_device_values, R.string.screen_title_device_values)
    }

    companion object {

        @JvmField
        internal val EMPTY_SCREEN: Screen = Screen.Builder()
            .setLayout(ScreenLayout.CONFIGURATION)
            .build()
    }

    @JsonPOJOBuilder(withPrefix = "set", buildMethodName = "build")
    class Builder {

        private var getImageName: JavaScriptFunction? = null
        private var image: String? = null
        private var layout = ScreenLayout.MAIN
        /**
         * `setSections` replaces this list while `addSection` appends to it. Calling `setSections`
         * after `addSection` therefore discards the sections added earlier.
         */
        private var sections: MutableList<Section> = mutableListOf()

        fun setGetImageName(getImageName: JavaScriptFunction): Builder {
            this.getImageName = getImageName
            return this
        }

        fun setImage(image: String): Builder {
            this.image = image
            return this
        }

        fun setLayout(layout: ScreenLayout): Builder {
            this.layout = layout
            return this
        }

        fun setSections(sections: List<Section>): Builder {
            // Copying keeps later `addSection` calls from changing the caller's list.
            this.sections = sections.toMutableList()
            return this
        }

        fun addSection(section: Section): Builder {
            sections.add(section)
            return this
        }

        fun build(): Screen {
            // `toList()` takes a snapshot, so further builder calls do not alter a `Screen`
            // already built.
            return Screen(
                layout,
                image,
                getImageName,
                sections.toList()
            )
        }
    }
}
