package ch.evvarix.nfcapp.cloud

/**
 * What [CloudUploadHandler.upload] declares. It is CloudException itself: the upload's callers
 * catch its subclasses (AuthenticationException, HttpCloudException) one by one.
 */
typealias CloudUploadException = CloudException
