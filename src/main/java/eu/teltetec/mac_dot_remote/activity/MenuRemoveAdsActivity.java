/*
 * Supplies the menu wording of the remove-ads description to the shared remove-ads screen.
 */
package eu.teltetec.mac_dot_remote.activity;

import eu.teltetec.mac_dot_remote.R;

public class MenuRemoveAdsActivity extends RemoveAdsActivity {
    @Override
    String getDescription() {
        return getString(R.string.remove_ads_description_menu);
    }
}
