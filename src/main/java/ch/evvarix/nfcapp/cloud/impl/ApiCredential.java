package ch.evvarix.nfcapp.cloud.impl;

import java.util.UUID;

/**
 * A secret the app keeps under a key, stored in table AppUuid by AppUuidAdapter. The "AppId"
 * credential identifies this installation to the cloud.
 */
public class ApiCredential {
    public String key;
    public String uuid;

    public ApiCredential() {
    }

    /**
     * A new credential under the given key with a random UUID as its secret.
     */
    public static ApiCredential create(String key) {
        ApiCredential credential = new ApiCredential();
        credential.key = key;
        credential.uuid = UUID.randomUUID().toString();
        return credential;
    }

    public String getSecret() {
        return uuid;
    }
}
