/*
 * Calls the cloud reports API to generate, list and download reports, and turns the responses into
 * files in the app cache or into report identifiers. Every public method first builds a ReportsApi
 * through createReportsApi, which restores the session from the tokens held by
 * cloudClientApiConnector. It then runs the call through the inherited executeMapped and casts the
 * result to the expected Response type. Auth errors and token refreshes reported to this connector
 * are passed on to cloudClientApiConnector. Request logging is built lazily and never lets a
 * formatting failure escape.
 */
package ch.evvarix.nfcapp.cloud

import android.content.Context
import ch.evvarix.nfcapp.cloud.impl.CloudConnector
import ch.evvarix.nfcapp.cloud.impl.OAuthCloudApiFactory
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest
import ch.evvarix.nfcapp.cloud.report.gen.ReportsApi
import ch.evvarix.nfcapp.cloud.report.gen.model.CommissioningData
import ch.evvarix.nfcapp.cloud.report.gen.model.MidTemplateData
import ch.evvarix.nfcapp.cloud.report.gen.model.ReportIdentificationDto
import ch.evvarix.nfcapp.cloud.report.gen.model.TemplateMetadata
import ch.ergon.android.util.Logger2.LogTag as Logger
import ch.ergon.android.util.writeToFile
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import correlation.CorrelationId
import okhttp3.ResponseBody
import retrofit2.Response
import util.toListOrNull
import java.io.File
import java.io.IOException
import java.util.TimeZone

@Suppress("TooManyFunctions")
internal class CloudReportClient(
    private val reportApi: OAuthCloudApiFactory<ReportsApi>,
    private val cloudConnectorFactory: CloudConnectorFactory,
    private val cloudClientApiConnector: CloudService,
    private val context: Context,
) : CloudConnector() {
    /**
     * Rebuilds the API for each call from the current access and refresh tokens, so a token
     * refreshed since the last request is used by the next one. The correlation id, which may be
     * null, is handed to getService.
     */
    private fun createReportsApi(correlationId: CorrelationId?): ReportsApi {
        reportApi.restoreSession(
            cloudClientApiConnector.getClientApiFactory().accessToken,
            cloudClientApiConnector.getClientApiFactory().refreshToken,
            this
        )
        return reportApi.getService(correlationId)
    }

    override fun onAuthError(statusCode: Int) {
        // Only 401 is forwarded, and any other status code reaching this override is ignored here.
        if (statusCode == 401) {
            cloudClientApiConnector.onAuthError(statusCode)
        }
    }

    override fun onTokenRefreshed() {
        cloudClientApiConnector.onTokenRefreshed()
    }

    fun generateCommissioningReport(report: CommissioningGenerateReportRequest): File {
        logCommissioningRequest(report)
        val commissioningData = toCommissioningData(report)
        val generateCommissioningReport = createReportsApi(report.correlationId)
            .createCommissioningReport(report.sic, report.nfcId, commissioningData)
        val response = executeMapped(generateCommissioningReport) as Response<ResponseBody>
        // Takes the first Content-Disposition value with the exact prefix and drops its 20
        // characters, so "attachment;filename=r1.pdf" gives "r1.pdf". If no header matches, the
        // name stays null and reportFileIn uses the default name.
        val generatedFileName = response
            .headers()
            .values("Content-Disposition")
            .firstOrNull { it.startsWith("attachment;filename=") }
            ?.substring(20)

        // The body is assumed present, so a null body throws here before any file is written.
        val inputString = response.body()!!.byteStream()
        val reportFile = reportFileIn(context.cacheDir, generatedFileName, "commissioning_report.pdf")
        inputString.writeToFile(reportFile)

        return reportFile
    }

    /**
     * Keeps only the last path element of the server-supplied name, so "../x/r.pdf" becomes
     * "r.pdf" inside directory. A null, empty, "." or ".." name falls back to defaultName.
     */
    private fun reportFileIn(directory: File, fileName: String?, defaultName: String): File {
        val name = fileName
            ?.let { File(it).name }
            ?.takeUnless { it.isEmpty() || it == "." || it == ".." }
        return File(directory, name ?: defaultName)
    }

    private fun toCommissioningData(report: CommissioningGenerateReportRequest): CommissioningData {
        val profileId = report.commissioningData.profileId
        val language = report.commissioningData.language
        val timezone = report.commissioningData.timezone
        val timestamp = report.commissioningData.timestamp
        val units = report.commissioningData.units
        // Unwraps each sample, and every sample must be set because a null sample throws on the
        // cast to Any.
        val values = report.commissioningData.deviceDataSample.values.mapValues { it.value.sample as Any }
        return CommissioningData(profileId, timestamp, language, timezone, units, values)
    }

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    private fun logCommissioningRequest(report: CommissioningGenerateReportRequest) {
        logRequest {
            "CommissioningGenerateReportRequest: " +
                    "CorrelationId: ${report.correlationId} " +
                    "Data: " +
                    "profileId: ${report.commissioningData.profileId}, " +
                    "timestamp: ${report.commissioningData.timestamp}, " +
                    "language: ${report.commissioningData.language}, " +
                    "timezone: ${report.commissioningData.timezone}, " +
                    "units: ${report.commissioningData.units}, " +
                    "deviceData: ${report.commissioningData.deviceDataSample}"
        }
    }

    /**
     * Requests a report built from the template data and returns the id the server assigns to it,
     * taken from a body that must be present.
     */
    fun generateZalveNix(report: GenerateReportRequest): String {
        logGenerateRequest(report)
        // The timezone is the device's default zone id, such as "Europe/Zurich", not a value from
        // the request.
        val templateMetaData = TemplateMetadata(
            report.templateData.templateId,
            report.templateData.language.languageIdentifier,
            TimeZone.getDefault().id
        )
        val midTemplateData = MidTemplateData(
            templateMetaData,
            report.templateData.values,
        )
        val generateReport =
            createReportsApi(report.correlationId).createZalveNix(
                report.serialNumber,
                report.sic,
                report.nfcId,
                midTemplateData,
            )
        // An error response first goes to mapResponse with this request's correlation id, so a 403
        // can be given a specific meaning before the default mapping applies.
        val response = executeMapped(generateReport) { mapResponse(it, report.correlationId) }
                as Response<ReportIdentificationDto>
        return response.body()!!.id
    }

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    private fun logGenerateRequest(report: GenerateReportRequest) {
        logRequest {
            // image payloads are replaced by their size to keep the log short
            val values = report.templateData.values.map {
                // The casts assume installationImages is a list of maps. A mismatch throws inside
                // the lambda and is caught by logRequest, so the report request still goes ahead.
                when (it.key) {
                    "installationImages" ->
                        "installationImages: ${(it.value as List<*>).mapIndexed { index: Int, imageObject ->
                            "image $index: ${(imageObject as Map<*, *>).map {
                                when (it.key) {
                                    "image" -> "imageSize: ${it.value.toString().length}"
                                    else -> it.toString()
                                }
                            }}"
                        }}"
                    else -> it.toString()
                }
            }
            "GenerateReportRequest: " +
                    "Serial: ${report.serialNumber} " +
                    "CorrelationId: ${report.correlationId} " +
                    "Data: " +
                    "templateId: ${report.templateData.templateId}, " +
                    "language: ${report.templateData.language}, " +
                    "values: $values"
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun logRequest(serialize: () -> String) {
        // Returning before serialize runs avoids building the string when debug output is off.
        if(!logger.isLoggable()) return
        // Any exception from serialize is logged as an error and swallowed, so logging never
        // aborts the report call.
        try {
            logger.debug(serialize())
        } catch (e: Exception) {
            logger.error("Error serializing report request: ${e.message}")
        }
    }

    fun loadReport(loadReportRequest: LoadReportRequest): File {
        // toApiReportType must map the requested type, since its result is forced non-null.
        val response =
            executeMapped(createReportsApi(loadReportRequest.correlationId).getReport(
                ReportTypeMapper.toApiReportType(loadReportRequest.reportType)!!,
                loadReportRequest.reportId,
                loadReportRequest.sic,
                loadReportRequest.nfcId,
                null,
            )) as Response<ResponseBody>

        val inputString = response.body()!!.byteStream()
        // Every load writes to the same cache file name, so each call overwrites the previous
        // download.
        val reportFile = File(context.cacheDir, "report.pdf")
        inputString.writeToFile(reportFile)

        return reportFile
    }

    fun getReportsList(request: GetReportsListRequest): List<ReportDescriptor> {
        val response = executeMapped(
            createReportsApi(request.correlationId).getReportList(request.sic, request.nfcId, request.slaveSerial)
        ) as Response<List<ReportIdentificationDto>>
        // A missing body yields an empty list rather than an error.
        val list = response.body() ?: return emptyList()

        // Unsupported types are dropped first, which is why the later toAppReportType result is
        // forced non-null. If toListOrNull yields null, the method still returns an empty list.
        return list
            .filter { ReportTypeMapper.isSupportedReportType(it.reportType) }
            .map {
                ReportDescriptor(
                    ReportTypeMapper.toAppReportType(it.reportType)!!, it.id)
            }
            .toListOrNull() ?: emptyList()
    }

    /**
     * Reads the error body as text, parses it as ReportApiError with unknown fields ignored and
     * returns its detail message. An absent body, or an IOException while parsing, gives null.
     */
    override fun errorMessage(response: Response<*>) = response.errorBody()
        ?.string()
        ?.let {
            val jacksonObjectMapper = jacksonObjectMapper()
            @Suppress("SwallowedException")
            try {
                jacksonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                jacksonObjectMapper.readValue(it, ReportApiError::class.java)
            } catch (e: IOException) {
                null
            }
        }?.getDetailMessage()

    private fun mapResponse(response: Response<*>, correlationId: CorrelationId): CloudException {
        // A 403 becomes "Unknown device" only when the current user holds the
        // METERING_COMMISSIONER role, and the return inside let leaves mapResponse directly.
        if (response.code() == 403) {
            // If loading the user info throws a CloudException or finds no user, mapErrorResponse
            // handles the response like any other status.
            try {
                cloudConnectorFactory.loadUserInfo(correlationId)?.let { user ->
                    if ("METERING_COMMISSIONER" in user.roles) {
                        return HttpCloudException(response.code(), "Unknown device")
                    }
                }
            } catch (e: CloudException) {
                // fall back to the default error mapping
            }
        }
        return mapErrorResponse(response)
    }

    companion object {
        /**
         * One logger is shared by all instances and backs the isLoggable check in logRequest.
         */
        private val logger = Logger(CloudReportClient::class.java)
    }
}
