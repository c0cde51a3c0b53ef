package eu.teltetec.mac_dot_remote.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An AppleScript for the Mac itself (volume, power, sleep, screen light), found by its name.
 */
@DatabaseTable(tableName = "system_item")
public class SystemItem {
    /**
     * The name is the primary key, so getSystemItemWithName is a lookup by id and names must be
     * unique.
     */
    @DatabaseField(id = true)
    private String name;
    @DatabaseField
    private String command;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads.
     */
    public SystemItem() {
    }

    public SystemItem(String name, String command) {
        this.name = name;
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
