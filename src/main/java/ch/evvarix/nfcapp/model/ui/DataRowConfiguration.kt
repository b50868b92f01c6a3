/*
 * Names the parameters that supply a data row's values and axis bounds, and whether its line is
 * interpolated; JSON is read through DataRowConfigurationBuilder.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonDeserialize(builder = DataRowConfigurationBuilder::class)
data class DataRowConfiguration(
    val valueParameter: String?,
    val axisMinParameter: String?,
    val axisMaxParameter: String?,
    val interpolatedLine: Boolean
)
