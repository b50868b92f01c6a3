package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep
import java.math.BigDecimal

/**
 * Configuration of the calibration workflow: the parameters of the device's calibration and the
 * values the app writes to them.
 *
 * @property forceControlParameter The control parameter forced while the calibration runs.
 * @property forceControlValue The value that forces [forceControlParameter].
 * @property actualDpParameter The actual differential pressure.
 * @property actualDpMinValue The lowest [actualDpParameter] the calibration can start at.
 * @property startParameter The command that starts the calibration.
 * @property startValue The value written to [startParameter] to start it.
 * @property finishedParameter The device's flag that the calibration is finished.
 * @property finishedValue The value of [finishedParameter] once it is finished.
 * @property calibratedParameters The parameters the calibration yields, written when the user accepts them.
 * @property calibrationDurationSeconds How long the calibration takes, with the phone's NFC.
 * @property converterCalibrationDurationSeconds How long the calibration takes through the converter.
 * @property writeDurationSeconds How long writing the calibrated parameters takes.
 */
@Keep
data class CalibrationConfiguration(
    val forceControlParameter: DisplayParameter,
    val forceControlValue: BigDecimal,
    val actualDpParameter: DisplayParameter,
    val actualDpMinValue: BigDecimal,
    val startParameter: DisplayParameter,
    val startValue: BigDecimal,
    val finishedParameter: DisplayParameter,
    val finishedValue: BigDecimal,
    val calibratedParameters: List<DisplayParameter>,
    val calibrationDurationSeconds: Int,
    val converterCalibrationDurationSeconds: Int,
    val writeDurationSeconds: Int
)
