/*
 * Base screen for yes/no assistant prompts. onCreate sets the notification layout and then fills
 * it from optional intent extras, styling the toolbar and header in error colours. The yes button
 * finishes with RESULT_OK and the no button with RESULT_CANCELED, so the launching screen reads
 * the answer from the result code. Subclasses can read the configuration passed in the data bundle
 * and the log event named by the yesLogEvent extra.
 */
package app.project.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent;
import ch.evvarix.nfcapp.model.config.ConfigurationIntents;
import ch.evvarix.nfcapp.ui.activities.vavap.BaseVavapActivity;

import configuration.DeviceConfiguration2;

import java.util.Objects;

import com.squareup.otto.Subscribe;

public abstract class AssistantActivity extends BaseVavapActivity {

	/**
	 * Stays null unless the intent carries a yesLogEvent extra.
	 */
	private AssistantEventLogEntry.EventId logEvent;

	private void initViews() {

		styleToolbar();
		styleHeaderText();

		Bundle extras = getIntent().getExtras();

		// Each extra is optional; a missing key leaves the layout's own text in place.
		if ( extras != null ) {

			if ( extras.containsKey("keyHeaderTitle") )
				((TextView)findViewById(R.id.header_title)).setText(extras.getString("keyHeaderTitle"));

			if ( extras.containsKey("keyHeaderSubTitle") )
				((TextView)findViewById(R.id.header_subtitle)).setText(extras.getString("keyHeaderSubTitle"));

			if ( extras.containsKey("keyMessageText") )
				((TextView)findViewById(R.id.message_text)).setText(extras.getString("keyMessageText"));

			if ( extras.containsKey("keyMessageQuestion") )
				((TextView)findViewById(R.id.message_question)).setText(extras.getString("keyMessageQuestion"));

			// valueOf needs the exact constant name; any other string throws
			// IllegalArgumentException and the screen fails to start.
			if ( extras.containsKey("yesLogEvent") )
				logEvent = AssistantEventLogEntry.EventId.valueOf(extras.getString("yesLogEvent"));
		}

		findViewById(R.id.button_yes).setOnClickListener(this::onYesClicked);
		findViewById(R.id.button_no).setOnClickListener(this::onNoClicked);
	}

	private void onYesClicked(View v) {
		finishWithOk();
	}

	private void onNoClicked(View v){
		finishWithCancel();
	}

	private void styleToolbar() {
		Toolbar toolbar = findViewById(R.id.app_bar);
		TextView backButton = toolbar.findViewById(R.id.back_button);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.background_error));
		backButton.setTextColor(ContextCompat.getColor(this, R.color.evvarix_gray_medium));
	}

	private void styleHeaderText() {
		((TextView)findViewById(R.id.header_title)).setTextColor(ContextCompat.getColor(this, R.color.white));
		((TextView)findViewById(R.id.header_subtitle)).setTextColor(ContextCompat.getColor(this, R.color.white));
	}

	protected void finishWithCancel() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	protected void finishWithOk() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	protected DeviceConfiguration2 getConfigFromIntent() {
		// Throws NullPointerException when the intent has no data bundle, rather than passing null
		// on to the parser.
		Bundle bundle = Objects.requireNonNull(getIntent().getBundleExtra("data"));
		return (DeviceConfiguration2) ConfigurationIntents.fromBundle(bundle, this);
	}

	protected AssistantEventLogEntry.EventId getLogEvent() {
		return logEvent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById call there looks up
		// views in this layout.
		setContentView(R.layout.activity_user_notification);
		initViews();
	}

	@Override
	@Subscribe
	public void onEvent(NetworkAvailableEvent event) {
		super.onEvent(event);
	}
}
