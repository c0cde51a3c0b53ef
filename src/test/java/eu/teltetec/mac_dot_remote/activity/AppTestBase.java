/*
 * Base for activity tests. startMac starts MacServer once per JVM. Before each test, resetApp
 * clears the managers' singletons and EventBus's default instance by reflection, so each test
 * builds fresh ones; it also resets billing and deletes the log and volume files. After each test
 * the connection and database are closed. The helpers connect, open screens and poll with waitFor.
 */
package eu.teltetec.mac_dot_remote.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import common.services.billing.IabHelper;

import de.greenrobot.event.EventBus;

import eu.teltetec.mac_dot_remote.manager.AppsManagementManager;
import eu.teltetec.mac_dot_remote.manager.CommandManager;
import eu.teltetec.mac_dot_remote.manager.ConnectionManager;
import eu.teltetec.mac_dot_remote.manager.DatabaseManager;
import eu.teltetec.mac_dot_remote.manager.DrawCirclesManager;
import eu.teltetec.mac_dot_remote.model.AppData;
import eu.teltetec.mac_dot_remote.model.Credentials;
import eu.teltetec.mac_dot_remote.util.BillingUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mac.MacServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app against the Mac stand-in, started once for the whole run, with a fresh app state
 * (singletons, event bus, billing answer and the stand-in's log) for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String USERNAME = "mac";
    static final String PASSWORD = "secret";
    static final File LOG = new File("stubs/mac/osascript.log");
    static final File VOLUME = new File("stubs/mac/volume");

    @BeforeClass
    public static void startMac() throws Exception {
        // @BeforeClass runs for each test class; the system property keeps a second subclass from
        // starting the server again in the same JVM.
        if (System.getProperty("mac.started") == null) {
            MacServer.start(USERNAME, PASSWORD);
            System.setProperty("mac.started", "true");
        }
    }

    @Before
    public void resetApp() throws Exception {
        for (Class<?> manager : new Class<?>[]{DatabaseManager.class, ConnectionManager.class,
                CommandManager.class, AppsManagementManager.class, DrawCirclesManager.class}) {
            // Each listed class must keep a static field named instance; if one is renamed,
            // getDeclaredField throws NoSuchFieldException and every test fails.
            setStatic(manager, "instance", null);
        }
        // Clearing EventBus's default instance drops subscribers an earlier test's activities left
        // registered.
        setStatic(EventBus.class, "defaultInstance", null);
        BillingUtils.isPro = false;
        IabHelper.answerPaidForTest(null);
        LOG.delete();
        VOLUME.delete();
    }

    @After
    public void disconnect() {
        if (connectionManager().isConnected()) {
            connectionManager().disconnect();
        }
        // If the test never touched the database, db() creates a helper here just to close it.
        db().close();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static DatabaseManager db() {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    static ConnectionManager connectionManager() {
        return ConnectionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Connects as the connect screen does, and waits until the credentials are stored.
     */
    static void connect() {
        connectionManager().connect(new Credentials("127.0.0.1", USERNAME, PASSWORD));
        waitFor(() -> connectionManager().isConnected() && db().getAppData().getCurrentCredentials() != null);
    }

    /**
     * Opens the controls screen, connected, and waits for its volume request to reach the Mac.
     */
    static ControlsActivity controls() {
        if (!connectionManager().isConnected()) {
            connect();
        }
        ControlsActivity controls = Robolectric.buildActivity(ControlsActivity.class).setup().get();
        waitFor(() -> log().contains("output volume of (get volume settings)"));
        return controls;
    }

    static void setFirstRunDaysAgo(double days) {
        AppData appData = db().getAppData();
        // days is a double so fractions work. For example, 1.5 gives 1.5 * 86,400,000 =
        // 129,600,000 ms before now; the cast drops any fraction of a millisecond.
        appData.setFirstRunTimestamp(System.currentTimeMillis() - (long) (days * 24 * 3600 * 1000));
        db().updateAppData(appData);
    }

    static List<String> log() throws Exception {
        // resetApp deletes the file, so a missing log means no script has run yet and gives an
        // empty list.
        return LOG.exists() ? Files.readAllLines(LOG.toPath()) : new ArrayList<String>();
    }

    static void waitForLog(String script) {
        waitFor(() -> log().contains(script));
    }

    static void waitFor(Callable<Boolean> condition) {
        try {
            // Checks up to 200 times at 50 ms, about 10 seconds, idling the main looper after each
            // sleep so events posted from other threads are handled; assertTrue then fails the
            // test if the condition still doesn't hold.
            for (int i = 0; i < 200 && !condition.call(); i++) {
                Thread.sleep(50);
                idle(0);
            }
            assertTrue(condition.call());
        } catch (Exception e) {
            // Exceptions from the condition or the sleep become an AssertionError; assertTrue's
            // own AssertionError is an Error, so it passes through uncaught.
            throw new AssertionError(e);
        }
    }

    /**
     * Runs what the main thread has due, after moving the clock on by the given milliseconds.
     */
    static void idle(long millis) {
        // With 0, as waitFor passes, only what is already due runs; delayed posts such as
        // LongTouchActionListener's long-press and repeat need a positive value to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, int action) {
        // The event has zero times and coordinates 0,0; LongTouchActionListener reads only its
        // action.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static Activity start(Intent intent) throws Exception {
        // Builds the activity named in a started intent, which Robolectric records but doesn't
        // launch.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }
}
