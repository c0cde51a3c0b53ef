/*
 * Robolectric tests of the connect screen, launched through the package's launch intent. The
 * connect helper fills the ip, username and password fields, presses connect and checks that the
 * connecting text shows at once. Results arrive after the click returns, so every outcome is
 * awaited with waitFor. One test follows a login into the controls screen and then back to a form
 * filled from the stored credentials. The other goes through three failures: a wrong password, a
 * changed host key and another loopback address.
 */
package eu.teltetec.mac_dot_remote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import eu.teltetec.mac_dot_remote.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ConnectTest extends AppTestBase {

    /**
     * Uses the launch intent instead of naming ConnectActivity, so the cast fails if another
     * activity becomes the launcher.
     */
    private static ConnectActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return (ConnectActivity) start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private static void connect(ConnectActivity activity, String ip, String password) {
        ((TextView) activity.findViewById(R.id.ipEditText)).setText(ip);
        ((TextView) activity.findViewById(R.id.usernameEditText)).setText(USERNAME);
        ((TextView) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.connectButton).performClick();
        // Checked straight after the click, while the attempt is still under way.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connectingTextView).getVisibility());
    }

    @Test
    public void connectOpensControlsAndTheCredentialsFillTheFormNextTime() throws Exception {
        ConnectActivity activity = launch();
        connect(activity, "127.0.0.1", PASSWORD);
        // The start of ControlsActivity is awaited because it happens only after the click has
        // returned.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ControlsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The credentials are awaited before the second launch, which must then fill all three
        // fields from them.
        waitFor(() -> db().getAppData().getCurrentCredentials() != null);
        ConnectActivity next = launch();
        assertEquals("127.0.0.1", ((TextView) next.findViewById(R.id.ipEditText)).getText().toString());
        assertEquals(USERNAME, ((TextView) next.findViewById(R.id.usernameEditText)).getText().toString());
        assertEquals(PASSWORD, ((TextView) next.findViewById(R.id.passwordEditText)).getText().toString());
    }

    @Test
    public void failuresShowTheirMessageAndKeepTheForm() throws Exception {
        ConnectActivity activity = launch();
        connect(activity, "127.0.0.1", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Can't connect.\nCheck your username and password.", ShadowToast.getTextOfLatestToast());
        // After a failure the button is enabled again and the connecting text hidden, so the same
        // form can be sent again.
        assertTrue(activity.findViewById(R.id.connectButton).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.connectingTextView).getVisibility());

        // The Mac's host key, kept on that first connection, no longer matches: it is refused
        Path knownHosts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "known_hosts").toPath();
        // The file's single line is split on spaces; its third field is the key text.
        String[] line = new String(Files.readAllBytes(knownHosts)).trim().split(" ");
        // Swaps the character at index 40 between A and B: an A becomes B, any other character
        // becomes A. The key therefore always changes while the line keeps its length.
        line[2] = line[2].substring(0, 40) + (line[2].charAt(40) == 'A' ? 'B' : 'A') + line[2].substring(41);
        Files.write(knownHosts, String.join(" ", line).getBytes());
        // ShadowToast keeps the last toast, so it is cleared before each attempt; otherwise
        // waitFor would return at once on the earlier failure's toast.
        ShadowToast.reset();
        connect(activity, "127.0.0.1", PASSWORD);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Can't connect.\nCheck your wifi and connection details", ShadowToast.getTextOfLatestToast());
        // A refused host key must leave no connection open.
        assertFalse(connectionManager().isConnected());

        ShadowToast.reset();
        connect(activity, "127.0.0.2", PASSWORD);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Can't connect.\nCheck your wifi and connection details", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(connectionManager().isConnected());
    }
}
