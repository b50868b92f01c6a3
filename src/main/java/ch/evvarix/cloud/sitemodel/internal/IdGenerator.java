package ch.evvarix.cloud.sitemodel.internal;

import java.util.UUID;

/**
 * Creates the ids of new site model objects.
 */
public final class IdGenerator {

    private IdGenerator() {
    }

    /**
     * A random UUID in its usual string form.
     */
    public static String newId() {
        return UUID.randomUUID().toString();
    }
}
