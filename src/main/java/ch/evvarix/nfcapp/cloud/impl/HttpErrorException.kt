/*
 * Carries an HTTP error code and an optional message as an HttpCloudException.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.HttpCloudException

class HttpErrorException(
    httpErrorCode: Int,
    message: String?
) : HttpCloudException(httpErrorCode, message)
