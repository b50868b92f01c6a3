/*
 * Turns an analytics event log entry into a cloud request through the injected request factory and
 * hands it to the request sender. If the factory yields null for an entry, that entry is only
 * logged and is not sent.
 */
package ch.evvarix.nfcapp.analytics;

import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.ergon.android.util.Logger2;

import sender.CloudRequestSender;

public class AnalyticsPublisher {
    private static final Logger2.LogTag logger = new Logger2.LogTag(AnalyticsPublisher.class);

    private final ch.evvarix.nfcapp.cloud.CloudRequestFactory requestFactory;
    private final CloudRequestSender requestSender;

    public AnalyticsPublisher(ch.evvarix.nfcapp.cloud.CloudRequestFactory requestFactory, CloudRequestSender requestSender) {
        this.requestFactory = requestFactory;
        this.requestSender = requestSender;
    }

    public void publish(AssistantEventLogEntry entry) {
        // Events without their own timestamp are stamped with the current time in milliseconds.
        long eventTimestamp = entry.getEventTimestamp() != null ? entry.getEventTimestamp().getTime() : System.currentTimeMillis();

        ch.evvarix.nfcapp.cloud.CloudRequest cloudRequest = requestFactory.createEventRequest(eventTimestamp, entry);

        if ((cloudRequest) != null) {
            logger.info("Publishing analytics event %s %s", entry.getEventId(), entry);
            // The sender receives a one-element array holding this single request.
            requestSender.send(new CloudRequest[]{cloudRequest});
        } else {
            logger.warn("CloudRequest was not created. Unable to publish analytics event %s %s", entry.getEventId(), entry);
        }
    }
}
