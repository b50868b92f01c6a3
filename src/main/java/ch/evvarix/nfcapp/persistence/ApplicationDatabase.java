package ch.evvarix.nfcapp.persistence;

import ch.evvarix.nfcapp.cloud.ScanEventAdapter;
import ch.evvarix.nfcapp.cloud.ScanEventTable;
import ch.evvarix.nfcapp.cloud.impl.AppUuidAdapter;
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * The app's database "ApplicationDatabase" (file ApplicationDatabase.db), configured under CloudPropertyDefinitions:
 * the signed-in users (CloudUser), the app id (AppUuid) and the queued cloud requests (ScanEvent, VavApScanEvent).
 * Every table's creation query already holds the columns the migrations of CloudPropertyDefinitions add, so a
 * new database registers none.
 */
public final class ApplicationDatabase extends DatabaseDefinition {

    public ApplicationDatabase(DatabaseHolder holder) {
        addModelAdapter(new CloudUserAdapter(holder, this), holder);
        addModelAdapter(new AppUuidAdapter(this), holder);
        addModelAdapter(new ScanEventAdapter(holder, this), holder);
        addModelAdapter(new ScanEventTable(holder, this), holder);
    }

    @Override
    public Class<?> getAssociatedDatabaseClassFile() {
        return CloudPropertyDefinitions.class;
    }

    @Override
    public String getDatabaseName() {
        return "ApplicationDatabase";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }
}
