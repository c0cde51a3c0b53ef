/*
 * Pairs a CommandManager.Command with a message string in public mutable fields set through the
 * constructor.
 */
package eu.teltetec.mac_dot_remote.event;

import eu.teltetec.mac_dot_remote.manager.CommandManager;

public class CommandResponseEvent {
    public String message;
    public CommandManager.Command command;

    public CommandResponseEvent(CommandManager.Command command, String message) {
        this.message = message;
        this.command = command;
    }
}
