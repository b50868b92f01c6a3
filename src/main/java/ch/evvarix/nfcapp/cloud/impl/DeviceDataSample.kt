/*
 * Holds named DataSample values, and toString renders them in JSON style, such as {"a": x, "b":
 * y}, with keys not escaped.
 */
package ch.evvarix.nfcapp.cloud.impl

import androidx.annotation.Keep

@Keep
open class DeviceDataSample(val values: Map<String, DataSample>) {

    override fun toString(): String {
        return "{" + values.entries.joinToString(", ") { (key, value) -> "\"$key\": $value" } + "}"
    }
}
