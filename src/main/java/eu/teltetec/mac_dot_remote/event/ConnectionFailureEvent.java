/*
 * Holds one failure message in a public field set by the constructor.
 */
package eu.teltetec.mac_dot_remote.event;

public class ConnectionFailureEvent {
    public String message;

    public ConnectionFailureEvent(String message) {
        this.message = message;
    }
}
