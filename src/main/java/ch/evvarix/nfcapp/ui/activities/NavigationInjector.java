/*
 * Static helper that gives a TransmitActivity the ConfigWriteCommand it holds in its
 * writeConfigurationCommand field.
 */
package ch.evvarix.nfcapp.ui.activities;

import app.device.session.ConfigWriteCommand;

import dagger.MembersInjector;

public abstract class NavigationInjector implements MembersInjector<TransmitActivity> {
  public static void injectWriteConfigurationCommand(TransmitActivity instance,
      ConfigWriteCommand writeConfigurationCommand) {
    instance.writeConfigurationCommand = writeConfigurationCommand;
  }
}
