/*
 * Groups HTTP statuses 409, 423, 429 and 503 into one set.
 */
package ch.evvarix.nfcapp.cloud

object RetryStatusCodes {

    val retryStatusCodes: Set<Int> = setOf(
            409,
            423,
            429,
            503)
}
