/*
 * Sets up billing in onCreate and, once setup succeeds, queries the inventory. The query result
 * sets BillingUtils.isPro, and initialiseStuff then posts the pro or not-pro event. A failed setup
 * posts from isPro as it stands, and so does a failed query, which leaves isPro unchanged.
 */
package eu.teltetec.mac_dot_remote.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import common.services.billing.IabHelper;
import common.services.billing.IabResult;
import common.services.billing.Inventory;
import common.services.billing.Purchase;

import eu.teltetec.mac_dot_remote.util.BillingUtils;

/**
 * Headless fragment asking billing whether the ad removal is owned; BillingUtils then posts
 * IsProEvent or IsNotProEvent for the screen that holds it.
 */
public class BillingInventoryFragment extends Fragment {

    private IabHelper mHelper;

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // onDestroy nulls mHelper, so an answer arriving after the fragment is gone is dropped
            // and no event is posted.
            if (mHelper == null) {
                return;
            }
            if (result.isSuccess()) {
                Purchase purchase = inventory.getPurchase("mac_dot_remote.ad_removal");
                // Ownership needs both the purchase and a developer payload equal to BillingUtils'
                // own; a purchase carrying another payload counts as not owned.
                BillingUtils.isPro = purchase != null && BillingUtils.verifyDeveloperPayload(purchase);
            }
            BillingUtils.initialiseStuff();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new IabHelper(getActivity(), BillingUtils.getApplicationKey());
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (mHelper == null) {
                    return;
                }
                if (result.isSuccess()) {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } else {
                    BillingUtils.initialiseStuff();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
