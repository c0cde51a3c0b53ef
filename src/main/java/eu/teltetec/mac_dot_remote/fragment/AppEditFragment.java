/*
 * Edits the name and six command strings of the AppsManagementManager's currentMediaItem. The
 * caller must set that item before the view is created; AppsManagementFragment does so through its
 * edit button or its add header. onViewCreated copies the item's fields into EditTexts. save and
 * cancel, exposed through AppEditActivity.FormOptions, both ask isValuable whether any command
 * text was entered. Save writes every field back and persists the item, or removes it when all
 * commands are blank. Cancel leaves the item untouched unless it is blank, in which case it is
 * removed.
 */
package eu.teltetec.mac_dot_remote.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import eu.teltetec.mac_dot_remote.R;
import eu.teltetec.mac_dot_remote.activity.AppEditActivity;
import eu.teltetec.mac_dot_remote.manager.AppsManagementManager;

/**
 * App configuration edit fragment
 */
public class AppEditFragment extends Fragment implements AppEditActivity.FormOptions {

    private EditText currentTrackEditText;
    private EditText fastForwardEditText;
    /**
     * Singleton whose currentMediaItem field is the shared handoff point with
     * AppsManagementFragment, which sets it before opening the editor.
     */
    private AppsManagementManager manager;
    private EditText nameEditText;
    private EditText nextEditText;
    private EditText playPauseEditText;
    private EditText previousEditText;
    private EditText rewindEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_edit, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // From here on, manager.currentMediaItem must be non-null, or the setText calls below
        // throw a NullPointerException.
        manager = AppsManagementManager.getInstance(getActivity().getApplicationContext());

        // init elements
        nameEditText = (EditText) view.findViewById(R.id.nameEditText);
        playPauseEditText = (EditText) view.findViewById(R.id.playPauseEditText);
        previousEditText = (EditText) view.findViewById(R.id.previousEditText);
        nextEditText = (EditText) view.findViewById(R.id.nextEditText);
        fastForwardEditText = (EditText) view.findViewById(R.id.fastForwardEditText);
        rewindEditText = (EditText) view.findViewById(R.id.rewindEditText);
        currentTrackEditText = (EditText) view.findViewById(R.id.currentTrackEditText);

        // set elements values
        nameEditText.setText(manager.currentMediaItem.getName());
        playPauseEditText.setText(manager.currentMediaItem.getPlayPause());
        previousEditText.setText(manager.currentMediaItem.getPrevious());
        nextEditText.setText(manager.currentMediaItem.getNext());
        fastForwardEditText.setText(manager.currentMediaItem.getFastForward());
        rewindEditText.setText(manager.currentMediaItem.getRewind());
        currentTrackEditText.setText(manager.currentMediaItem.getInfo());
    }

    /**
     * Save button pressed action
     */
    @Override
    public void save() {
        // removing not valuable app configuration
        if (isValuable()) {
            // The name is written back but is not counted by isValuable, so a name-only edit still
            // takes the removal branch below.
            manager.currentMediaItem.setName(nameEditText.getText().toString());
            manager.currentMediaItem.setPlayPause(playPauseEditText.getText().toString());
            manager.currentMediaItem.setPrevious(previousEditText.getText().toString());
            manager.currentMediaItem.setNext(nextEditText.getText().toString());
            manager.currentMediaItem.setFastForward(fastForwardEditText.getText().toString());
            manager.currentMediaItem.setRewind(rewindEditText.getText().toString());
            manager.currentMediaItem.setInfo(currentTrackEditText.getText().toString());
            Toast.makeText(getActivity(), "configuration saved", Toast.LENGTH_SHORT).show();
            // Persists only after every setter has run, so the stored item always has all seven
            // fields from this form.
            manager.saveCurrentMediaItem();
        } else {
            // no commands set, so the configuration is removed
            manager.removeCurrentMediaItem();
            Toast.makeText(getActivity(), "empty configuration removed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void cancel() {
        // removing empty configurations
        if (!isValuable()) {
            // Cancel calls no setters, so a non-blank item keeps its pre-edit values and any typed
            // changes are discarded.
            manager.removeCurrentMediaItem();
        }
    }

    /**
     * Concatenates the six command fields (not the name) and trims the result. For example,
     * playPause "  " with the rest empty trims to "", giving false; a next of "n" gives a length
     * of 1, giving true.
     */
    private boolean isValuable() {
        String playPause = playPauseEditText.getText().toString();
        String previous = previousEditText.getText().toString();
        String next = nextEditText.getText().toString();
        String fastForward = fastForwardEditText.getText().toString();
        String rewind = rewindEditText.getText().toString();
        String currentTrack = currentTrackEditText.getText().toString();
        return (playPause + previous + next + fastForward + rewind + currentTrack).trim().length() > 0;
    }
}
