package appconfig;

import android.content.Context;

/**
 * Sets the application up once its component exists (key store, database, cloud connection).
 */
public interface ApplicationConfigurator {

    void configure(Context context);
}
