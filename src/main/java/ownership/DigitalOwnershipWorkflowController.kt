/*
 * Runs a cloud ownership transfer for the device whose configuration the activity holds.
 * startTransfer checks login and connectivity, records the target owner and moves the activity to
 * DEVICE_TRANSFER_IN_PROGRESS. prepareTransferProgress then either fetches the device's owner info
 * and builds a TransferInfo, or, if one is already cached, calls changeDeviceOwner, which may
 * register the device and then transfer it. Shared mutable state is transferInfo, targetOwnerId,
 * checkBoxChecked and transferJob, and each new coroutine cancels the previous one. Every outcome
 * ends in an activity.changeState call, and a successful config re-read through readResultCallback
 * also ends in OWNER_CHANGE_SUCCESSFUL.
 */
package ownership

import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.lifecycleScope
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.HttpCloudException
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.HttpErrorException
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import ch.evvarix.nfcapp.ui.activities.cloud.ownership.DigitalOwnershipWorkflowActivity
import ch.ergon.android.util.Logger2
import cloudworkflow.BaseOwnershipWorkflowController
import app.device.config.CloudEventLoggingSettings
import correlation.CorrelationId
import configuration.DeviceConfiguration2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ownership.OwnershipView
import task.TaskResult as ReadResult
import task.TaskCallback as ReadCallback
import app.device.session.ConfigReadCommand

class DigitalOwnershipWorkflowController(
        override val activity: DigitalOwnershipWorkflowActivity,
        networkStateListener: CloudAvailability,
        cloudConnector: CloudConnectorFactory,
        private val readCommand: ConfigReadCommand,
        private val logEventHandler: AssistantEventLogEventHandler
) : BaseOwnershipWorkflowController(activity, networkStateListener, cloudConnector), OwnershipView {

    /**
     * Holds the one fetch or transfer coroutine that is running. Each launcher cancels it before
     * starting, so a stale job can no longer change the state, and hideTransferProgress cancels it
     * too.
     */
    private var transferJob: Job? = null
    /**
     * Set only by startTransfer to the logged-in user's id or to the typed input, which may be an
     * id or an email. If it is still empty when the transfer runs, changeDeviceOwner yields
     * UNSPECIFIED_USER.
     */
    private var targetOwnerId: String = ""
    /**
     * Read once, when TransferInfo is built. Toggling a checkbox afterwards does not change a
     * TransferInfo that is already cached.
     */
    private var checkBoxChecked: Boolean = false
    private val digitalOwnership: String = "digitalOwnership"

    /**
     * A null result is ignored. A successful read applies the new configuration and resets the
     * activity before the success state is shown. A failed read passes its exception to
     * handleError.
     */
    private val readResultCallback = object : ReadCallback<DeviceConfiguration2> {
        override fun onStart() {
        }

        override fun onResult(result: ReadResult<DeviceConfiguration2>?) {
            if (result != null && result.isSuccess) {
                activity.applyDeviceConfiguration(result.value)
                activity.resetConfiguration()
                this@DigitalOwnershipWorkflowController.activity.changeState(OwnershipWorkflowState.OWNER_CHANGE_SUCCESSFUL)
            } else if (result != null) {
                this@DigitalOwnershipWorkflowController.activity.handleError(result.exception)
            }
        }
    }

    /**
     * Both data checkboxes share this listener, so whichever is clicked last sets the single
     * checkBoxChecked flag.
     */
    private val checkBoxListener = View.OnClickListener { view: View -> onCheckBoxClicked(view) }

    /**
     * A null value means the next prepareTransferProgress fetches fresh owner info. A non-null
     * value is used once, because changeDeviceOwner clears it before transferring.
     */
    private var transferInfo: TransferInfo? = null

    /**
     * The outcome of this read arrives asynchronously in readResultCallback.
     */
    override fun restartScan() {
        readCommand.executeReadWithCallback(createReadParams(), readResultCallback)
    }

    /**
     * Formats the resource with targetOwnerId as its argument. For example, "Transfer to %s" with
     * target "u42" gives "Transfer to u42".
     */
    override fun getResourceString(resId: Int): String {
        return String.format(activity.getString(resId), targetOwnerId)
    }

    override fun setWarningViewVisible(visible: Boolean, warningTextRes: Int?) {
        activity.uiHandler.setWarningViewVisible(visible, warningTextRes)
    }

    override fun setCloudOverviewVisible(cloudOverviewVisible: Boolean) {
        // The first action transfers to the logged-in user and the second to the owner typed into
        // the UI.
        activity.uiHandler.configureCloudOverview({ this.startTransfer(true) },
                { this.startTransfer(false) },
                cloudOverviewVisible
        )

        // The checkboxes are only looked up and bound while the overview is visible.
        if (cloudOverviewVisible) {
            bindCheckBox(
                R.id.claim_to_logged_in_user_with_data,
                R.string.device_owner_management_claim_device_to_logged_in_user_with_data,
                checkBoxListener)
            bindCheckBox(
                R.id.claim_to_other_user_with_data,
                R.string.device_owner_management_claim_device_to_other_user_with_data,
                checkBoxListener)
        }
    }

    /**
     * Returns without doing anything when no TransferInfo is cached. Cloud calls run on the IO
     * dispatcher, and the resulting state change runs back in the lifecycle scope.
     */
    private fun changeDeviceOwner() {
        val transferInfo = transferInfo ?: return
        // Clearing the cache here means a retry after any outcome fetches owner info again.
        this.transferInfo = null

        transferJob?.cancel()
        transferJob = activity.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    when {
                        transferInfo.newOwner.isEmpty() -> TransferResult.UNSPECIFIED_USER
                        // If the target already owns the device, no cloud call is made and the
                        // result is reported as success.
                        transferInfo.isNewOwnerCurrentOwner -> TransferResult.SUCCESS
                        else -> {
                            val correlationId = activity.deviceConfiguration.correlationId

                            // a device without a known owner has to be registered first
                            val deviceId = if (!transferInfo.isCurrentOwnerKnown)
                                // Registration returns the device id that the transfer call uses
                                // in place of the id from the owner lookup.
                                cloudService().registerDevice(CloudDevice(activity.deviceConfiguration), correlationId)
                            else
                                null

                            val transferDeviceWithData =
                                    if (transferInfo.isFutureDirectOwner && !transferInfo.isCurrentlyInOwningGroup)
                                        // When the target becomes direct owner and the user is not
                                        // in the owning group, no transfer call is made. The flag
                                        // stays false and the decision below rests on the future
                                        // ownership state alone.
                                        false
                                    else
                                        cloudService().transferOwnership(
                                                deviceId ?: transferInfo.deviceId,
                                                transferInfo.newOwner,
                                                transferInfo.isTransferWithDataAllowed,
                                                transferInfo.isFutureOwnerOrGroup,
                                                correlationId)

                            // The future ownership state decides the branch. For a target the user
                            // owns directly or through a group: data allowed gives SUCCESS,
                            // otherwise RE_SCAN_DEVICE. For a target outside both, where the
                            // transfer call returned false, the result is
                            // TRANSFER_INITIATED_NEEDS_ACCEPTANCE.
                            when {
                                transferInfo.isFutureOwnerOrGroup || transferDeviceWithData -> {
                                    when {
                                        transferInfo.isTransferWithDataAllowed -> TransferResult.SUCCESS
                                        else -> TransferResult.RE_SCAN_DEVICE
                                    }
                                }
                                else -> {
                                    TransferResult.TRANSFER_INITIATED_NEEDS_ACCEPTANCE
                                }
                            }
                        }
                    }
                }
                catch (e: HttpCloudException) {
                    logger.error("HttpError on changing device owner", e)
                    // The HttpErrorException subtype is read as cloud maintenance. Otherwise only
                    // a message starting with "No such user or group" is told apart from a generic
                    // error.
                    when {
                        e is HttpErrorException -> TransferResult.CLOUD_UNDER_MAINTENANCE
                          else -> when {
                            e.message?.startsWith("No such user or group") == true -> TransferResult.UNKNOWN_USER_OR_GROUP
                            else -> TransferResult.ERROR
                          }
                    }
                }
                catch (e: Exception) {
                    logger.error("Error on changing device owner", e)
                    TransferResult.ERROR
                }
            }

            // Each TransferResult maps to exactly one workflow or error state.
            when (result) {
                TransferResult.ERROR -> activity.changeState(OwnershipErrorState.ERROR_ON_DEVICE_TRANSFER)
                TransferResult.SUCCESS -> activity.changeState(OwnershipWorkflowState.OWNER_CHANGE_SUCCESSFUL)
                TransferResult.RE_SCAN_DEVICE -> activity.changeState(OwnershipWorkflowState.RE_SCAN_DEVICE)
                TransferResult.TRANSFER_INITIATED_NEEDS_ACCEPTANCE -> activity.changeState(OwnershipWorkflowState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT)
                TransferResult.UNSPECIFIED_USER -> activity.changeState(OwnershipErrorState.NEW_OWNER_MUST_BE_SPECIFIED)
                TransferResult.UNKNOWN_USER_OR_GROUP -> activity.changeState(OwnershipErrorState.SPECIFIED_USER_DOES_NOT_EXIST)
                TransferResult.CLOUD_UNDER_MAINTENANCE -> activity.changeState(OwnershipErrorState.ERROR_CLOUD_UNDER_MAINTENANCE)
            }
        }
    }

    private fun onCheckBoxClicked(view: View) {
        if (view is CheckBox) {
            setCheckBoxChecked(view.isChecked)
        }
    }

    private fun bindCheckBox(containerId: Int, text: Int, onClickListener: View.OnClickListener) {
        // The CheckBox is looked up inside the given container, so both checkboxes can share the
        // same child id.
        val descriptionPart = activity.findViewById<View>(containerId).findViewById<CheckBox>(R.id.description_checkbox)
        activity.uiHandler.setCheckBoxText(descriptionPart, text)
        activity.uiHandler.setCheckBoxListener(descriptionPart, onClickListener)
    }

    /**
     * Builds TransferInfo from the device's current owner, the logged-in user and targetOwnerId,
     * then decides whether to block, warn or transfer right away.
     */
    private fun getTransferInfoBeforeChangingDeviceOwner() {
        transferJob?.cancel()
        transferJob = activity.lifecycleScope.launch {
            // Set inside the IO block and read after it returns, to tell maintenance apart from
            // other failures.
            var cloudUnderMaintenance = false
            withContext(Dispatchers.IO) {
                val cloudDevice = CloudDevice(activity.deviceConfiguration)
                try {
                    val correlationId = activity.deviceConfiguration.correlationId
                    val deviceOwnerInfo = cloudService().requestDeviceInfo(cloudDevice, correlationId).execute(correlationId)
                    val currentOwnershipState: OwnershipState = when {
                        // A device without an owner id is treated as NOT_OWNER without any group
                        // lookup.
                        deviceOwnerInfo?.ownerId != null -> determineOwnership(cloudService().currentUserInfo!!, deviceOwnerInfo.ownerId, false, correlationId)
                        else -> OwnershipState.NOT_OWNER
                    }
                    // Email matching is enabled only for the target, because the typed owner may
                    // be an email address.
                    val futureOwnershipState = determineOwnership(cloudService().currentUserInfo!!, targetOwnerId, true, correlationId)

                    // If the device cannot be accessed, or no owner info is returned, transferInfo
                    // stays null. The same happens on any caught exception, which leads to
                    // ERROR_ON_DEVICE_TRANSFER below.
                    if (cloudService().canAccessDevices() && deviceOwnerInfo != null) {
                        transferInfo = TransferInfo(
                                deviceOwnerInfo.deviceId,
                                deviceOwnerInfo.ownerId,
                                deviceOwnerInfo.ownerEmail,
                                deviceOwnerInfo.isClaimingProtectionActive,
                                cloudService().currentUserInfo!!.id,
                                cloudService().currentUserInfo!!.email,
                                targetOwnerId,
                                currentOwnershipState,
                                futureOwnershipState,
                                checkBoxChecked)
                    }
                }
                catch (he: HttpErrorException) {
                    cloudUnderMaintenance = true
                    logger.error("Error on getting TransferInfo", he)
                }
                catch (e: Exception) {
                    logger.error("Error on getting TransferInfo", e)
                }
            }

            // The property is copied into a local value so the branches below can smart-cast it to
            // non-null.
            val transferInfo = transferInfo
            when {
                cloudUnderMaintenance -> activity.changeState(OwnershipErrorState.ERROR_CLOUD_UNDER_MAINTENANCE)
                transferInfo != null -> {
                    when {
                        // A device with no known owner and active claiming protection is blocked
                        // before any transfer call.
                        !transferInfo.isCurrentOwnerKnown && transferInfo.deviceClaimingProtectionActive -> activity.changeState(OwnershipErrorState.CLAIMING_PROTECTION_ACTIVE)
                        // Here transferInfo stays cached, so the next prepareTransferProgress goes
                        // straight to changeDeviceOwner with the same snapshot.
                        !transferInfo.isTransferWithDataAllowed && !transferInfo.isNewOwnerCurrentOwner -> activity.changeState(OwnershipWorkflowState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE)
                        else -> changeDeviceOwner()
                    }
                }
                else -> activity.changeState(OwnershipErrorState.ERROR_ON_DEVICE_TRANSFER)
            }
        }
    }

    override fun prepareTransferProgress() {
        when {
            transferInfo == null -> getTransferInfoBeforeChangingDeviceOwner()
            else -> changeDeviceOwner()
        }
    }

    override fun hideTransferProgress() {
        transferJob?.cancel()
    }

    override fun isTerminalState(state: ActivityCapabilities): Boolean {
        // Only these two states are treated as terminal. Every error state and the warning state
        // are not.
        return state === OwnershipWorkflowState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT
                || state === OwnershipWorkflowState.OWNER_CHANGE_SUCCESSFUL
    }

    fun setCheckBoxChecked(value: Boolean) {
        checkBoxChecked = value
    }

    override val eventLogHandler: AssistantEventLogEventHandler
        get() = logEventHandler

    override val eventLogName: String
        get() = digitalOwnership

    fun startTransfer(transferToLoggedInUser: Boolean) {
        activity.uiHandler.clearTransferState()
        val currentUser = cloudService().currentUserInfo

        // Any of these missing prerequisites sends the user back to the login state.
        if (!isNetworkAvailable() || !isCloudConnected() || currentUser == null) {
            activity.changeState(OwnershipWorkflowState.INITIAL_LOG_IN)
        } else {
            // The cache is dropped so the new target always gets a fresh owner lookup.
            transferInfo = null
            targetOwnerId = when {
                transferToLoggedInUser -> currentUser.id
                else -> activity.uiHandler.targetOwnerInput()
            }
            activity.changeState(OwnershipWorkflowState.DEVICE_TRANSFER_IN_PROGRESS)
        }
    }

    /**
     * A snapshot of ownership facts taken before the transfer. Its derived flags drive both the
     * warning checks and the transfer decision.
     */
    data class TransferInfo
        (
        val deviceId: String,
        val deviceOwnerId: String?,
        val deviceOwnerMail: String?,
        val deviceClaimingProtectionActive: Boolean,
        val loggedInUserId: String,
        val loggedInUserEmail: String,
        val newOwner: String,
        private val currentOwnershipState: OwnershipState,
        private val futureOwnershipState: OwnershipState,
        private val transferWithDataIfOwningDevice: Boolean
    ) {
        val isCurrentlyInOwningGroup = currentOwnershipState == OwnershipState.IN_OWNING_GROUP
        // Only a logged-in user who directly owns the device, or is in its owning group, counts as
        // a known current owner.
        val isCurrentOwnerKnown = currentOwnershipState == OwnershipState.IN_OWNING_GROUP || currentOwnershipState == OwnershipState.DIRECT_OWNER

        val isFutureDirectOwner = futureOwnershipState == OwnershipState.DIRECT_OWNER
        val isFutureOwnerOrGroup = futureOwnershipState == OwnershipState.IN_OWNING_GROUP || futureOwnershipState == OwnershipState.DIRECT_OWNER

        // The target can match the current owner by id or by email. For example, newOwner "u7"
        // with deviceOwnerId "u7" skips the transfer.
        val isNewOwnerCurrentOwner = newOwner == deviceOwnerId || newOwner == deviceOwnerMail

        // data can only be kept when the current owner is known
        val isTransferWithDataAllowed = isCurrentOwnerKnown && transferWithDataIfOwningDevice
    }

    enum class OwnershipState {
        NOT_OWNER, DIRECT_OWNER, IN_OWNING_GROUP
    }

    enum class TransferResult {
        ERROR, SUCCESS, RE_SCAN_DEVICE, TRANSFER_INITIATED_NEEDS_ACCEPTANCE, UNSPECIFIED_USER, UNKNOWN_USER_OR_GROUP, CLOUD_UNDER_MAINTENANCE;
    }

    @Throws(CloudException::class)
    fun determineOwnership(currentUser: CloudUser, ownerID: String, canIDBeEmail: Boolean, correlationId: CorrelationId): OwnershipState {
        when {
            currentUser.id == ownerID || (canIDBeEmail && currentUser.email == ownerID) -> return OwnershipState.DIRECT_OWNER
            else -> {
                val ownerGroupMembers = cloudService().getOwnerGroupMembers(ownerID, correlationId)
                // the user owns the device through a group in which he holds the device owner role
                return if (ownerGroupMembers.any { member -> member.userId == currentUser.id && member.rolesInGroup.contains("CLOUD_DEVICE_OWNER") })
                    OwnershipState.IN_OWNING_GROUP
                else
                    OwnershipState.NOT_OWNER
            }
        }
    }

    companion object {
        private val logger = Logger2.LogTag(DigitalOwnershipWorkflowController::class.java)
    }

    /**
     * The result is passed to every restartScan read.
     */
    fun createReadParams(): CloudEventLoggingSettings {
        return CloudEventLoggingSettings.withContext(settingsContext())
    }
}
