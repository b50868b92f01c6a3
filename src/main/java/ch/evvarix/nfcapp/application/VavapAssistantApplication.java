/*
 * Application that builds its dependency component from itself and injects its own fields.
 */
package ch.evvarix.nfcapp.application;

import base.BaseApplication;

import ch.evvarix.nfcapp.di.component.DaggerVavapApplicationComponent;
import ch.evvarix.nfcapp.di.component.VavapApplicationComponent;

public class VavapAssistantApplication extends BaseApplication {

    private VavapApplicationComponent applicationComponent;

    @Override
    public void initializeComponent() {
        applicationComponent = DaggerVavapApplicationComponent.builder()
                .application(this)
                .build();
        // Injection needs the built component, so it must follow build().
        applicationComponent.injectApplication(this);
    }

    @Override
    public VavapApplicationComponent getApplicationComponent() {
        // Null until initializeComponent has run.
        return applicationComponent;
    }
}
