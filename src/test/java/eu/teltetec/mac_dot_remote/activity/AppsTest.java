/*
 * Robolectric tests of the apps management screen, checked through both what db() reports and the
 * controls screen. The screen's ListFragment is looked up as the content fragment. Rows are
 * reordered by calling the adapter's DropListener directly. Clicking adapter row 0 starts an
 * AppEditActivity, which the tests create themselves through start. Each test that needs the
 * controls screen builds it before opening the management screen, then checks that its drawer and
 * app name follow the changes. Results are checked after apps.pause().
 */
package eu.teltetec.mac_dot_remote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import eu.teltetec.mac_dot_remote.R;
import eu.teltetec.mac_dot_remote.model.MediaItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppsTest extends AppTestBase {

    /**
     * The fragment is found by android.R.id.content, not by a layout id; the cast fails if any
     * other fragment type sits there.
     */
    private static ListFragment appsList(ActivityController<AppsManagementActivity> apps) {
        return (ListFragment) apps.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Reads each row with getItemAtPosition and casts it to String, so it only suits adapters
     * whose items are the app names, as the controls drawer's are.
     */
    private static List<String> names(ListView listView) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < listView.getCount(); i++) {
            names.add((String) listView.getItemAtPosition(i));
        }
        return names;
    }

    /**
     * Clicks the list's header, which adds "My app", and opens the editor it starts.
     */
    private static AppEditActivity addApp(ActivityController<AppsManagementActivity> apps) throws Exception {
        ListView listView = appsList(apps).getListView();
        // getView with a null convertView builds a fresh row, and performClick runs that row's own
        // click listener rather than a ListView item click.
        listView.getAdapter().getView(0, null, listView).performClick();
        // Robolectric does not launch a started activity itself, so the queued intent is taken and
        // passed to start to create the editor.
        AppEditActivity editor = (AppEditActivity) start(shadowOf(apps.get()).getNextStartedActivity());
        assertEquals("My app", ((TextView) editor.findViewById(R.id.nameEditText)).getText().toString());
        return editor;
    }

    @Test
    public void reorderedAndHiddenAppsAreSavedOnLeavingAndTheDrawerFollows() throws Exception {
        // Built first so the test can check that a screen already alive picks up changes made
        // elsewhere.
        ControlsActivity controls = controls();
        ActivityController<AppsManagementActivity> apps = Robolectric.buildActivity(AppsManagementActivity.class).setup();
        DragSortListView.DropListener rows = (DragSortListView.DropListener) appsList(apps).getListAdapter();
        // Dropping row 0 at row 4 twice takes iTunes, then Spotify, out of the shown apps; the
        // assertions below show the result of both drops.
        rows.drop(0, 4);
        rows.drop(0, 4);
        // The checks come after pause because the test expects the new order to be stored when the
        // screen is left, not on each drop.
        apps.pause();

        assertEquals(Arrays.asList("VLC", "QuickTime Player"), names((ListView) controls.findViewById(R.id.listView)));
        // With iTunes hidden, the current app moves to VLC, the first app still shown.
        assertEquals("VLC", ((TextView) controls.findViewById(R.id.appNameTextView)).getText().toString());
        List<MediaItem> hidden = db().getRemovedMediaItems();
        assertEquals("iTunes", hidden.get(0).getName());
        assertEquals("Spotify", hidden.get(1).getName());
        // Positions count within each group: Spotify is second among the hidden apps and QuickTime
        // Player second among the shown ones, so both are 1.
        assertEquals(1, hidden.get(1).getPosition());
        assertEquals(1, db().getNotRemovedMediaItems().get(1).getPosition());
    }

    @Test
    public void anAddedAppKeepsItsScriptsAndTheControlsUseThem() throws Exception {
        ControlsActivity controls = controls();
        ActivityController<AppsManagementActivity> apps = Robolectric.buildActivity(AppsManagementActivity.class).setup();
        AppEditActivity editor = addApp(apps);
        ((TextView) editor.findViewById(R.id.nameEditText)).setText("Mine");
        ((TextView) editor.findViewById(R.id.playPauseEditText)).setText("tell application \"Mine\" to playpause");
        editor.findViewById(R.id.saveButton).performClick();
        // A name plus a play/pause script is enough for the save to close the editor.
        assertTrue(editor.isFinishing());

        ListView listView = appsList(apps).getListView();
        View row = appsList(apps).getListAdapter().getView(0, null, listView);
        // The row built at position 0 now carries a visible edit control, which reopens the editor
        // on the saved app.
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit).getVisibility());
        row.findViewById(R.id.edit).performClick();
        AppEditActivity again = (AppEditActivity) start(shadowOf(apps.get()).getNextStartedActivity());
        assertEquals("Mine", ((TextView) again.findViewById(R.id.nameEditText)).getText().toString());
        // Leaving with Back keeps an app that has a script; only then is the screen paused so the
        // drawer can update.
        again.onBackPressed();
        apps.pause();

        ListView drawer = (ListView) controls.findViewById(R.id.listView);
        assertEquals("Mine", drawer.getItemAtPosition(0));
        // Making Mine current means play/pause must send exactly the script typed in the editor.
        shadowOf(drawer).performItemClick(0);
        controls.findViewById(R.id.playPauseButton).performClick();
        waitForLog("tell application \"Mine\" to playpause");
    }

    @Test
    public void anAppSavedOrCancelledWithoutScriptsIsRemoved() throws Exception {
        ActivityController<AppsManagementActivity> apps = Robolectric.buildActivity(AppsManagementActivity.class).setup();
        AppEditActivity editor = addApp(apps);
        ((TextView) editor.findViewById(R.id.nameEditText)).setText("Only a name");
        ((TextView) editor.findViewById(R.id.playPauseEditText)).setText("  ");
        editor.findViewById(R.id.saveButton).performClick();
        // A second new app left with Back and no scripts is removed as well.
        addApp(apps).onBackPressed();
        assertEquals(Arrays.asList("iTunes", "Spotify", "VLC", "QuickTime Player"), db().getNotRemovedMediaItemsNames());
        // The adapter still counts one row more than the four apps.
        assertEquals(5, appsList(apps).getListAdapter().getCount());
    }
}
