package ch.evvarix.nfcapp.analytics;

import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.ergon.android.util.Logger2;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements a writeTo method to get the LogBody written down.
 *
 */
public class AssistantEventLogBody extends ClientApiV3Client.LogBody {
    private static final Logger2.LogTag logger = new Logger2.LogTag(AssistantEventLogBody.class);

    private final AssistantEventLogEntry entry;
    private final long timestamp;

    /**
     * Per-instance because SimpleDateFormat is not thread-safe. Uses the device default zone, and
     * "Z" gives an offset without a colon, such as +0100.
     */
    private final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Constructs an AssistantEventLogBody from timestamp and a AssistantEventLogEntry entity.
     *
     * @param timestamp Time of entry creation
     * @param entry     Entity containing information about the event
     */
    public AssistantEventLogBody(long timestamp, AssistantEventLogEntry entry) {
        this.timestamp = timestamp;
        this.entry = entry;
    }

    /**
     * Converts entity information into a String
     */
    private String formatEntry(long timestamp, AssistantEventLogEntry entry) {
        try {
            // Set on every call so that any zone-dependent date text in the JSON uses the same
            // default zone as the timestamp prefix.
            objectMapper.setTimeZone(TimeZone.getDefault());
            // Line layout: formatted timestamp, one tab, then the entry as JSON.
            return String.format("%s\t%s", timestampFormat.format(new Date(timestamp)), objectMapper.writeValueAsString(entry));
        } catch (JsonProcessingException e) {
            logger.error(e, "Error converting event log entry to Json.");
        }
        // A serialization failure is only logged, and the body becomes an empty string.
        return "";
    }

    @Override
    public void writeTo(okio.BufferedSink sink) throws java.io.IOException {
        // The entry is serialized here, at write time, so any change to it after construction
        // shows up in the output. The text is encoded as UTF-8.
        sink.writeString(formatEntry(timestamp, entry), StandardCharsets.UTF_8);
    }
}
