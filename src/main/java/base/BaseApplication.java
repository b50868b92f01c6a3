/*
 * Builds the injection component when Android creates the application, then runs the configurator.
 * In onCreate, initializeComponent must fill both fields through the setters before configure is
 * called.
 */
package base;

import appconfig.ApplicationConfigurator;
import ch.evvarix.nfcapp.application.AssistantApplication;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

/**
 * Builds the component when the application is created (initializeComponent, which must inject
 * this application), then runs the injected configurator.
 */
public abstract class BaseApplication extends AssistantApplication implements HasAndroidInjector {

    private DispatchingAndroidInjector<Object> androidInjector;

    private ApplicationConfigurator configurator;

    public abstract void initializeComponent();

    @Override
    public void onCreate() {
        super.onCreate();
        initializeComponent();
        // This throws a NullPointerException if initializeComponent returned without calling
        // setConfigurator.
        configurator.configure(this);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        // This is null until setAndroidInjector has run, normally from inside initializeComponent.
        return androidInjector;
    }

    public void setAndroidInjector(DispatchingAndroidInjector<Object> androidInjector) {
        this.androidInjector = androidInjector;
    }

    public void setConfigurator(ApplicationConfigurator configurator) {
        this.configurator = configurator;
    }
}
