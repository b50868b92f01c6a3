package injection;

import core.ApplicationComponent;

/**
 * Implemented by the application: hands out the component that injects objects the framework
 * creates (such as the database open helper).
 */
public interface InjectorProvider {

    ApplicationComponent getInjector();
}
