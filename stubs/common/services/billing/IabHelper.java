package common.services.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the in-app billing helper: no store is reached. Setup succeeds, and billing answers
 * unpaid: nothing is owned and a purchase does not go through. Only a test's own call to
 * answerPaidForTest makes it answer paid.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    private static Purchase paidPurchase;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests alone: billing answers paid with this purchase, owned and bought; null, unpaid.
     */
    public static void answerPaidForTest(Purchase purchase) {
        paidPurchase = purchase;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // This stub succeeds at once, while the real helper first binds the billing service and
        // can fail.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        if (paidPurchase != null) {
            inventory.addPurchase(paidPurchase);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        // This stub answers within the call, while the real flow answers later through
        // handleActivityResult.
        if (paidPurchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                    "no billing service here, " + sku + " is unavailable"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchased."), paidPurchase);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
