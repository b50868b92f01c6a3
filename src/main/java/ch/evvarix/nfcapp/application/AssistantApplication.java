package ch.evvarix.nfcapp.application;

import android.app.Application;

import core.ApplicationComponent;
import injection.InjectorProvider;

/**
 * An application that holds an application component; the background workers reach the cloud
 * request executor through it.
 */
public abstract class AssistantApplication extends Application implements InjectorProvider {

    public abstract ApplicationComponent getApplicationComponent();

    @Override
    public ApplicationComponent getInjector() {
        return getApplicationComponent();
    }
}
