package controller

import app.mid.ZalveNixHost
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

/**
 * The controller of the MID activation screen, as its states (quatador.MidWorkflowEvent) and the
 * screen use it.
 */
interface MidController : ZalveNixHost {
    /** Reads the device; the configuration step follows. */
    fun startReadConfiguration()

    fun showConfigureSections()

    fun showReview()

    /** Writes the start-up values and the configured properties; the running step follows. */
    fun onResumed()

    fun writeStartupValues()

    /** Reads the device again and shows whether the activation took effect. */
    fun startActivation()

    /** Polls the device while the activation runs. */
    fun startPolling()

    /** Reads the result once the activation time has passed. */
    fun startTimer()

    fun cancelUpdates()

    fun onCancel()

    fun onDestroy()

    fun isReady(): Boolean

    fun setReady(ready: Boolean)

    fun getConfigureProfile(): UiProfile

    /** Whether the screen ends in [state]. */
    fun isFinalState(state: ActivityCapabilities): Boolean

    fun isTermsAccepted(): Boolean

    fun setTermsAccepted(accepted: Boolean)

    /** Whether the device is a MID device. */
    val state: MidStatus

    /** The profile the screen opens with: the configure sections. */
    fun createProfile(): UiProfile = getConfigureProfile()
}
