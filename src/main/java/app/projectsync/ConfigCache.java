/*
 * Caches the most recent device cloud request under a key made from its product number and device
 * id, so a later lookup with the same pair can reuse it.
 */
package app.projectsync;

import ch.evvarix.nfcapp.cloud.DeviceCloudRequest;

import java.util.HashMap;
import java.util.Map;

public class ConfigCache {

    private final Map<String, DeviceCloudRequest> entries = new HashMap<>();

    private String buildKey(String productNumber, String deviceId) {
        return productNumber + "__" + deviceId;
    }

    public void clear() {
        entries.clear();
    }

    public DeviceCloudRequest get(String productNumber, String deviceId) {
        return entries.get(buildKey(productNumber, deviceId));
    }

    public void put(DeviceCloudRequest req) {
        if (req.getProductNumber() == null || req.getDeviceId() == null) {
            throw new IllegalArgumentException();
        }
        // Clearing first keeps at most one entry, so get() returns null for every pair except the
        // latest one stored.
        entries.clear();
        entries.put(buildKey(req.getProductNumber(), req.getDeviceId()), req);
    }
}
