package ch.evvarix.nfcapp.cloud

/** The network state the cloud clients depend on: [CloudAvailability]. */
typealias NetworkStateListener = CloudAvailability

/** The service that runs report and version requests against the cloud: [CloudReportService]. */
typealias RequestExecutor = CloudReportService

/** The report functions of the app: [ReportService]. */
typealias ReportHandler = ReportService

/** The reports known for a device, or none when they could not be loaded. */
typealias ReportHandlerResult = CloudResult<List<ReportDescriptor>>
