/*
 * Launcher screen that fills the form from AppData's current credentials, starts a connection on
 * click, and waits for the outcome on the EventBus. ConnectionSuccesfulEvent opens
 * ControlsActivity and finishes this screen. ConnectionFailureEvent re-enables the button and
 * shows the event's message as a toast. The activity stays registered from onCreate to onDestroy,
 * and both handlers run on the main thread whenever either event is posted.
 */
package eu.teltetec.mac_dot_remote.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import eu.teltetec.mac_dot_remote.R;
import eu.teltetec.mac_dot_remote.event.ConnectionFailureEvent;
import eu.teltetec.mac_dot_remote.event.ConnectionSuccesfulEvent;
import eu.teltetec.mac_dot_remote.manager.ConnectionManager;
import eu.teltetec.mac_dot_remote.manager.DatabaseManager;
import eu.teltetec.mac_dot_remote.model.Credentials;

/**
 * Launcher screen: connects to the Mac with the credentials typed, filled from the current ones.
 */
public class ConnectActivity extends Activity {
    private EditText ipEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private View connectButton;
    private View connectingTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        ipEditText = (EditText) findViewById(R.id.ipEditText);
        usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        connectButton = findViewById(R.id.connectButton);
        connectingTextView = findViewById(R.id.connectingTextView);

        // AppData is seeded with no current credentials, so on a first run this is null and the
        // fields stay empty.
        Credentials credentials = DatabaseManager.getInstance(getApplicationContext()).getAppData().getCurrentCredentials();
        if (credentials != null) {
            ipEditText.setText(credentials.getIp());
            usernameEditText.setText(credentials.getUsername());
            passwordEditText.setText(credentials.getPassword());
        }

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before connecting, so a second tap can't start another
                // connection while one is pending.
                showConnecting(true);
                // No outcome is returned here; it arrives later as one of the two events handled
                // below.
                ConnectionManager.getInstance(getApplicationContext()).connect(new Credentials(
                        ipEditText.getText().toString(), usernameEditText.getText().toString(),
                        passwordEditText.getText().toString()));
            }
        });
        // Registering at the end of onCreate and unregistering in onDestroy ties event delivery to
        // this activity's lifetime, so a destroyed screen receives no events.
        EventBus.getDefault().register(this);
    }

    private void showConnecting(boolean connecting) {
        connectButton.setEnabled(!connecting);
        connectingTextView.setVisibility(connecting ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(ConnectionSuccesfulEvent connectionSuccesfulEvent) {
        startActivity(new Intent(this, ControlsActivity.class));
        finish();
    }

    public void onEventMainThread(ConnectionFailureEvent connectionFailureEvent) {
        showConnecting(false);
        Toast.makeText(this, connectionFailureEvent.message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
