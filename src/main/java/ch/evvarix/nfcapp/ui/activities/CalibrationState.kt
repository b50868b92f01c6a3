package ch.evvarix.nfcapp.ui.activities

/**
 * The states of [CalibrationActivity] beyond the NFC states of [WriteState]: its pages, shown in
 * the configuration view, the running calibration and the errors of the configuration it starts
 * from, shown in the message view.
 */
enum class CalibrationState : ActivityCapabilities {
    PREPARING_FOR_CALIBRATION {
        override fun isConfigurationState(): Boolean = true
    },
    RUNNING_CALIBRATION {
        override val isInProgress: Boolean
            get() = true
    },
    REVIEWING_CALIBRATION_RESULTS {
        override fun isConfigurationState(): Boolean = true
    },
    ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
    ERROR_INITIAL_CONFIGURATION_IS_READ_ONLY_DEVICE;

    override fun isError(): Boolean = name.startsWith("ERROR")

    override val isInitialErrorState: Boolean
        get() = isError()
}
