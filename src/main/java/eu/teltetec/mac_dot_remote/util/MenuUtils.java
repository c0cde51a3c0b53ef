/*
 * Shared handler for the options menu. Disconnect closes the connection and returns to the connect
 * screen. Manage apps and buy open their screens on top of the current one. Any other item id does
 * nothing.
 */
package eu.teltetec.mac_dot_remote.util;

import android.app.Activity;
import android.content.Intent;

import eu.teltetec.mac_dot_remote.R;
import eu.teltetec.mac_dot_remote.activity.AppsManagementActivity;
import eu.teltetec.mac_dot_remote.activity.ConnectActivity;
import eu.teltetec.mac_dot_remote.activity.MenuRemoveAdsActivity;
import eu.teltetec.mac_dot_remote.manager.ConnectionManager;

public class MenuUtils {

    public static void handleMenu(Activity activity, int itemId) {
        switch (itemId) {
            case R.id.action_disconnect:
                ConnectionManager.getInstance(activity.getApplicationContext()).disconnect();
                // Finishing the current screen after starting ConnectActivity means back can't
                // return to a screen that has no connection.
                switchToConnectActivity(activity);
                break;
            case R.id.action_manage_apps:
                activity.startActivity(new Intent(activity, AppsManagementActivity.class));
                break;
            case R.id.action_buy:
                activity.startActivity(new Intent(activity, MenuRemoveAdsActivity.class));
                break;
        }
    }

    public static void switchToConnectActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ConnectActivity.class));
        activity.finish();
    }
}
