package ch.evvarix.nfcapp.cloud

/**
 * A project could not be fetched from the cloud or taken over locally. Unchecked, so Java callers
 * of the project sync need not declare it.
 */
open class CloudAccessException : RuntimeException {
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
