/*
 * Performs the version-check call through CloudConnector's executeCall. Each call gets its service
 * from the connector with a fresh CorrelationId, then maps the response body to
 * AppVersionSupportStatus. The error-code and completion hooks are empty, so only the return value
 * reports the outcome.
 */
package versioncheck

import ch.evvarix.nfcapp.cloud.impl.CloudConnector
import ch.evvarix.nfcapp.cloud.report.gen.VersionCheckerApi
import ch.evvarix.nfcapp.cloud.versionchecker.AppVersionSupportStatus
import ch.evvarix.nfcapp.cloud.versionchecker.VersionCheckCallParameters
import correlation.CorrelationId

class VersionCheckApiClient(private val connector: CloudApiConnector<VersionCheckerApi>) : CloudConnector() {

    private fun createApi() = connector.getService(CorrelationId())

    @Suppress("EmptyFunctionBlock")
    override fun handleErrorCode(errorCode: Int) {}

    @Suppress("EmptyFunctionBlock")
    override fun onRequestCompleted() {}

    /**
     * A null call result or a null body both give null through the safe call and the mapper.
     */
    fun checkVersion(parameters: VersionCheckCallParameters): AppVersionSupportStatus? {
        return toAppVersionSupportStatus(
            executeCall(createApi().checkAppVersion(
                parameters.appName,
                parameters.platformName,
                parameters.version
            )
            )?.body()
        )
    }
}
