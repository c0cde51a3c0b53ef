package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for appcompat's ActionBarActivity, which Maven Central does not serve: support-v4's
 * FragmentActivity gives the screens all they use of it.
 */
public class ActionBarActivity extends FragmentActivity {
}
