package ch.evvarix.nfcapp.persistence;

import android.content.Context;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.ergon.android.util.logging.Logger;

import com.raizlabs.android.dbflow.config.c_2;

import java.io.IOException;
import java.security.GeneralSecurityException;

import injection.InjectorProvider;
import t3.f_2;

public class DatabaseKeyProvider extends r3.b_2 {

    private static final Logger log = new Logger(DatabaseKeyProvider.class);

    private final Context context;

    AssistantEventLogEventHandler eventHandler;

    public DatabaseKeyProvider(Context context, c_2 databaseDefinition, f_2 helper) {
        super(databaseDefinition, helper);
        this.context = context;

        ((InjectorProvider) context).getInjector().inject(this);
    }

    /**
     * Never throws. Any failure while loading the key is logged and reported to the event handler,
     * and the fixed message text is returned in place of a key.
     */
    @Override
    protected String b() {
        try {
            return loadDatabaseKey(context);
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            log.info("Cannot setup database cipher", e);
            eventHandler.onEventError(AssistantEventLogEntry.EventId.RUNTIME_ERROR, e);
            return "Cannot setup database cipher";
        }
    }

    /**
     * Gets the stored key under the name "dbKey", creating it on first use, with RSA in PKCS#1
     * padding.
     */
    public static String loadDatabaseKey(Context context) {
        return new DatabaseKeyManager(context, "dbKey", "RSA/ECB/PKCS1Padding").getOrCreateEncodedKey();
    }

}
