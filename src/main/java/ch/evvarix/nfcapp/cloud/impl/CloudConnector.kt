package ch.evvarix.nfcapp.cloud.impl

import app.auth.AuthException
import ch.evvarix.nfcapp.cloud.AuthenticationException
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudTimeoutException
import ch.evvarix.nfcapp.cloud.CloudUnavailableException
import retrofit2.Call
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Base of the cloud API clients: runs a Retrofit call and turns every failure into a
 * [CloudException]. Subclasses hear of token refreshes, authentication errors, error codes and
 * completed requests through the open hooks.
 */
abstract class CloudConnector {

    /** Called after the OAuth session fetched new tokens. */
    open fun onTokenRefreshed() {}

    /** Called when the cloud refused the credentials (HTTP 401, or no token could be had). */
    protected open fun onAuthError(errorCode: Int) {}

    /** Called with the status of every unsuccessful response. */
    protected open fun handleErrorCode(errorCode: Int) {}

    /** Called after every successful response. */
    protected open fun onRequestCompleted() {}

    /**
     * Runs the call and returns its successful response. An unsuccessful one is thrown as the
     * exception [mapErrorResponse] makes of it.
     */
    @Throws(CloudException::class)
    protected fun <T> executeCall(call: Call<out T>): Response<out T>? = executeMapped(call)

    /** Same as [executeCall]. */
    @Throws(CloudException::class)
    protected fun <T> execute(call: Call<out T>): Response<out T>? = executeCall(call)

    /**
     * Runs the call; an unsuccessful response is thrown as the exception [mapError] makes of it.
     * A timeout becomes CloudTimeoutException, a failed token request AuthenticationException and
     * any other I/O failure CloudUnavailableException.
     */
    @Throws(CloudException::class)
    protected fun <T> executeMapped(
        call: Call<out T>,
        mapError: (Response<*>) -> CloudException = this::mapErrorResponse
    ): Response<out T> {
        val response = try {
            call.execute()
        } catch (e: SocketTimeoutException) {
            throw CloudTimeoutException(e.message)
        } catch (e: AuthException) {
            val code = e.httpErrorCode ?: HTTP_UNAUTHORIZED
            onAuthError(code)
            throw AuthenticationException(e.message, code)
        } catch (e: IOException) {
            throw CloudUnavailableException(e.message)
        }

        if (response.isSuccessful) {
            onRequestCompleted()
            return response
        }

        val code = response.code()
        handleErrorCode(code)
        if (code == HTTP_UNAUTHORIZED) {
            onAuthError(code)
        }
        throw mapError(response)
    }

    /** The text of an error response, by default its raw body. */
    protected open fun errorMessage(response: Response<*>): String? = response.errorBody()?.string()

    /**
     * 401 and 403 become AuthenticationException, any other status HttpErrorException; both carry
     * the status code.
     */
    protected fun mapErrorResponse(response: Response<*>): CloudException {
        val code = response.code()
        val message = errorMessage(response) ?: response.message()
        return if (code == HTTP_UNAUTHORIZED || code == HTTP_FORBIDDEN) {
            AuthenticationException(message, code)
        } else {
            HttpErrorException(code, message)
        }
    }

    private companion object {
        const val HTTP_UNAUTHORIZED = 401
        const val HTTP_FORBIDDEN = 403
    }
}
