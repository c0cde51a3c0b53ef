/*
 * Drives the launcher activity under Robolectric and prints its visible view tree. When the ip
 * property is set, it fills the connect form, clicks connect, polls for a started activity or a
 * toast, then builds and prints the next screen. Between checks it sleeps and idles the main
 * looper, so work posted back to the main thread is run.
 */
package eu.teltetec.mac_dot_remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its launcher does and prints what the screen shows: each shown view's id and
 * text. With -Dip, -Dusername and -Dpassword it then connects as a user would and prints the next
 * screen. Run by the README's start command, not by the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent names the launcher activity, so the run starts from the class the
        // manifest declares, not a fixed one.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        print(activity);
        // Without the ip property only the first screen is printed; the username and password are
        // read only when ip is given.
        if (System.getProperty("ip") == null) {
            return;
        }
        ((TextView) activity.findViewById(R.id.ipEditText)).setText(System.getProperty("ip"));
        ((TextView) activity.findViewById(R.id.usernameEditText)).setText(System.getProperty("username"));
        ((TextView) activity.findViewById(R.id.passwordEditText)).setText(System.getProperty("password"));
        activity.findViewById(R.id.connectButton).performClick();
        print(activity);
        Intent next = null;
        // Polls up to 150 times at 100 ms, about 15 seconds, stopping early when an activity was
        // started or any toast appeared; the toast is ConnectActivity's failure path.
        for (int i = 0; i < 150 && next == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        // No started activity means a toast appeared or the polling ran out.
        if (next == null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        // Robolectric records the started intent without launching it, so the next screen is built
        // here from that intent.
        Activity controls = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        print(controls);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here also skips every child, so views inside an invisible or gone parent are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
