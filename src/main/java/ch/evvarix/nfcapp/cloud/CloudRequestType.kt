package ch.evvarix.nfcapp.cloud

import com.google.common.base.Predicate

/** Defines types of Cloud requests of type [T]. */
interface CloudRequestType<T : CloudRequest> {

    /** Gets the Cloud requests handler for requests of this type. */
    fun getUploader(): CloudUploadHandler<*>

    /** Creates a `CloudOutcome` entity from the specified [request]. */
    fun createRecord(request: T): CloudOutcome

    /** Returns true if this request type requires the current user to be logged in; otherwise, false. */
    fun requiresLogin(): Boolean = false

    /** Returns a Guava predicate which filters and returns only non-null requests of this type. */
    fun getRequestFilter(): Predicate<T>

    /** Returns a Guava predicate which returns true only for requests of this type which failed but should be attempted again. */
    fun getRetryFilter(): Predicate<T>

    /** Returns a Guava predicate which returns true only for requests of this type which succeeded. */
    fun getSuccessFilter(): Predicate<T>

    /** Returns the type object for the [CloudRequest] instances of interest. */
    fun getRequestClass(): Class<T>

    /** Returns a comparator for request queue sorting by timestamp. */
    fun getComparator(): Comparator<T> = Comparator<CloudRequest> { r1, r2 -> r1.timestamp.compareTo(r2.timestamp) } as Comparator<T>

    /** Gets the maximum number of retry attempts that should be performed for this request type. Return 0 to disable retry
     * attempts completely, return -1 to always retry until successful. Defaults to -1. */
    fun getMaxRetries(): Int = -1

    /** Gets a value indicating whether this request type defines a finite number of retry attempts. A value of true indicates that
     * a finite number of retry attempts is specified; a value of false would indicate infinite retries until a request succeeded.*/
    fun getSupportsRetry() = getMaxRetries() != -1

    /** Indicates whether this request type supports batched uploading. By default, request types are not batchable (value: false). */
    fun isBatchable(): Boolean = false

    /**
     * Splits the specified [requestQueue] into several batches. Note that irrespective
     * of implementation, the method MUST return the retained requests in the same order as
     * they appeared in the specified [requestQueue], otherwise behavior is undefined.
     *
     * @return a list of request groups (each being a request list) that can be processed in
     * parallel or sequentially as the [CloudConnector] sees fit.
     */
    fun splitIntoBatches(requestQueue: List<CloudRequest>): List<List<CloudRequest>> = listOf(requestQueue)

    /**
     * Empty companion so that extension members can be declared on CloudRequestType itself.
     */
    companion object

}
