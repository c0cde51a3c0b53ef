/*
 * Robolectric tests of the controls screen and of CommandManager, which turn button taps and
 * holds, the volume slider, the drawers and the overflow menu into AppleScript text for the Mac.
 * Each test builds the screen with controls() and then waits for the expected scripts in log(),
 * since they are sent after the click returns. The file VOLUME supplies the value the slider
 * starts from and receives the value the slider sets. Drawer state is read through reflection on
 * private fields. The last test calls getOsascriptCommand directly to show how a script is quoted
 * for the shell.
 */
package eu.teltetec.mac_dot_remote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.teltetec.mac_dot_remote.R;
import eu.teltetec.mac_dot_remote.manager.CommandManager;
import eu.teltetec.mac_dot_remote.manager.CommandManager.Command;
import eu.teltetec.mac_dot_remote.model.AppData;
import eu.teltetec.mac_dot_remote.model.MediaItem;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ControlsTest extends AppTestBase {

    /**
     * Prefix of each iTunes script; iTunes is the current app on a fresh run, as the first test
     * checks.
     */
    private static final String ITUNES = "tell application \"iTunes\" to ";

    /**
     * Holds the button down for 650 ms past the long-press timeout before release; in the tests
     * that is enough for a held button to repeat its action at least twice.
     */
    private static void hold(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        idle(ViewConfiguration.getLongPressTimeout() + 650);
        touch(view, MotionEvent.ACTION_UP);
    }

    /**
     * The drawers are private fields read by the names given, so renaming those fields breaks
     * these tests at run time, not at compile time.
     */
    private static MenuDrawer drawer(ControlsActivity controls, String name) throws Exception {
        Field field = ControlsActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (MenuDrawer) field.get(controls);
    }

    @Test
    public void mediaButtonsSendTheCurrentAppsScripts() throws Exception {
        ControlsActivity controls = controls();
        assertEquals("iTunes", ((TextView) controls.findViewById(R.id.appNameTextView)).getText().toString());
        controls.findViewById(R.id.playPauseButton).performClick();
        waitForLog(ITUNES + "playpause");
        // A short press, down then up, counts as a tap and sends previous track.
        touch(controls.findViewById(R.id.previousTrackButton), MotionEvent.ACTION_DOWN);
        touch(controls.findViewById(R.id.previousTrackButton), MotionEvent.ACTION_UP);
        waitForLog(ITUNES + "previous track");
        hold(controls.findViewById(R.id.nextTrackButton));
        // Holding next seeks forward by 5 at least twice and never skips the track.
        waitFor(() -> Collections.frequency(log(), ITUNES + "set player position to player position + 5") >= 2);
        assertFalse(log().contains(ITUNES + "next track"));

        controls.findViewById(R.id.currentTrackButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The current-track button ends in the no_valuable_info toast with this setup.
        assertEquals(controls.getString(R.string.no_valuable_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppTappedInTheLeftDrawerBecomesCurrent() throws Exception {
        ControlsActivity controls = controls();
        ListView apps = (ListView) controls.findViewById(R.id.listView);
        assertEquals(4, apps.getCount());
        // The drawer lists the four starting apps, and position 3 is QuickTime Player; clicking it
        // also stores it as the current app.
        shadowOf(apps).performItemClick(3);
        assertEquals("QuickTime Player", ((TextView) controls.findViewById(R.id.appNameTextView)).getText().toString());
        assertEquals("QuickTime Player", db().getAppData().getCurrentMediaItem().getName());
        // After the switch, previous and next are disabled, and play/pause sends QuickTime
        // Player's own script.
        assertFalse(controls.findViewById(R.id.previousTrackButton).isEnabled());
        assertFalse(controls.findViewById(R.id.nextTrackButton).isEnabled());
        controls.findViewById(R.id.playPauseButton).performClick();
        waitForLog("tell application \"QuickTime Player\" to tell document 1 to if playing then pause else play");
    }

    @Test
    public void drawersShowThemselvesOnTheFirstRunOnly() throws Exception {
        ControlsActivity controls = controls();
        // 1600 ms are let pass so the drawer has settled before its state is read.
        idle(1600);
        assertEquals(MenuDrawer.STATE_OPEN, drawer(controls, "leftDrawer").getDrawerState());
        assertEquals(MenuDrawer.STATE_CLOSED, drawer(controls, "rightDrawer").getDrawerState());
        // A second controls screen is no longer a first run, so its left drawer stays shut.
        ControlsActivity next = controls();
        idle(1600);
        assertEquals(MenuDrawer.STATE_CLOSED, drawer(next, "leftDrawer").getDrawerState());
    }

    @Test
    public void aScriptCutOffByADisconnectStillEnds() throws Exception {
        MediaItem mediaItem = db().getNotRemovedMediaItemWithPosition(0);
        // A script that takes three seconds is still running when the connection is dropped below.
        mediaItem.setInfo("delay 3");
        db().updateMediaItem(mediaItem);
        ControlsActivity controls = controls();
        controls.findViewById(R.id.currentTrackButton).performClick();
        waitForLog("delay 3");
        connectionManager().disconnect();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A script cut off this way still ends, with the same toast as an answer that holds
        // nothing useful.
        assertEquals(controls.getString(R.string.no_valuable_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSliderTakesTheMacsVolumeAndSetsIt() throws Exception {
        // The slider must start from the value in VOLUME, here 30.
        Files.write(VOLUME.toPath(), "30\n".getBytes());
        ControlsActivity controls = controls();
        SeekBar volume = (SeekBar) controls.findViewById(R.id.volumeSeekBar);
        waitFor(() -> volume.getProgress() == 30);
        // The two end buttons send 100 and 0 directly.
        controls.findViewById(R.id.volumeMax).performClick();
        waitForLog("set volume output volume 100");
        controls.findViewById(R.id.volumeOff).performClick();
        waitForLog("set volume output volume 0");
        volume.setProgress(37);
        // Robolectric's setProgress does not call onStopTrackingTouch, so the test calls it; that
        // commit writes 37 to VOLUME.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        waitFor(() -> new String(Files.readAllBytes(VOLUME.toPath())).equals("37\n"));
    }

    @Test
    public void draggingSendsOnlyMovesOfMoreThanTenAndTheEdges() throws Exception {
        ControlsActivity controls = controls();
        SeekBar volume = (SeekBar) controls.findViewById(R.id.volumeSeekBar);
        waitForLog("set volume output volume 50");
        // Starting from 50, a value is sent only when it is more than ten from the last one sent:
        // 55 and 60 are skipped, 61 is sent, 71 is skipped, 72 is sent, 73 is skipped, 99 and 1
        // are sent.
        for (int progress : new int[]{55, 60, 61, 71, 72, 73, 99, 1}) {
            volume.setProgress(progress);
        }
        // Six entries: the initial volume query, the 50, then 61, 72, 99 and 1.
        waitFor(() -> log().size() == 6 && log().contains("set volume output volume 1"));
        // Compared as sets, so the order of the sends does not matter; stripping the prefix leaves
        // each set command as its bare number.
        assertEquals(new HashSet<String>(Arrays.asList("output volume of (get volume settings)", "50", "61", "72", "99", "1")),
                new HashSet<String>(Arrays.asList(String.join(",", log()).replace("set volume output volume ", "").split(","))));
    }

    @Test
    public void systemCommandsReachTheMac() throws Exception {
        ControlsActivity controls = controls();
        // The right drawer is opened first, as a user would, before pressing its buttons.
        controls.findViewById(R.id.drawerRightButton).performClick();
        controls.findViewById(R.id.powerButton).performClick();
        waitForLog("tell application \"System Events\" to shut down");
        controls.findViewById(R.id.sleepButton).performClick();
        waitForLog("tell application \"System Events\" to sleep");
        hold(controls.findViewById(R.id.lightUpButton));
        touch(controls.findViewById(R.id.lightDownButton), MotionEvent.ACTION_DOWN);
        touch(controls.findViewById(R.id.lightDownButton), MotionEvent.ACTION_UP);
        // Holding light-up sends key code 144 at least twice; one tap on light-down sends 145.
        waitFor(() -> Collections.frequency(log(), "tell application \"System Events\" to key code 144") >= 2
                && log().contains("tell application \"System Events\" to key code 145"));
    }

    @Test
    public void theMenuDisconnectsAndOpensTheAppsScreen() throws Exception {
        ControlsActivity controls = controls();
        controls.findViewById(R.id.overflowMenuButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // The buy item is hidden on a fresh run.
        assertFalse(menu.findItem(R.id.action_buy).isVisible());
        // No popup is drawn, so each item is fired through the listener that ShadowPopupMenu
        // keeps.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.action_manage_apps));
        assertEquals(AppsManagementActivity.class.getName(), shadowOf(controls).getNextStartedActivity().getComponent().getClassName());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.action_disconnect));
        // Disconnect drops the connection, opens the connect screen and finishes this one.
        assertFalse(connectionManager().isConnected());
        assertEquals(ConnectActivity.class.getName(), shadowOf(controls).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controls.isFinishing());
    }

    @Test
    public void aLostConnectionLeadsBackToTheConnectScreen() throws Exception {
        ControlsActivity controls = controls();
        connectionManager().disconnect();
        // The lost connection is only noticed on the next command; this tap leads back to the
        // connect screen.
        controls.findViewById(R.id.playPauseButton).performClick();
        assertEquals(ConnectActivity.class.getName(), shadowOf(controls).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controls.isFinishing());
    }

    @Test
    public void osascriptCommandsQuoteTheScriptAndFillTheVolumeTemplate() {
        CommandManager commandManager = CommandManager.getInstance(RuntimeEnvironment.getApplication());
        // The script is wrapped in single quotes for the shell, and the volume template takes the
        // given value.
        assertEquals("osascript -e 'set volume output volume 42'", commandManager.getOsascriptCommand(Command.SET_VOLUME, "42"));
        MediaItem mediaItem = db().getNotRemovedMediaItemWithPosition(2);
        mediaItem.setPlayPause("tell application 'VLC' to play");
        db().updateMediaItem(mediaItem);
        AppData appData = db().getAppData();
        appData.setCurrentMediaItem(mediaItem);
        // Making VLC current makes getOsascriptCommand use VLC's scripts.
        db().updateAppData(appData);
        // Single quotes inside a stored script come out as backslash-escaped double quotes, so
        // they cannot close the shell's quoting.
        assertEquals("osascript -e 'tell application \\\"VLC\\\" to play'", commandManager.getOsascriptCommand(Command.PLAY_PAUSE));
        // VLC's forward script keeps its double quotes unescaped.
        assertEquals("osascript -e 'tell application \"VLC\" to step forward'", commandManager.getOsascriptCommand(Command.FORWARD));
    }
}
