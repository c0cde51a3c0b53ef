package eu.teltetec.mac_dot_remote.activity;

import eu.teltetec.mac_dot_remote.R;

/**
 * Activity for handle ads removing pay out.
 */
public class StartupRemoveAdsActivity extends RemoveAdsActivity {


	/**
	 * Startup variant: only the description text differs.
	 */
	@Override
	String getDescription() {
		return getString(R.string.remove_ads_description_startup);
	}
}
