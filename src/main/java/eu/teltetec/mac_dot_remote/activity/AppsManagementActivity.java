/*
 * Hosts AppsManagementFragment straight in the window's content area, with no layout of its own.
 * The fragment is added only on a fresh start, because after recreation the fragment manager
 * restores it.
 */
package eu.teltetec.mac_dot_remote.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import eu.teltetec.mac_dot_remote.fragment.AppsManagementFragment;

/**
 * Holds the apps list, opened from the controls screen's menu.
 */
public class AppsManagementActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AppsManagementFragment()).commit();
        }
    }
}
