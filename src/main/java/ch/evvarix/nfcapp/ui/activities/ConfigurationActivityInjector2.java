/*
 * Static setters that write ScanActivity's dependencies straight into its fields, one setter per
 * dependency. Each call overwrites whatever the field held, with no null check. The
 * DeviceSessionController argument lands in the field named readConfigurationCommand. A
 * MembersInjector for ScanActivity is expected to call these setters before the activity uses
 * those fields.
 */
package ch.evvarix.nfcapp.ui.activities;

import app.device.session.DeviceSessionController;

import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.profile.DemoModeSettings;

import configuration.JavaScriptPreComputer;

import dagger.MembersInjector;

/**
 * Static setters for ScanActivity's dependencies.
 */
public abstract class ConfigurationActivityInjector2 implements MembersInjector<ScanActivity> {

	public static void injectConfigurationFactory(ScanActivity instance, ConfigurationFactory object) {
		instance.configFactory = object;
	}

	public static void injectDemoModeSettings(ScanActivity instance, DemoModeSettings object) {
		instance.demoModeSettings = object;
	}

	public static void injectJavascriptPreComputer(ScanActivity instance, JavaScriptPreComputer object) {
		instance.javascriptPreComputer = object;
	}

	public static void injectReadConfigurationCommand(ScanActivity instance, DeviceSessionController readConfigurationCommand) {
		instance.readConfigurationCommand = readConfigurationCommand;
	}
}
