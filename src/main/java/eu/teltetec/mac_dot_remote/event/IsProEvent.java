/*
 * Empty marker posted by RemoveAdsActivity when BillingUtils.isPro is true.
 */
package eu.teltetec.mac_dot_remote.event;

public class IsProEvent {

    public IsProEvent() {
    }
}
