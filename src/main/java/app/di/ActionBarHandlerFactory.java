package app.di;

import ch.evvarix.nfcapp.ui.activities.ActionBarHandlerImpl;
import ch.evvarix.nfcapp.ui.activities.StatusDelegate;

import y3.c_2;
import y3.e_2;
import y3.f_2;

/**
 * Exposes the ActionBarHandlerImpl from its provider as a StatusDelegate. bindActionBarHandler
 * returns that same object, so nothing new is created here.
 */
public final class ActionBarHandlerFactory implements c_2<StatusDelegate> {
  private final AppModule module;

  private final f_2<ActionBarHandlerImpl> actionBarHandlerProvider;

  public ActionBarHandlerFactory(
      AppModule module, f_2<ActionBarHandlerImpl> actionBarHandlerProvider) {
    this.module = module;
    this.actionBarHandlerProvider = actionBarHandlerProvider;
  }

  public static ActionBarHandlerFactory create(
      AppModule module, f_2<ActionBarHandlerImpl> actionBarHandlerProvider) {
    return new ActionBarHandlerFactory(module, actionBarHandlerProvider);
  }

  public static StatusDelegate proxyProvide(
      AppModule instance, ActionBarHandlerImpl actionBarHandlerImpl) {
    return e_2.e(instance.bindActionBarHandler(actionBarHandlerImpl));
  }

  @Override
  public StatusDelegate get() {
    // The provider is asked anew on each call, so sharing depends on that provider.
    return proxyProvide(module, actionBarHandlerProvider.get());
  }
}
