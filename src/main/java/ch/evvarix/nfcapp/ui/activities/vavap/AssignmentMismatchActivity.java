/*
 * After the mismatch assistant confirms, opens the configuration screen with the device
 * configuration taken from this activity's intent.
 */
package ch.evvarix.nfcapp.ui.activities.vavap;

import app.project.update.AssistantActivity;

import android.content.Intent;
import android.os.Bundle;

import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;

import configuration.DeviceConfiguration2;

import dagger.android.AndroidInjection;

public class AssignmentMismatchActivity extends AssistantActivity {

	@Override
	protected void finishWithOk() {
		Intent intent;
		DeviceConfiguration2 config = getConfigFromIntent();
		intent = new Intent(this, ConfigurationActivity.class);
		// The configuration travels in serialized form under the extra key "data".
		intent.putExtra("data", config.serialize());
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection runs before super.onCreate so injected members are set when the base class
		// initialises.
		AndroidInjection.inject(this);
		super.onCreate(savedInstanceState);
	}
}
