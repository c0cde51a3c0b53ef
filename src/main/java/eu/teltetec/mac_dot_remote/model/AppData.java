/*
 * OrmLite entity for the one app_data row, which DatabaseManager seeds and returns from
 * getAppData. The current media item and credentials are stored as foreign ids and reloaded from
 * their own tables whenever the row is read. The two booleans start false, and the timestamp is in
 * milliseconds from System.currentTimeMillis.
 */
package eu.teltetec.mac_dot_remote.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The app's single row of state: the current media app and credentials, and first-run flags.
 */
@DatabaseTable(tableName = "app_data")
public class AppData {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * foreignAutoRefresh loads the whole MediaItem row when AppData is read, so its scripts are
     * available and not just its id. Both foreign fields start null after seeding.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private MediaItem currentMediaItem;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Credentials currentCredentials;
    @DatabaseField
    private long firstRunTimestamp;
    @DatabaseField
    private boolean drawerShown;
    @DatabaseField
    private boolean adRemoveDialogShown;

    public MediaItem getCurrentMediaItem() {
        return currentMediaItem;
    }

    public void setCurrentMediaItem(MediaItem currentMediaItem) {
        this.currentMediaItem = currentMediaItem;
    }

    public Credentials getCurrentCredentials() {
        return currentCredentials;
    }

    public void setCurrentCredentials(Credentials currentCredentials) {
        this.currentCredentials = currentCredentials;
    }

    public long getFirstRunTimestamp() {
        return firstRunTimestamp;
    }

    public void setFirstRunTimestamp(long firstRunTimestamp) {
        this.firstRunTimestamp = firstRunTimestamp;
    }

    public boolean isDrawerShown() {
        return drawerShown;
    }

    public void setDrawerShown(boolean drawerShown) {
        this.drawerShown = drawerShown;
    }

    public boolean isAdRemoveDialogShown() {
        return adRemoveDialogShown;
    }

    public void setAdRemoveDialogShown(boolean adRemoveDialogShown) {
        this.adRemoveDialogShown = adRemoveDialogShown;
    }
}
