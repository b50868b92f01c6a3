/*
 * Supplies a StatusDelegate. It fetches an ActionBarHandlerImpl from its provider and passes it
 * through AppModule.bindActionBarHandler, which hands the same object back as a StatusDelegate.
 */
package app.di;

import ch.evvarix.nfcapp.ui.activities.ActionBarHandlerImpl;
import ch.evvarix.nfcapp.ui.activities.StatusDelegate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ActionBarHandlerFactory implements Factory<StatusDelegate> {
  private final AppModule module;

  private final Provider<ActionBarHandlerImpl> actionBarHandlerProvider;

  public ActionBarHandlerFactory(
      AppModule module, Provider<ActionBarHandlerImpl> actionBarHandlerProvider) {
    this.module = module;
    this.actionBarHandlerProvider = actionBarHandlerProvider;
  }

  public static ActionBarHandlerFactory create(
      AppModule module, Provider<ActionBarHandlerImpl> actionBarHandlerProvider) {
    return new ActionBarHandlerFactory(module, actionBarHandlerProvider);
  }

  public static StatusDelegate proxyProvide(
      AppModule instance, ActionBarHandlerImpl actionBarHandlerImpl) {
    // Throws NullPointerException if the module returns null. Because bindActionBarHandler returns
    // its argument, that happens only when the provider itself gave null.
    return Preconditions.checkNotNullFromProvides(instance.bindActionBarHandler(actionBarHandlerImpl));
  }

  @Override
  public StatusDelegate get() {
    return proxyProvide(module, actionBarHandlerProvider.get());
  }
}
