/*
 * OrmLite entity with one text column per control script, plus position for ordering, removed for
 * the drawer split, and editable and custom flags. DatabaseManager queries it by the position and
 * removed columns, naming them as strings, so renaming those fields breaks its queries.
 */
package eu.teltetec.mac_dot_remote.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A media app of the Mac with the AppleScript of each control; an empty script disables its
 * control. Removed items sit below the "not used" divider and out of the apps drawer.
 */
@DatabaseTable(tableName = "media_item")
public class MediaItem {
    /**
     * Set by the database on create; it is 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String playPause;
    @DatabaseField
    private String previous;
    @DatabaseField
    private String next;
    @DatabaseField
    private String rewind;
    @DatabaseField
    private String fastForward;
    /**
     * Script whose output is the current-track text; for the seeded iTunes item that is the
     * artist, a dash and the track name.
     */
    @DatabaseField
    private String info;
    /**
     * Order within its group, ascending: the seeded apps get 0 to 3, and the list queries sort by
     * this value.
     */
    @DatabaseField
    private int position;
    @DatabaseField
    private boolean removed;
    @DatabaseField
    private boolean editable;
    @DatabaseField
    private boolean custom;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayPause() {
        return playPause;
    }

    public void setPlayPause(String playPause) {
        this.playPause = playPause;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getRewind() {
        return rewind;
    }

    public void setRewind(String rewind) {
        this.rewind = rewind;
    }

    public String getFastForward() {
        return fastForward;
    }

    public void setFastForward(String fastForward) {
        this.fastForward = fastForward;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }
}
