/*
 * Keeps the most recent authentication failure so it can be logged when a logout happens. At
 * construction an anonymous subscriber is registered on the Otto bus and reacts to ActivityStatus
 * events whose details equal ProfileLoader.LOG_OUT.
 */
package app.auth

import sync.SyncEventType as ProfileLoader
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.ui.activities.ActivityMarker
import ch.evvarix.nfcapp.ui.activities.ActivityStatus
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

/**
 * AuthErrorHandler holds the last occurring Authentication error.
 */
class AuthErrorHandler(eventBus: Bus, logEventHandler: AssistantEventLogEventHandler) {
    var lastError: AuthException? = null

    init {
        eventBus.register(
            object : ActivityMarker {
                @Subscribe
                fun onEvent(event: ActivityStatus) {
                    if (event.details == ProfileLoader.LOG_OUT) {
                        // Without a stored failure, a generic AuthException is logged instead.
                        val error = lastError ?: AuthException("Logout by system due to unknown reason")
                        logEventHandler.onEventError(AssistantEventLogEntry.EventId.AUTH0_ERROR, error)
                        // Clearing means that a later logout with no new failure gets the generic
                        // message, not this stale error.
                        lastError = null
                    }
                }
            },
        )
    }
}
