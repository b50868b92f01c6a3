/*
 * Two options that Jackson reads and writes as "no" and "powered".
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.annotation.JsonProperty

enum class PoweredOption {
    @JsonProperty("no")
    NO,
    @JsonProperty("powered")
    POWERED
}
