/*
 * Empty marker class with no fields; its type alone carries meaning.
 */
package eu.teltetec.mac_dot_remote.event;

public class UpdateAppsEvent {

    public UpdateAppsEvent() {
    }
}
