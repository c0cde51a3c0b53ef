/*
 * Screen holding a form fragment and a save and a cancel button. onCreate adds AppEditFragment to
 * the container on a fresh start. Both buttons share one listener, which calls save or cancel on
 * whatever fragment sits in the container and then finishes. That fragment must implement
 * FormOptions, because getFormOptions casts it.
 */
package eu.teltetec.mac_dot_remote.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import eu.teltetec.mac_dot_remote.R;
import eu.teltetec.mac_dot_remote.fragment.AppEditFragment;

/**
 * Holds the editor of AppsManagementManager's current media item; save and cancel (back too)
 * hand on to the form, then close.
 */
public class AppEditActivity extends ActionBarActivity {

    public interface FormOptions {
        void save();

        void cancel();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.saveButton) {
                getFormOptions().save();
            } else {
                getFormOptions().cancel();
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_edit);
        // A null bundle means a fresh start; after recreation the fragment manager restores the
        // fragment itself, so adding it again would stack a second form.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new AppEditFragment()).commit();
        }
        findViewById(R.id.saveButton).setOnClickListener(onClickListener);
        findViewById(R.id.cancelButton).setOnClickListener(onClickListener);
    }

    private FormOptions getFormOptions() {
        return (FormOptions) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onBackPressed() {
        // Back cancels the same way the button does, but leaves closing to the default back
        // handling rather than calling finish().
        getFormOptions().cancel();
        super.onBackPressed();
    }
}
