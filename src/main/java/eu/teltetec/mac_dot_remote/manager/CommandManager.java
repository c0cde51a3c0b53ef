/*
 * Turns a Command into a shell line that runs AppleScript through osascript on the Mac. Media
 * commands take their script from the current MediaItem in AppData. System commands take theirs
 * from the SystemItem row whose name matches one of the constants. Only SET_VOLUME takes a
 * parameter, which is filled into its stored template. ConnectionManager sends the resulting
 * string over SSH.
 */
package eu.teltetec.mac_dot_remote.manager;

import android.content.Context;

import eu.teltetec.mac_dot_remote.model.MediaItem;
import eu.teltetec.mac_dot_remote.model.SystemItem;

public class CommandManager {

    /**
     * These names look up SystemItem rows in the database, and each one belongs to a single
     * Command.
     */
    public final String MUTE_SYSTEM_ITEM_NAME = "mute";

    public final String SET_VOLUME_SYSTEM_ITEM_NAME = "set_volume";

    public final String GET_VOLUME_SYSTEM_ITEM_NAME = "get_volume";

    public final String POWER_SYSTEM_ITEM_NAME = "power";

    public final String SLEEP_SYSTEM_ITEM_NAME = "sleep";

    public final String LIGHT_DOWN_SYSTEM_ITEM_NAME = "light_down";

    public final String LIGHT_UP_SYSTEM_ITEM_NAME = "light_up";

    private static CommandManager instance;

    private Context ctx;

    private CommandManager(Context ctx) {
        this.ctx = ctx;
    }


    /**
     * Only the first Context is kept, and later arguments are ignored.
     */
    public static CommandManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new CommandManager(ctx);
        }
        return instance;
    }

    public String getOsascriptCommand(Command command) {
        return getOsascriptCommand(command, null);
    }

    public String getOsascriptCommand(Command command, String parameter) {
        String appleScriptCommand;
        // A null parameter picks the one-argument lookup. That lookup has no case for SET_VOLUME,
        // so SET_VOLUME without a parameter yields an empty script.
        if (parameter == null) {
            appleScriptCommand = getAppleScriptCommand(command);
        } else {
            appleScriptCommand = getAppleScriptCommand(command, parameter);
        }

        if (appleScriptCommand != null) {
            // The whole script is wrapped in single quotes for the shell, so each ' inside it
            // becomes \". For example, display dialog 'hi' becomes osascript -e 'display dialog
            // \"hi\"'.
            appleScriptCommand = appleScriptCommand.replaceAll("'", "\\\\\"");
        }

        return String.format("osascript -e '%s'", appleScriptCommand);
    }

    private String getAppleScriptCommand(Command command) {
        // The media cases read their script from whichever item AppData marks as current at call
        // time.
        MediaItem currentMediaItem = DatabaseManager.getInstance(ctx).getAppData().getCurrentMediaItem();

        String script;
        switch (command) {
            case PREVIOUS:
                script = currentMediaItem.getPrevious();
                break;
            case PLAY_PAUSE:
                script = currentMediaItem.getPlayPause();
                break;
            case NEXT:
                script = currentMediaItem.getNext();
                break;
            case REWIND:
                script = currentMediaItem.getRewind();
                break;
            case FORWARD:
                script = currentMediaItem.getFastForward();
                break;
            case CURRENT_TRACK:
                script = currentMediaItem.getInfo();
                break;
            case MUTE:
                script = getSystemItem(MUTE_SYSTEM_ITEM_NAME).getCommand();
                break;
            case GET_VOLUME:
                script = getSystemItem(GET_VOLUME_SYSTEM_ITEM_NAME).getCommand();
                break;
            case POWER:
                script = getSystemItem(POWER_SYSTEM_ITEM_NAME).getCommand();
                break;
            case SLEEP:
                script = getSystemItem(SLEEP_SYSTEM_ITEM_NAME).getCommand();
                break;
            case LIGHT_DOWN:
                script = getSystemItem(LIGHT_DOWN_SYSTEM_ITEM_NAME).getCommand();
                break;
            case LIGHT_UP:
                script = getSystemItem(LIGHT_UP_SYSTEM_ITEM_NAME).getCommand();
                break;
            // SET_VOLUME lands here, as does any other command without a case above.
            default:
                script = "";
                break;
        }
        return script;
    }

    private SystemItem getSystemItem(String name) {
        return DatabaseManager.getInstance(ctx).getSystemItemWithName(name);
    }

    public String getAppleScriptCommand(Command command, String parameter) {
        String appleScriptCommand;
        switch (command) {
            case SET_VOLUME:
                String setVolumeTemplate = getSystemItem(SET_VOLUME_SYSTEM_ITEM_NAME).getCommand();
                // String.format fills the template's specifiers with the single parameter. A
                // template with more than one specifier would throw
                // MissingFormatArgumentException.
                appleScriptCommand = String.format(setVolumeTemplate, parameter);
                break;
            // Any command other than SET_VOLUME that arrives with a parameter gets an empty
            // script.
            default:
                appleScriptCommand = "";
                break;
        }
        return appleScriptCommand;
    }

    public enum Command {
        PREVIOUS,
        PLAY_PAUSE,
        NEXT,
        REWIND,
        FORWARD,
        MUTE,
        GET_VOLUME,
        SET_VOLUME,
        POWER,
        SLEEP,
        LIGHT_DOWN,
        LIGHT_UP,
        CURRENT_TRACK
    }
}
