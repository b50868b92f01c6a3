/*
 * Builds cloud report requests from a device configuration, sends them through the injected report
 * service, and turns each outcome into a result object plus an assistant event-log entry. The
 * generate, list, load and commissioning paths each derive device identifiers through CloudDevice
 * and call cloudRequestExecutor. They log success only when a non-null result comes back; on a
 * caught exception they log the failure and return a failure result. Stored GEN_REPORT requests
 * are read back from persistenceFacade to produce an error message, a newline-joined
 * correlation-id list or a count. HTTP and authentication error codes map to ReportErrorType both
 * for live exceptions and for the stored state of earlier requests.
 */
package app.report

import android.content.Context
import configuration.DeviceConfiguration2 as DeviceConfiguration
import app.device.config.CloudEventLoggingSettings
import com.squareup.otto.Bus
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.AuthenticationException
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudRequestFactory
import ch.evvarix.nfcapp.cloud.CloudReportService
import ch.evvarix.nfcapp.cloud.CloudResult
import ch.evvarix.nfcapp.cloud.HttpCloudException
import ch.evvarix.nfcapp.cloud.ReportDescriptor
import ch.evvarix.nfcapp.cloud.ReportIdResult
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.cloud.ReportTemplateData
import ch.evvarix.nfcapp.cloud.RetryStatusCodes
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.HttpErrorException
import ch.evvarix.nfcapp.cloud.impl.VavapValueMapper
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningDataRequest
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest
import ch.evvarix.nfcapp.persistence.CloudRequestStore
import ch.evvarix.nfcapp.profile.BrokeredSlaveException
import ch.evvarix.nfcapp.profile.SlaveType
import ch.evvarix.nfcapp.profile.Unit
import ch.evvarix.nfcapp.profile.Unit.Category
import ch.evvarix.nfcapp.profile.getExactlyOneBrokeredSlaveForType
import ch.ergon.android.util.Logger2 as Logger
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Every collaborator is a constructor-injected val and the class holds no mutable fields, so each
 * call depends only on its arguments and these services.
 */
class ReportGenerator(
        private val cloudConnector: CloudConnectorFactory,
        private val persistenceFacade: CloudRequestStore,
        private val cloudRequestExecutor: CloudReportService,
        private val eventBus: Bus,
        private val assistantCloudRequestFactory: CloudRequestFactory,
        private val networkStateListener: CloudAvailability,
        private val context: Context,
        private val valueMapper: VavapValueMapper,
        private val applicationPreferences: ApplicationPreferences,
        private val cloudRequestLogEventHandler: CloudRequestEventLogger,
        private val assistantEventLogEventHandler: AssistantEventLogEventHandler) : ReportService {

    /**
     * The request variable lives outside the try so that a failure after the request was built can
     * still be logged with its description. If buildGenerateRequest itself throws, request stays
     * null and the event-log identifier becomes "-".
     */
    override fun generateReport(configuration: DeviceConfiguration, reportTemplateData: ReportTemplateData, slaveType: SlaveType, context: CloudEventLoggingSettings.LoggingContext): ReportIdResult {
        var request: GenerateReportRequest? = null
        return try {
            request = buildGenerateRequest(configuration, reportTemplateData, slaveType)
            val reportId = cloudRequestExecutor.generateReport(request)
            // A null reportId produces neither a success nor a failure event-log entry, yet still
            // returns a result with a null id.
            if (reportId != null) {
                logMidSuccess(configuration, context, request)
            }
            ReportIdResult(reportId, false)
        } catch (exception: CloudException) {
            log.error("Error on generating report with Correlation ID '" + configuration.correlationId + "': " + exception.message)
            logMidFailure(configuration, context, request, exception)
            // The flag is true only when the exception maps to CLOUD_DOWN, which requires an
            // HttpCloudException that is not an AuthenticationException and carries code 503. For
            // example, a 404 gives UNKNOWN_TEMPLATE and so false.
            ReportIdResult(null, mapCloudException(exception) === ReportErrorType.CLOUD_DOWN)
        } catch (e: BrokeredSlaveException) {
            log.error("error loading brokered slave configuration")
            logMidFailure(configuration, context, request, e)
            ReportIdResult(null, false)
        }

    }

    /**
     * With a slaveType, the identifiers come from the single brokered slave of that type; without
     * one, they come from the configuration alone. Success is never event-logged here, and
     * failures are event-logged only when a context is passed. They use the fixed type label
     * "loadReportsList" and a null identifier, which logFailure turns into "-".
     */
    override fun loadReportsList(configuration: DeviceConfiguration, slaveType: SlaveType?, context: CloudEventLoggingSettings.LoggingContext?): CloudResult<List<ReportDescriptor>> {
        return try {
            val device: CloudDevice
            if (slaveType != null) {
                val slave = configuration.profile.getExactlyOneBrokeredSlaveForType(slaveType)
                device = CloudDevice(configuration, slave)
            } else {
                device = CloudDevice(configuration)
            }
            val request = GetReportsListRequest(device.nfcId, device.sic, device.serialNumber, configuration.correlationId)
            val reportDescriptors = cloudRequestExecutor.listReports(request)
            successFrom(reportDescriptors)
        } catch (e: BrokeredSlaveException) {
            log.error("error loading brokered slave configuration")
            if (context != null) {
                logLoadFailure(configuration, context, null, "loadReportsList", e)
            }
            failureFrom(e)
        } catch (exception: CloudException) {
            log.error("Error loading available reports list with Correlation ID '" + configuration.correlationId + "'")
            if (context != null) {
                logLoadFailure(configuration, context, null, "loadReportsList", exception)
            }
            failureFrom(exception)
        }

    }

    /**
     * Looks at the current user's stored GEN_REPORT requests and returns an empty string when
     * there are none. Otherwise it returns the localized text of the resource chosen by
     * resolveErrorMessageRes, which can be the not-connected message, the message of the first
     * classifiable request, or R.string.empty.
     */
    override fun getName(): String {
        val unresolvedRequests = persistenceFacade.findRequests(cloudConnector.currentUser(), CloudRequest::class.java, CloudRequest.RequestType.GEN_REPORT)
        if (unresolvedRequests.isEmpty()) {
            return ""
        }
        val messageRes = resolveErrorMessageRes(unresolvedRequests)
        return context.getString(messageRes)
    }

    /**
     * Uses the same stored GEN_REPORT requests as getName but returns their correlation ids joined
     * by newlines, giving an empty string for an empty list.
     */
    override fun getVersion(): String {
        val unresolvedRequests = persistenceFacade.findRequests(cloudConnector.currentUser(), CloudRequest::class.java, CloudRequest.RequestType.GEN_REPORT)
        return joinCorrelationIds(unresolvedRequests)
    }

    /**
     * The commissioning payload combines the profile's cloud representation, a date, the default
     * locale language, the default time zone id, the unit map and the mapped device data. Only
     * CloudException is caught. An IllegalArgumentException from buildCommissioningUnits, or
     * anything else thrown before the cloud call, reaches the caller without an event-log entry.
     */
    override fun generateCommissioningReport(deviceConfiguration: DeviceConfiguration, context: CloudEventLoggingSettings.LoggingContext): CloudResult<File> {
        var request: CommissioningDataRequest? = null
        try {
            val device = CloudDevice(deviceConfiguration)

            val applicationRepresentation = deviceConfiguration.profile.dataProfileId.cloudRepresentation

            val metaData = deviceConfiguration.metaData

            val date: Date = if (metaData == null || metaData.date == null)
                Date()
            else
                metaData.date!!
            // Epoch milliseconds, taken from the configuration's metadata date, or from the current
            // time when there is none.
            val dateMillis = date.getTime()
            // Both values come from the JVM defaults at call time, for example language "en" for
            // an English locale and an id such as "Europe/Zurich" for the zone, so changing the
            // device locale changes the request.
            val locale = Locale.getDefault()
            val language = locale.language

            val timeZone = TimeZone.getDefault()
            val timeZoneId = timeZone.id
            val units = buildCommissioningUnits()

            val data = valueMapper.toDeviceDataSample(deviceConfiguration)
            // Once assigned, request lets a later cloud failure be logged as "{profileId,
            // language}" instead of "-".
            request = CommissioningDataRequest(applicationRepresentation, dateMillis, language, timeZoneId, units, data)

            // Unlike generateReport, the commissioning call identifies the device by nfcId and sic
            // from the configuration only, with no slave lookup and no serial number.
            val file = cloudRequestExecutor.generateCommissioningReport(CommissioningGenerateReportRequest(device.nfcId, device.sic, request, deviceConfiguration.correlationId))
            if (file != null) {
                logCommissioningSuccess(deviceConfiguration, context, request)
            }
            return successFrom(file)
        } catch (exception: CloudException) {
            log.error("error creating commissioning report")
            logCommissioningFailure(deviceConfiguration, context, request, exception)
            return failureFrom(exception)
        }

    }

    /**
     * Builds exactly the same request as generateReport but does not send it. The factory wraps it
     * for the user and the result is posted on the Otto bus, so whoever subscribes performs the
     * call later. Returns true once posted and false on a CloudException; a BrokeredSlaveException
     * from the slave lookup is not caught here and reaches the caller.
     */
    override fun canGenerateReport(user: CloudUser, configuration: DeviceConfiguration, reportTemplateData: ReportTemplateData, slaveType: SlaveType): Boolean {
        return try {
            val request = buildGenerateRequest(configuration, reportTemplateData, slaveType)
            eventBus.post(assistantCloudRequestFactory.createReportRequest(user, request))
            true
        } catch (exception: CloudException) {
            log.error("Error on scheduling report generation request.", exception)
            false
        }

    }

    /**
     * A CloudException is written to both the logger and the event log, using reportId as
     * identifier and the enum name of reportType as type. An IOException only writes a log line
     * and returns a failure with no event-log entry.
     */
    override fun loadReport(configuration: DeviceConfiguration, reportId: String, reportType: AppSupportedReportType, context: CloudEventLoggingSettings.LoggingContext): CloudResult<File> {
        return try {
            val device = CloudDevice(configuration)
            val request = LoadReportRequest(reportId, device.nfcId, device.sic, reportType, configuration.correlationId)
            val file = cloudRequestExecutor.loadReport(request)
            if (file != null) {
                logLoadSuccess(configuration, context, reportId, reportType.name)
            }
            successFrom(file)
        } catch (exception: CloudException) {
            log.error("Error loading pdf report with Correlation ID '" + configuration.correlationId)
            logLoadFailure(configuration, context, reportId, reportType.name, exception)
            failureFrom(exception)
        } catch (e: IOException) {
            log.error("error saving pdf report to cache dir")
            failureFrom(e)
        }

    }

    /**
     * The quota is simply the number of stored GEN_REPORT requests for the given user, so zero
     * stored requests gives 0.
     */
    override fun getReportQuota(user: CloudUser): Int {
        val requests = persistenceFacade.findRequests(user, CloudRequest::class.java, CloudRequest.RequestType.GEN_REPORT)
        return requests.size
    }

    /**
     * Formats the identifier used in commissioning event-log entries, e.g. profile id P and
     * language "de" give "{P, de}".
     */
    private fun describeCommissioningRequest(request: CommissioningDataRequest): String {
        return "{" + request.profileId + ", " + request.language + "}"
    }

    /**
     * Without network availability the not-connected message is returned before any request is
     * examined. Otherwise requests are classified in list order, those in other states are
     * skipped, and the first classified one decides. For example, [other state, HTTP_ERROR 503,
     * AUTHENTICATION_ERROR 401] yields the CLOUD_DOWN message, and a list with no classifiable
     * request yields R.string.empty.
     */
    private fun resolveErrorMessageRes(unresolvedRequests: List<CloudRequest>): Int {
        if (!networkStateListener.isAvailable()) {
            return R.string.report_error_not_connected
        }
        val errorTypes = ArrayList<ReportErrorType>()
        for (request in unresolvedRequests) {
            val errorType = classifyRequestError(request)
            if (errorType != null) {
                errorTypes.add(errorType)
            }
        }
        val first = errorTypes.firstOrNull()
        return first?.messageResId ?: R.string.empty
    }

    /**
     * Requests are filtered on correlationId being non-null, but the text is built from
     * correlationIdValue. Two kept requests with values "a" and "b" give "a\nb", with no trailing
     * newline.
     */
    private fun joinCorrelationIds(requests: List<CloudRequest>): String {
        val filtered = ArrayList<CloudRequest>()
        for (r in requests) {
            if (r.correlationId != null) {
                filtered.add(r)
            }
        }
        val ids = ArrayList<String?>(filtered.size)
        for (r in filtered) {
            ids.add(r.correlationIdValue)
        }
        return ids.joinToString("\n")
    }

    /**
     * AuthenticationException is tested first, so it always goes through the authentication rules
     * even if it is also an HttpCloudException. Any other CloudException becomes GENERIC_ERROR.
     */
    private fun mapCloudException(exception: CloudException): ReportErrorType {
        if (exception is AuthenticationException) {
            return mapAuthenticationError(exception.errorCode)
        }
        return if (exception is HttpCloudException) {
            mapHttpError(exception.errorCode)
        } else ReportErrorType.GENERIC_ERROR
    }

    /**
     * Classifies a stored request from its saved state and HTTP code. Only AUTHENTICATION_ERROR
     * and HTTP_ERROR are classified; every other state returns null, and resolveErrorMessageRes
     * ignores those requests.
     */
    private fun classifyRequestError(cloudRequest: CloudRequest): ReportErrorType? {
        if (cloudRequest.eventState === CloudRequest.EventState.AUTHENTICATION_ERROR) {
            return mapAuthenticationError(cloudRequest.httpErrorCode)
        }
        if (cloudRequest.eventState === CloudRequest.EventState.HTTP_ERROR) {
            return mapHttpError(cloudRequest.httpErrorCode)
        }
        return null
    }

    /**
     * Only code 401 means INVALID_LOGIN. A null code or any other code, such as 403, becomes
     * MID_ROLE_MISSING.
     */
    private fun mapAuthenticationError(errorCode: Int?): ReportErrorType {
        return if (errorCode != null && errorCode == 401) {
            ReportErrorType.INVALID_LOGIN
        } else ReportErrorType.MID_ROLE_MISSING
    }

    /**
     * The four fixed codes are matched before the retry lookup, so 503 is always CLOUD_DOWN even
     * if the retry set also contains it. Any other code, including null, is RECOVERABLE_ERROR when
     * RetryStatusCodes lists it and GENERIC_ERROR otherwise.
     */
    private fun mapHttpError(errorCode: Int?): ReportErrorType {
        when (errorCode) {
            503 -> return ReportErrorType.CLOUD_DOWN
            403 -> return ReportErrorType.UNKNOWN_DEVICE
            404 -> return ReportErrorType.UNKNOWN_TEMPLATE
            400 -> return ReportErrorType.INVALID_REQUEST
            else -> return if (RetryStatusCodes.retryStatusCodes.contains(errorCode)) {
                ReportErrorType.RECOVERABLE_ERROR
            } else ReportErrorType.GENERIC_ERROR
        }
    }

    /**
     * generateReport and canGenerateReport both build their request here, so the sent request and
     * the posted request carry identical identifiers. These are the serial number, nfcId and sic
     * derived from the configuration together with the one brokered slave of the given type.
     */
    private fun buildGenerateRequest(deviceConfiguration: DeviceConfiguration, reportTemplateData: ReportTemplateData, slaveType: SlaveType): GenerateReportRequest {
        val slave = deviceConfiguration.profile.getExactlyOneBrokeredSlaveForType(slaveType)
        val device = CloudDevice(deviceConfiguration, slave)
        return GenerateReportRequest(device.serialNumber, device.nfcId, device.sic, reportTemplateData, deviceConfiguration.correlationId)
    }

    /**
     * Shared failure sink for every event-log path. A null identifier becomes "-". The error code
     * and message are read only from a CloudException; any other exception, such as
     * BrokeredSlaveException, is logged with code 0 and a null message. A CloudException with a
     * null errorCode also becomes 0.
     */
    private fun logFailure(eventId: AssistantEventLogEntry.EventId, deviceConfiguration: DeviceConfiguration, loggingContext: CloudEventLoggingSettings.LoggingContext, reportIdentifier: String?, reportType: String, exception: Exception) {
        var identifier = reportIdentifier
        if (identifier == null) {
            identifier = "-"
        }
        val cloudException = exception as? CloudException
        val error = cloudException?.errorCode ?: 0
        val message = if (cloudException != null) cloudException.message else null
        assistantEventLogEventHandler.onFailure(eventId, identifier, reportType, error, message, deviceConfiguration, loggingContext)
    }

    /**
     * The identifier stays null, and so is logged as "-", when the failure happened before the
     * commissioning payload was built.
     */
    private fun logCommissioningFailure(deviceConfiguration: DeviceConfiguration, loggingContext: CloudEventLoggingSettings.LoggingContext, request: CommissioningDataRequest?, exception: Exception) {
        var identifier: String? = null
        if (request != null) {
            identifier = describeCommissioningRequest(request)
        }
        logFailure(AssistantEventLogEntry.EventId.GENERATE_REPORT, deviceConfiguration, loggingContext, identifier, "COMMISSIONING_REPORT", exception)
    }

    private fun logCommissioningSuccess(deviceConfiguration: DeviceConfiguration, loggingContext: CloudEventLoggingSettings.LoggingContext, request: CommissioningDataRequest) {
        logSuccess(AssistantEventLogEntry.EventId.GENERATE_REPORT, deviceConfiguration, loggingContext, describeCommissioningRequest(request), "COMMISSIONING_REPORT")
    }

    /**
     * Same null handling as the commissioning variant, but the identifier text comes from the
     * cloud request logger's description of the generate request and the type is "MID_REPORT".
     */
    private fun logMidFailure(deviceConfiguration: DeviceConfiguration, loggingContext: CloudEventLoggingSettings.LoggingContext, request: GenerateReportRequest?, exception: Exception) {
        var identifier: String? = null
        if (request != null) {
            identifier = cloudRequestLogEventHandler.describeReportRequest(request)
        }
        logFailure(AssistantEventLogEntry.EventId.GENERATE_REPORT, deviceConfiguration, loggingContext, identifier, "MID_REPORT", exception)
    }

    private fun logMidSuccess(deviceConfiguration: DeviceConfiguration, loggingContext: CloudEventLoggingSettings.LoggingContext, request: GenerateReportRequest) {
        logSuccess(AssistantEventLogEntry.EventId.GENERATE_REPORT, deviceConfiguration, loggingContext, cloudRequestLogEventHandler.describeReportRequest(request), "MID_REPORT")
    }

    private fun logLoadFailure(deviceConfiguration: DeviceConfiguration, loggingContext: CloudEventLoggingSettings.LoggingContext, reportIdentifier: String?, reportType: String, exception: Exception) {
        logFailure(AssistantEventLogEntry.EventId.LOAD_REPORT, deviceConfiguration, loggingContext, reportIdentifier, reportType, exception)
    }

    private fun logLoadSuccess(deviceConfiguration: DeviceConfiguration, loggingContext: CloudEventLoggingSettings.LoggingContext, reportIdentifier: String?, reportType: String) {
        logSuccess(AssistantEventLogEntry.EventId.LOAD_REPORT, deviceConfiguration, loggingContext, reportIdentifier, reportType)
    }

    /**
     * Success entries turn a null identifier into an empty string, whereas logFailure turns it
     * into "-". A list or load entry without an id therefore looks different depending on the
     * outcome.
     */
    private fun logSuccess(eventId: AssistantEventLogEntry.EventId, deviceConfiguration: DeviceConfiguration, loggingContext: CloudEventLoggingSettings.LoggingContext, reportIdentifier: String?, reportType: String) {
        assistantEventLogEventHandler.onEvent(eventId, reportIdentifier.orEmpty(), reportType, deviceConfiguration, loggingContext)
    }

    /**
     * Builds the unit names for the commissioning report. A LinkedHashMap keeps the insertion
     * order: Volume, AirFlow, WaterFlow, Pressure, Temperature, TemperatureDifference, Power,
     * Energy. A preferred unit outside a category's listed cases throws IllegalArgumentException
     * at the first such category, so no partial map is returned. For example, a LITER volume
     * preference yields "Volume" to "litre".
     */
    fun buildCommissioningUnits(): Map<String, String> {
        val units = LinkedHashMap<String, String>()
        val preferredVolumeUnit = applicationPreferences.getUnit(Category.VOLUME)
        val volumeUnit = when (preferredVolumeUnit) {
            Unit.M3 -> "cubicMetre"
            Unit.LITER -> "litre"
            Unit.GALLON -> "gallon"
            Unit.CUBIC_FEET -> "cubicFoot"
            else -> throw IllegalArgumentException("unit " + applicationPreferences.getUnit(Category.VOLUME) + " in category Volume has no mapping for commissioning report units")
        }
        units["Volume"] = volumeUnit
        val preferredAirflowUnit = applicationPreferences.getUnit(Category.AIR_FLOW)
        // AirFlow accepts only these three units; a preference such as M3_PER_MINUTE, which
        // WaterFlow maps, throws here.
        val airflowUnit = when (preferredAirflowUnit) {
            Unit.M3_PER_HOUR -> "cubicMetrePerHour"
            Unit.CUBIC_FEET_PER_MINUTE -> "cubicFootPerMinute"
            Unit.LITERS_PER_SECOND -> "litresPerSecond"
            else -> throw IllegalArgumentException("unit " + applicationPreferences.getUnit(Category.AIR_FLOW) + " in category AirFlow has no mapping for commissioning report units")
        }
        units["AirFlow"] = airflowUnit
        val preferredWaterFlowUnit = applicationPreferences.getUnit(Category.WATER_FLOW)
        // WaterFlow accepts the three AirFlow units plus five more, and each shared unit maps to
        // the same name in both categories.
        val waterFlowUnit = when (preferredWaterFlowUnit) {
            Unit.M3_PER_HOUR -> "cubicMetrePerHour"
            Unit.CUBIC_FEET_PER_MINUTE -> "cubicFootPerMinute"
            Unit.LITERS_PER_SECOND -> "litresPerSecond"
            Unit.M3_PER_MINUTE -> "cubicMetrePerMinute"
            Unit.M3_PER_SECOND -> "cubicMetrePerSecond"
            Unit.GALLONS_PER_MINUTE -> "gallonsPerMinute"
            Unit.LITERS_PER_HOUR -> "litresPerHour"
            Unit.LITERS_PER_MINUTE -> "litresPerMinute"
            else -> throw IllegalArgumentException("unit " + applicationPreferences.getUnit(Category.WATER_FLOW) + " in category WaterFlow has no mapping for commissioning report units")
        }
        units["WaterFlow"] = waterFlowUnit
        val preferredPressureUnit = applicationPreferences.getUnit(Category.PRESSURE)
        val pressureUnit = when (preferredPressureUnit) {
            Unit.PASCAL -> "pascal"
            Unit.BAR -> "bar"
            Unit.POUNDS_PER_SQUARE_INCH -> "poundPerSquareInch"
            Unit.INCH_WATER_COLUMN -> "inchWaterGauge"
            else -> throw IllegalArgumentException("unit " + applicationPreferences.getUnit(Category.PRESSURE) + " in category Pressure has no mapping for commissioning report units")
        }
        units["Pressure"] = pressureUnit
        val preferredTemperatureUnit = applicationPreferences.getUnit(Category.TEMPERATURE)
        val temperatureUnit = when (preferredTemperatureUnit) {
            Unit.DEGREE_CELSIUS -> "celsius"
            Unit.DEGREE_FAHRENHEIT -> "fahrenheit"
            Unit.KELVIN -> "kelvin"
            else -> throw IllegalArgumentException("unit " + applicationPreferences.getUnit(Category.TEMPERATURE) + " in category Temperature has no mapping for commissioning report units")
        }
        units["Temperature"] = temperatureUnit
        // The preference is read from TEMPERATURE_DELTA but stored under the key
        // "TemperatureDifference", and only the three differential units are accepted.
        val preferredTemperatureDeltaUnit = applicationPreferences.getUnit(Category.TEMPERATURE_DELTA)
        val temperatureDifferenceUnit = when (preferredTemperatureDeltaUnit) {
            Unit.DIFFERENTIAL_CELSIUS -> "differentialCelsius"
            Unit.DIFFERENTIAL_FAHRENHEIT -> "differentialFahrenheit"
            Unit.DIFFERENTIAL_KELVIN -> "differentialKelvin"
            else -> throw IllegalArgumentException("unit " + applicationPreferences.getUnit(Category.TEMPERATURE_DELTA) + " in category TemperatureDelta has no mapping for commissioning report units")
        }
        units["TemperatureDifference"] = temperatureDifferenceUnit
        val preferredPowerUnit = applicationPreferences.getUnit(Category.POWER)
        val powerUnit = when (preferredPowerUnit) {
            Unit.WATT -> "watt"
            Unit.KILOWATT -> "kilowatt"
            Unit.MEGAWATT -> "megawatt"
            Unit.TON -> "ton"
            Unit.BRITISH_THERMAL_UNIT_PER_HOUR -> "britishThermalUnitPerHour"
            Unit.KILO_BRITISH_THERMAL_UNIT_PER_HOUR -> "kiloBritishThermalUnitPerHour"
            else -> throw IllegalArgumentException("unit " + applicationPreferences.getUnit(Category.POWER) + " in category Power has no mapping for commissioning report units")
        }
        units["Power"] = powerUnit
        val preferredEnergyUnit = applicationPreferences.getUnit(Category.ENERGY)
        val energyUnit = when (preferredEnergyUnit) {
            Unit.JOULE -> "joule"
            Unit.KILOJOULE -> "kilojoule"
            Unit.MEGAJOULE -> "megajoule"
            Unit.GIGAJOULE -> "gigajoule"
            Unit.WATT_HOUR -> "wattHour"
            Unit.KILOWATT_HOUR -> "kilowattHour"
            Unit.MEGAWATT_HOUR -> "megawattHour"
            Unit.TON_HOUR -> "tonHour"
            Unit.BRITISH_THERMAL_UNIT -> "britishThermalUnit"
            Unit.KILO_BRITISH_THERMAL_UNIT -> "kiloBritishThermalUnit"
            else -> throw IllegalArgumentException("unit " + applicationPreferences.getUnit(Category.ENERGY) + " in category Energy has no mapping for commissioning report units")
        }
        units["Energy"] = energyUnit
        return units
    }

    companion object {

        /**
         * The log tag is keyed on the ReportService interface class, so these messages appear
         * under that name.
         */
        private val log = Logger.LogTag(ReportService::class.java)

        /**
         * Success carries false as its flag even when the result is null, which is how
         * generateCommissioningReport and loadReport return a null file.
         */
        fun <T> successFrom(result: T?): CloudResult<T> {
            return CloudResult(result, false)
        }

        /**
         * The flag is true only for an HttpErrorException. Other CloudExceptions,
         * BrokeredSlaveException and IOException all give false, unlike ReportIdResult, whose flag
         * comes from the CLOUD_DOWN mapping.
         */
        fun <T> failureFrom(exception: Exception): CloudResult<T> {
            return CloudResult(null, exception is HttpErrorException)
        }
    }
}
