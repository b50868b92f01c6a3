/*
 * Displays raw messages received as local broadcasts with the action
 * "UpdateWatcherService.DEBUG_RAW_MESSAGE_BROADCAST". Each message is read from an intent extra
 * and put at the top of a text view, above the previous output, so the newest appears first. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it listens for the
 * activity's whole lifetime.
 */
package ch.evvarix.nfcapp.ui.activities.vavap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import broadcast.LocalBroadcaster;

import ch.evvarix.nfcapp.R;

import injection.ActivityInjector;

public class ServerSentEventsObserverActivity extends Activity {

  private class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // A missing extra yields null, which the concatenation in appendOutput prints as "null".
      appendOutput(intent.getStringExtra("UpdateWatcherService.MESSAGE_RAW_MESSAGE"));
    }
  }

  private TextView outputView;

  private BroadcastReceiver receiver;

  private void appendOutput(final String text) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Prepends with a blank line between entries; the text keeps growing as long as the
        // activity lives.
        String output = text + "\n\n" + outputView.getText();
        outputView.setText(output);
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Injection runs before super.onCreate, as in the other activities.
    ActivityInjector.inject(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_server_sent_events_observer);

    outputView = (TextView) findViewById(R.id.output_text_view);

    receiver = new MessageReceiver();
    IntentFilter filter = new IntentFilter("UpdateWatcherService.DEBUG_RAW_MESSAGE_BROADCAST");
    LocalBroadcaster.getInstance(this).registerReceiver(receiver, filter);
  }

  @Override
  protected void onDestroy() {
    // Unregisters the same receiver instance registered in onCreate.
    LocalBroadcaster.getInstance(this).unregisterReceiver(receiver);
    super.onDestroy();
  }
}
