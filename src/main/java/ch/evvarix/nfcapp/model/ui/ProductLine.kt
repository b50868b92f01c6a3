/*
 * Two product lines whose JSON names come from each constant's JsonProperty value.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Product line Enum
 */
enum class ProductLine {

    @JsonProperty(value = "Evvarix")
    EVVARIX,

    @JsonProperty(value = "ZoneEase")
    ZONE_EASE;
}
