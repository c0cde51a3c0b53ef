/*
 * Keeps one in-memory ordered list of media items for the app-management screen and writes that
 * order back to the database. The list holds the used items, then a single NotUsedAppsDivider,
 * then the removed items. saveMediaItems splits the list at the divider, so the divider must stay
 * in the list. Adding or removing through currentMediaItem changes both the list and the database.
 */
package eu.teltetec.mac_dot_remote.manager;

import android.content.Context;

import de.greenrobot.event.EventBus;

import eu.teltetec.mac_dot_remote.event.UpdateAppsEvent;
import eu.teltetec.mac_dot_remote.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class AppsManagementManager {

	/**
	 * Built once, from the first Context passed in. Later calls reuse it and its list, which is
	 * not reloaded from the database.
	 */
	private static AppsManagementManager instance;

	private Context ctx;

	public List<Object> sortedList;

	public MediaItem currentMediaItem;

	private AppsManagementManager(Context ctx) {
		this.ctx = ctx;

		sortedList = new ArrayList<Object>();

		List<MediaItem> usedAppsList = DatabaseManager.getInstance(ctx).getNotRemovedMediaItems();
		List<MediaItem> notUsedAppsList = DatabaseManager.getInstance(ctx).getRemovedMediaItems();

		sortedList.addAll(usedAppsList);
		sortedList.add(new NotUsedAppsDivider());
		sortedList.addAll(notUsedAppsList);
	}

	public static AppsManagementManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new AppsManagementManager(ctx);
		}
		return instance;
	}

	public void saveMediaItems() {

		int dividerPosition = getDividerPosition(sortedList);

		// Example: [A, B, divider, C] gives used [A, B] and removed [C]. Positions restart at 0 in
		// each section, so A=0, B=1 and C=0.
		List<MediaItem> usedAppsList = (List) sortedList.subList(0, dividerPosition);
		List<MediaItem> notUsedAppsList = (List) sortedList.subList(dividerPosition + 1, sortedList.size());

		DatabaseManager databaseManager = DatabaseManager.getInstance(ctx);
		for (int i = 0; i < usedAppsList.size(); i++) {
			int id = usedAppsList.get(i).getId();
			MediaItem mediaItem = databaseManager.getMediaItemWithId(id);
			mediaItem.setPosition(i);
			mediaItem.setRemoved(false);
			databaseManager.updateMediaItem(mediaItem);
		}
		for (int i = 0; i < notUsedAppsList.size(); i++) {
			int id = notUsedAppsList.get(i).getId();
			MediaItem mediaItem = databaseManager.getMediaItemWithId(id);
			mediaItem.setPosition(i);
			mediaItem.setRemoved(true);
			databaseManager.updateMediaItem(mediaItem);
		}

		EventBus.getDefault().post(new UpdateAppsEvent());
	}

	public void addNewMediaItem() {
		MediaItem mediaItem = new MediaItem();
		mediaItem.setName("My app");
		mediaItem.setEditable(true);
		mediaItem.setCustom(true);

		DatabaseManager.getInstance(ctx).addMediaItem(mediaItem);

		// Index 0 puts the new item at the top of the used section, above the divider.
		sortedList.add(0, mediaItem);
		currentMediaItem = mediaItem;
	}

	public void saveCurrentMediaItem() {
		DatabaseManager.getInstance(ctx).createOrUpdateMediaItem(currentMediaItem);
	}

	public void removeCurrentMediaItem() {
		sortedList.remove(currentMediaItem);
		DatabaseManager.getInstance(ctx).deleteMediaItem(currentMediaItem);
	}

	/**
	 * Returns -1 when no divider is present, and the subList calls in saveMediaItems then throw.
	 */
	private int getDividerPosition(List<Object> sortedList) {
		for (int i=0; i<sortedList.size(); i++) {
			if (sortedList.get(i) instanceof NotUsedAppsDivider) {
				return i;
			}
		}
		return -1;
	}

	public static class NotUsedAppsDivider {
	}
}
