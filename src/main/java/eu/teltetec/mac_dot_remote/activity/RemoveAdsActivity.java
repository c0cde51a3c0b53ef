/*
 * Lets the user buy a one-time in-app purchase that removes ads, using IabHelper. onCreate wires
 * the two buttons, posts the current pro state and starts billing setup. A successful setup sets
 * mBillingServiceReady, which the upgrade button checks before launching the purchase flow. The
 * purchase result reaches onActivityResult, which hands it to the helper, which then calls
 * mPurchaseFinishedListener. For the ad-removal SKU, that listener sets the shared
 * BillingUtils.isPro flag, posts IsProEvent on the default EventBus and closes the screen.
 * Subclasses supply only the description text.
 */
package eu.teltetec.mac_dot_remote.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import common.services.billing.IabHelper;
import common.services.billing.IabResult;
import common.services.billing.Purchase;

import de.greenrobot.event.EventBus;

import eu.teltetec.mac_dot_remote.R;
import eu.teltetec.mac_dot_remote.event.IsNotProEvent;
import eu.teltetec.mac_dot_remote.event.IsProEvent;
import eu.teltetec.mac_dot_remote.util.BillingUtils;

/**
 * Activity for handle ads removing pay out.
 */
public abstract class RemoveAdsActivity extends Activity {

	/**
	 * Set only by a successful setup callback; while false, the upgrade button shows the Play
	 * Store toast instead of starting a purchase.
	 */
	private boolean mBillingServiceReady;
	/**
	 * Created lazily in initialiseBilling, then disposed and nulled in onDestroy; every callback
	 * checks for null first, so results that arrive after destruction are dropped.
	 */
	private IabHelper mHelper;

	/**
	 * Purchase listener on purchase finished
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase) {
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}

			// purchase cancelled by the user
			if (result.getResponse() == -1005) {
				return;
			}

			// A cancelled purchase returned above without a toast; every other failure is shown to
			// the user here.
			if (!result.isSuccess()) {
				complain("Error purchasing: " + result.getMessage());
				return;
			}
			// Even a successful result is rejected with an error toast if
			// BillingUtils.verifyDeveloperPayload returns false.
			if (!BillingUtils.verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			// Only this SKU, the same string launched in onButtonUpgradeClicked, unlocks pro; any
			// other SKU finishes without a state change and leaves the activity open.
			if (purchase.getSku().equals(
					"mac_dot_remote.ad_removal")) {

				Toast.makeText(RemoveAdsActivity.this, "Thank you for support!",
						Toast.LENGTH_LONG).show();
				// The flag must be set before updateInventoryUI so that the event posted there is
				// IsProEvent rather than IsNotProEvent.
				BillingUtils.isPro = true;
				BillingUtils.initialiseStuff();
				updateInventoryUI();
				finish();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Android requires requestWindowFeature before setContentView; calling it after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_remove_ads);

		View btn = findViewById(R.id.removeAd);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onButtonUpgradeClicked();

			}
		});
		View closeButton = findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});

		// Posts the cached pro state at once, without waiting for billing setup; the setup
		// callback posts it again.
		updateInventoryUI();
		initialiseBilling();

		TextView tv = (TextView) findViewById(R.id.description);
		tv.setText(getDescription());
	}

	private void initialiseBilling() {
		// The null check keeps at most one helper per activity instance.
		if (mHelper == null) {
			mHelper = new IabHelper(this, BillingUtils.getApplicationKey());

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (mHelper == null)
						return;

					if (!result.isSuccess()) {
						complain("Problem setting up in-app billing: "
								+ result.getMessage());
						return;
					} else {
						mBillingServiceReady = true;
					}
					// Reached only on success, since the failure branch returns first.
					updateInventoryUI();
				}
			});
		}
	}

	public void onButtonUpgradeClicked() {
		// can only make purchases if the billing service is running
		if (!mBillingServiceReady) {
			Toast.makeText(this,
					"Purchase requires Google Play Store (billing) on your Android.", Toast.LENGTH_LONG)
					.show();
		} else {

			// Launch the billing flow.
			mHelper.launchPurchaseFlow(this,
					"mac_dot_remote.ad_removal", 1000,
					mPurchaseFinishedListener, "");
		}
	}

	/**
	 * Activity result response overridden to use with billing system
	 * on purchase result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After onDestroy the helper is null, so late results are ignored rather than forwarded.
		if (mHelper == null)
			return;
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * On destroy of activity dispose billing connection
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}


	/**
	 * Reads the static BillingUtils.isPro flag and posts exactly one of the two events on each
	 * call.
	 */
	private void updateInventoryUI() {
		// app is pro, remove ads
		if (BillingUtils.isPro) {
			EventBus.getDefault().post(new IsProEvent());
		} else {
			EventBus.getDefault().post(new IsNotProEvent());
		}
	}

	private void complain(String message) {

		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Package-private, so only subclasses in this package, such as StartupRemoveAdsActivity, can
	 * supply the text shown in R.id.description.
	 */
	abstract String getDescription();
}
