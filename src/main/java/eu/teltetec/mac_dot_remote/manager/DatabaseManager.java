/*
 * Singleton OrmLite helper over one SQLite file. The constructor builds four DAOs. onCreate runs
 * once, when the file is first made: it creates the tables and seeds the system scripts, the four
 * starting media apps at positions 0 to 3, and the single AppData row. Callers then read and write
 * through the wrappers, which turn SQL failures into runtime exceptions. The media-item queries
 * split items by the removed flag and sort them by position, and the position lookups index into
 * that sorted list.
 */
package eu.teltetec.mac_dot_remote.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import eu.teltetec.mac_dot_remote.model.AppData;
import eu.teltetec.mac_dot_remote.model.Credentials;
import eu.teltetec.mac_dot_remote.model.MediaItem;
import eu.teltetec.mac_dot_remote.model.SystemItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: its schema and first data, and every query the app makes.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "mac_dot_remote.db";
    /**
     * The version stays at 1 while onUpgrade is empty: raising it would run onUpgrade and leave
     * every table as it is.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The system items by the names CommandManager asks for, with their AppleScript.
     */
    private static final String[][] SYSTEM_ITEMS = {
            {"mute", "set volume with output muted"},
            {"set_volume", "set volume output volume %s"},
            {"get_volume", "output volume of (get volume settings)"},
            {"power", "tell application \"System Events\" to shut down"},
            {"sleep", "tell application \"System Events\" to sleep"},
            {"light_down", "tell application \"System Events\" to key code 145"},
            {"light_up", "tell application \"System Events\" to key code 144"},
    };

    /**
     * The starting list of media apps: name, play/pause, previous, next, rewind, fast forward and
     * current track scripts; an empty script leaves its control disabled.
     */
    private static final String[][] MEDIA_ITEMS = {
            {"iTunes", "tell application \"iTunes\" to playpause",
                    "tell application \"iTunes\" to previous track",
                    "tell application \"iTunes\" to next track",
                    "tell application \"iTunes\" to set player position to player position - 5",
                    "tell application \"iTunes\" to set player position to player position + 5",
                    "tell application \"iTunes\" to artist of current track & \" - \" & name of current track"},
            {"Spotify", "tell application \"Spotify\" to playpause",
                    "tell application \"Spotify\" to previous track",
                    "tell application \"Spotify\" to next track",
                    "tell application \"Spotify\" to set player position to player position - 5",
                    "tell application \"Spotify\" to set player position to player position + 5",
                    "tell application \"Spotify\" to artist of current track & \" - \" & name of current track"},
            {"VLC", "tell application \"VLC\" to play",
                    "tell application \"VLC\" to previous",
                    "tell application \"VLC\" to next",
                    "tell application \"VLC\" to step backward",
                    "tell application \"VLC\" to step forward",
                    "tell application \"VLC\" to name of current item"},
            {"QuickTime Player", "tell application \"QuickTime Player\" to tell document 1 to if playing then pause else play",
                    "",
                    "",
                    "tell application \"QuickTime Player\" to tell document 1 to set current time to current time - 5",
                    "tell application \"QuickTime Player\" to tell document 1 to set current time to current time + 5",
                    "tell application \"QuickTime Player\" to name of document 1"},
    };

    /**
     * Created on the first getInstance call and reused afterwards, keeping the context passed on
     * that first call; the tests clear it by reflection.
     */
    private static DatabaseManager instance;

    private RuntimeExceptionDao<AppData, Integer> appDataDao;
    private RuntimeExceptionDao<Credentials, Integer> credentialsDao;
    private RuntimeExceptionDao<MediaItem, Integer> mediaItemDao;
    private RuntimeExceptionDao<SystemItem, String> systemItemDao;

    private DatabaseManager(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        // onCreate seeds through these fields, so all four must be set before the database is
        // first opened.
        appDataDao = getRuntimeExceptionDao(AppData.class);
        credentialsDao = getRuntimeExceptionDao(Credentials.class);
        mediaItemDao = getRuntimeExceptionDao(MediaItem.class);
        systemItemDao = getRuntimeExceptionDao(SystemItem.class);
    }

    public static DatabaseManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new DatabaseManager(ctx);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, MediaItem.class);
            TableUtils.createTable(connectionSource, Credentials.class);
            TableUtils.createTable(connectionSource, SystemItem.class);
            TableUtils.createTable(connectionSource, AppData.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Each SYSTEM_ITEMS row becomes one SystemItem keyed by its first entry, for example
        // "mute" with "set volume with output muted".
        for (String[] systemItem : SYSTEM_ITEMS) {
            systemItemDao.create(new SystemItem(systemItem[0], systemItem[1]));
        }
        // The loop index becomes the position, so the sorted queries return the apps in table
        // order: iTunes 0, Spotify 1, VLC 2, QuickTime Player 3. Removed, editable and custom keep
        // their false defaults, so all four start in the drawer.
        for (int i = 0; i < MEDIA_ITEMS.length; i++) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setName(MEDIA_ITEMS[i][0]);
            mediaItem.setPlayPause(MEDIA_ITEMS[i][1]);
            mediaItem.setPrevious(MEDIA_ITEMS[i][2]);
            mediaItem.setNext(MEDIA_ITEMS[i][3]);
            mediaItem.setRewind(MEDIA_ITEMS[i][4]);
            mediaItem.setFastForward(MEDIA_ITEMS[i][5]);
            mediaItem.setInfo(MEDIA_ITEMS[i][6]);
            mediaItem.setPosition(i);
            mediaItemDao.create(mediaItem);
        }
        AppData appData = new AppData();
        // The first-run time is taken when the database file is made, so clearing the app's data
        // starts it again.
        appData.setFirstRunTimestamp(System.currentTimeMillis());
        appDataDao.create(appData);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    public AppData getAppData() {
        // Takes the first row; onCreate makes exactly one. On an empty table get(0) would throw
        // IndexOutOfBoundsException.
        return appDataDao.queryForAll().get(0);
    }

    public void updateAppData(AppData appData) {
        // The update finds the row by id, so pass the object from getAppData rather than a new
        // AppData, whose id is 0.
        appDataDao.update(appData);
    }

    /**
     * Returns the stored credentials equal to these, or stores these and returns them.
     */
    public Credentials addDistinctCredentials(Credentials credentials) {
        // Looks for stored rows whose fields match this object's; if several match, the first one
        // is returned.
        List<Credentials> stored = credentialsDao.queryForMatchingArgs(credentials);
        if (!stored.isEmpty()) {
            return stored.get(0);
        }
        // create fills in the generated id on this same object, so the returned value can be
        // stored as AppData's foreign credentials.
        credentialsDao.create(credentials);
        return credentials;
    }

    public List<MediaItem> getNotRemovedMediaItems() {
        return getMediaItems(false);
    }

    public List<MediaItem> getRemovedMediaItems() {
        return getMediaItems(true);
    }

    private List<MediaItem> getMediaItems(boolean removed) {
        try {
            // Filters on the removed column, with the flag as a bound argument, and sorts by
            // position ascending. Both column names are strings here and must match MediaItem's
            // fields.
            return mediaItemDao.query(mediaItemDao.queryBuilder().orderBy("position", true)
                    .where().eq("removed", new SelectArg(removed)).prepare());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Names come in the same position order as getNotRemovedMediaItems, so index i here and
     * getNotRemovedMediaItemWithPosition(i) name the same item.
     */
    public List<String> getNotRemovedMediaItemsNames() {
        List<String> names = new ArrayList<String>();
        for (MediaItem mediaItem : getNotRemovedMediaItems()) {
            names.add(mediaItem.getName());
        }
        return names;
    }

    /**
     * The not-removed item at this place in the drawer's order.
     */
    public MediaItem getNotRemovedMediaItemWithPosition(int position) {
        // The argument is an index into the sorted list, not a stored position value, and the two
        // can differ. With iTunes removed, 0 returns Spotify, whose position is still 1. An index
        // at or past the list size throws IndexOutOfBoundsException.
        return getNotRemovedMediaItems().get(position);
    }

    public MediaItem getMediaItemWithId(int id) {
        // queryForId returns null when no row has this id.
        return mediaItemDao.queryForId(id);
    }

    public void addMediaItem(MediaItem mediaItem) {
        mediaItemDao.create(mediaItem);
    }

    public void updateMediaItem(MediaItem mediaItem) {
        mediaItemDao.update(mediaItem);
    }

    public void createOrUpdateMediaItem(MediaItem mediaItem) {
        mediaItemDao.createOrUpdate(mediaItem);
    }

    public void deleteMediaItem(MediaItem mediaItem) {
        mediaItemDao.delete(mediaItem);
    }

    public SystemItem getSystemItemWithName(String name) {
        // Expects one of the names seeded from SYSTEM_ITEMS; an unknown name returns null.
        return systemItemDao.queryForId(name);
    }
}
