/*
 * Supplies the SQLCipher passphrase for a DBFlow database by loading or creating an encoded key
 * through DatabaseKeyManager, stored under "dbKey" with an RSA/ECB/PKCS1Padding transformation.
 * The constructor needs a Context that is also an InjectorProvider, and passes itself to that
 * context's injector so that eventHandler gets set before any key is requested.
 */
package ch.evvarix.nfcapp.persistence;

import android.content.Context;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.ergon.android.util.Logger2.LogTag;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sqlcipher.SQLCipherOpenHelper;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;

import java.io.IOException;
import java.security.GeneralSecurityException;

import injection.InjectorProvider;

public class DatabaseKeyProvider extends SQLCipherOpenHelper {

    private static final LogTag log = new LogTag(DatabaseKeyProvider.class);

    private final Context context;

    /**
     * Set through KeyProviderMembersInjector and must be non-null before getCipherSecret runs,
     * because its error path reports through this handler.
     */
    AssistantEventLogEventHandler eventHandler;

    public DatabaseKeyProvider(Context context, DatabaseDefinition databaseDefinition, DatabaseHelperListener helper) {
        super(databaseDefinition, helper);
        this.context = context;

        ((InjectorProvider) context).getInjector().inject(this);
    }

    @Override
    protected String getCipherSecret() {
        try {
            return loadDatabaseKey(context);
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            log.info("Cannot setup database cipher", e);
            eventHandler.onEventError(AssistantEventLogEntry.EventId.RUNTIME_ERROR, e);
            return "Cannot setup database cipher";
        }
    }

    /**
     * Static, so the key can be read without constructing an open helper; each call builds a new
     * DatabaseKeyManager.
     */
    public static String loadDatabaseKey(Context context) throws GeneralSecurityException, IOException {
        return new DatabaseKeyManager(context, "dbKey", "RSA/ECB/PKCS1Padding").getOrCreateEncodedKey();
    }

}
