package sender;

import ch.evvarix.nfcapp.cloud.CloudRequest;

import com.squareup.otto.Bus;

/**
 * Hands cloud requests to the cloud request executor, which subscribes to request arrays on the
 * event bus, stores them and uploads them with the other queued requests.
 */
public class CloudRequestSender {

    private final Bus eventBus;

    public CloudRequestSender(Bus eventBus) {
        this.eventBus = eventBus;
    }

    public void send(CloudRequest[] requests) {
        eventBus.post(requests);
    }
}
