/*
 * Robolectric tests of the ads and ad-removal flow, run against an AdView and an IabHelper that
 * reach no service. Billing answers unpaid unless answerPaidForTest sets a purchase.
 * setFirstRunDaysAgo moves the first run to either side of five days. controlsPastTheAdFreeDays
 * connects and sets it just past that mark before building the controls screen. The tests read the
 * ad container's children, the next started activity, the buy menu item, toasts and the static
 * flag BillingUtils.isPro, which is shared across screens.
 */
package eu.teltetec.mac_dot_remote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import common.services.billing.IabHelper;
import common.services.billing.Purchase;

import eu.teltetec.mac_dot_remote.R;
import eu.teltetec.mac_dot_remote.util.BillingUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class RemoveAdsTest extends AppTestBase {

    /**
     * Item id of the ad removal; the last test shows that a purchase of any other id grants
     * nothing.
     */
    private static final String AD_REMOVAL = "mac_dot_remote.ad_removal";

    private static FrameLayout ads(ControlsActivity controls) {
        return (FrameLayout) controls.findViewById(R.id.adContainer);
    }

    private static MenuItem buyMenuItem(ControlsActivity controls) {
        // Opens the overflow menu so the popup exists, then reads the item from the latest one.
        controls.findViewById(R.id.overflowMenuButton).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_buy);
    }

    private static String description(RemoveAdsActivity removeAds) {
        return ((TextView) removeAds.findViewById(R.id.description)).getText().toString();
    }

    /**
     * The controls screen of a user who is not pro, five days and a minute after the first run.
     */
    private static ControlsActivity controlsPastTheAdFreeDays() {
        connect();
        setFirstRunDaysAgo(5 + 1.0 / 24 / 60);
        return controls();
    }

    @Test
    public void pastTheAdFreeDaysANonProUserGetsTheBannerAndThePromptOnce() throws Exception {
        ControlsActivity controls = controlsPastTheAdFreeDays();
        // Past the limit, the container holds an AdView and the startup prompt is queued to start.
        assertTrue(ads(controls).getChildAt(0) instanceof AdView);
        RemoveAdsActivity prompt = (RemoveAdsActivity) start(shadowOf(controls).getNextStartedActivity());
        assertTrue(prompt instanceof StartupRemoveAdsActivity);
        assertEquals(prompt.getString(R.string.remove_ads_description_startup), description(prompt));
        prompt.findViewById(R.id.closeButton).performClick();
        // Closing the prompt finishes it; the next controls screen shows the banner but starts no
        // prompt, so the prompt appears only once.
        assertTrue(prompt.isFinishing());

        ControlsActivity again = controls();
        assertEquals(1, ads(again).getChildCount());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void theAdFreePeriodEndsAfterFiveDays() {
        ControlsActivity controls = controls();
        // On a fresh run there is no banner, no prompt and no buy item.
        assertEquals(0, ads(controls).getChildCount());
        assertNull(shadowOf(controls).getNextStartedActivity());
        assertFalse(buyMenuItem(controls).isVisible());
        // One minute on either side of five days flips isAdFreeExpired, so the limit lies between
        // 4 days 23:59 and 5 days 0:01.
        setFirstRunDaysAgo(5 - 1.0 / 24 / 60);
        assertFalse(controls.isAdFreeExpired());
        setFirstRunDaysAgo(5 + 1.0 / 24 / 60);
        assertTrue(controls.isAdFreeExpired());
    }

    @Test
    public void removingAdsFromTheMenuEndsUnpaid() throws Exception {
        ControlsActivity controls = controlsPastTheAdFreeDays();
        // Takes the startup prompt off the queue, so the next started activity is the one the menu
        // opens.
        shadowOf(controls).getNextStartedActivity();
        MenuItem buy = buyMenuItem(controls);
        assertTrue(buy.isVisible());
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(buy);
        RemoveAdsActivity removeAds = (RemoveAdsActivity) start(shadowOf(controls).getNextStartedActivity());
        assertTrue(removeAds instanceof MenuRemoveAdsActivity);
        assertEquals(removeAds.getString(R.string.remove_ads_description_menu), description(removeAds));

        // With billing answering unpaid, the attempt ends in an error toast; isPro stays false,
        // the screen stays open and the banner remains.
        removeAds.findViewById(R.id.removeAd).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: "));
        assertFalse(BillingUtils.isPro);
        assertFalse(removeAds.isFinishing());
        assertEquals(1, ads(controls).getChildCount());
    }

    @Test
    public void aPaidAnswerRemovesTheBannerAndTheMenuItem() {
        ControlsActivity controls = controlsPastTheAdFreeDays();
        // From here billing answers paid with the ad-removal purchase.
        IabHelper.answerPaidForTest(new Purchase(AD_REMOVAL, ""));
        RemoveAdsActivity removeAds = Robolectric.buildActivity(MenuRemoveAdsActivity.class).setup().get();
        removeAds.findViewById(R.id.removeAd).performClick();
        assertEquals("Thank you for support!", ShadowToast.getTextOfLatestToast());
        assertTrue(removeAds.isFinishing());
        // The controls screen that is already open loses its banner and its buy item.
        assertEquals(0, ads(controls).getChildCount());
        assertFalse(buyMenuItem(controls).isVisible());

        // isPro is cleared to show that a new controls screen sets it again from the owned
        // purchase.
        BillingUtils.isPro = false;
        ControlsActivity next = controls();
        assertTrue(BillingUtils.isPro);
        assertEquals(0, ads(next).getChildCount());
    }

    @Test
    public void anotherItemOrAFailedPayloadCheckGrantsNothing() {
        RemoveAdsActivity removeAds = Robolectric.buildActivity(MenuRemoveAdsActivity.class).setup().get();
        // A purchase of another item neither grants pro nor finishes the screen.
        IabHelper.answerPaidForTest(new Purchase("another_item", ""));
        removeAds.findViewById(R.id.removeAd).performClick();
        assertFalse(BillingUtils.isPro);
        assertFalse(removeAds.isFinishing());
        // The right item with the payload forged fails the authenticity check, unlike the empty
        // payload used in the test above.
        IabHelper.answerPaidForTest(new Purchase(AD_REMOVAL, "forged"));
        removeAds.findViewById(R.id.removeAd).performClick();
        assertEquals("Error purchasing. Authenticity verification failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(BillingUtils.isPro);
    }
}
