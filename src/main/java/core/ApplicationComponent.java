package core;

import ch.evvarix.nfcapp.cloud.CloudReportService;
import ch.evvarix.nfcapp.persistence.DatabaseKeyProvider;

/**
 * What every application component offers: the cloud request executor (read by the background
 * workers) and the injection of the database key provider.
 */
public interface ApplicationComponent {

    CloudReportService getCloudRequestExecutor();

    void inject(DatabaseKeyProvider databaseKeyProvider);
}
