package eu.teltetec.mac_dot_remote.util;

import common.services.billing.Purchase;

import de.greenrobot.event.EventBus;

import eu.teltetec.mac_dot_remote.event.IsNotProEvent;
import eu.teltetec.mac_dot_remote.event.IsProEvent;

/**
 * Holds the ad-removal answer and posts it on the default event bus.
 */
public class BillingUtils {

    /**
     * Whether the ad removal is owned; set from billing's answers, never stored.
     */
    public static boolean isPro;

    /**
     * The app's licence key from its store listing; it is not part of this source.
     */
    private static final String APPLICATION_KEY = "";

    /**
     * The payload every purchase is launched with (RemoveAdsActivity).
     */
    private static final String DEVELOPER_PAYLOAD = "";

    /**
     * Lets the screens follow isPro: posts IsProEvent or IsNotProEvent.
     */
    public static void initialiseStuff() {
        // A plain post, not a sticky one, so only subscribers registered at this moment receive
        // it.
        EventBus.getDefault().post(isPro ? new IsProEvent() : new IsNotProEvent());
    }

    public static String getApplicationKey() {
        return APPLICATION_KEY;
    }

    public static boolean verifyDeveloperPayload(Purchase purchase) {
        // The constant comes first, so a null payload gives false instead of an exception.
        return DEVELOPER_PAYLOAD.equals(purchase.getDeveloperPayload());
    }
}
