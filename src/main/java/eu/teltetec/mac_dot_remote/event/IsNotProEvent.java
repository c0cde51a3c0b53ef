/*
 * Empty marker posted by RemoveAdsActivity when BillingUtils.isPro is false.
 */
package eu.teltetec.mac_dot_remote.event;

public class IsNotProEvent {

    public IsNotProEvent() {
    }
}
