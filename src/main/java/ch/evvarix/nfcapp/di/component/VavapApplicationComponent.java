/*
 * Declares the application-level dependency graph. It extends ApplicationComponent with three
 * provision methods that expose shared objects and three injection methods that fill fields of
 * objects created elsewhere. Its Builder must receive the Application before build is called.
 */
package ch.evvarix.nfcapp.di.component;

import core.ApplicationComponent;
import app.projectsync.DeviceMapper;
import app.projectsync.SiteStateHolder;

import android.app.Application;

import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl;
import ch.evvarix.nfcapp.application.VavapAssistantApplication;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;
import ch.evvarix.nfcapp.ui.activities.vavap.UpdateWatcherService;

/**
 * Application-wide component, including application and vavap specific dependencies.
 */
public interface VavapApplicationComponent extends ApplicationComponent {

    @androidx.annotation.Keep
    SiteStateHolder provideCurrentProjectHolder();

    @androidx.annotation.Keep
    DeviceMapper provideNodeCursorCache();

    @androidx.annotation.Keep
    SiteProjectRepository provideSitePersistence();

    void injectConfigurator(ApplicationConfiguratorImpl configurator);

    void injectApplication(VavapAssistantApplication application);

    void injectUpdateWatcher(UpdateWatcherService updateWatcher);

    interface Builder {

        Builder application(Application application);

        VavapApplicationComponent build();

    }
}
