/*
 * Shows manager.sortedList, a mix of MediaItem entries and NotUsedAppsDivider markers, in a
 * DragSortListView whose rows are reordered by dragging their grip. A drop mutates sortedList in
 * place, and onPause persists the order through saveMediaItems. The header row creates a new item
 * and opens AppEditActivity. The edit button on editable rows points currentMediaItem at that row
 * and opens the same activity. onResume installs a fresh adapter over the same list, so the rows
 * are rebuilt each time the fragment returns.
 */
package eu.teltetec.mac_dot_remote.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import eu.teltetec.mac_dot_remote.R;
import eu.teltetec.mac_dot_remote.activity.AppEditActivity;
import eu.teltetec.mac_dot_remote.manager.AppsManagementManager;
import eu.teltetec.mac_dot_remote.model.MediaItem;

/**
 * Apps management fragment
 */
public class AppsManagementFragment extends ListFragment {

    /**
     * Shared singleton; its sortedList backs the adapter, and its currentMediaItem tells the
     * editor which item to open.
     */
    private AppsManagementManager manager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apps_management, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        manager = AppsManagementManager.getInstance(getActivity().getApplicationContext());

        // The inflated layout's list must be a DragSortListView, or this cast throws
        // ClassCastException.
        DragSortListView dslv = (DragSortListView) getListView();
        SectionAdapter adapter = new SectionAdapter(getActivity());
        // The adapter doubles as the drop listener, so a completed drag reorders the same list the
        // adapter reads.
        dslv.setDropListener(adapter);

        DragSortController mController = buildController(dslv);
        dslv.setFloatViewManager(mController);
        // One controller serves as both float view manager and touch listener; dragging from the
        // grip needs both roles.
        dslv.setOnTouchListener(mController);

        // The header is added before setListAdapter, because ListView on older Android versions
        // rejects headers added after an adapter is set.
        addHeader(getActivity(), dslv);
        setListAdapter(adapter);
    }

    /**
     * Add header item
     *
     * @param activity activity
     * @param dslv     DragSortListView
     */
    public void addHeader(Activity activity, DragSortListView dslv) {
        View header = activity.getLayoutInflater().inflate(R.layout.header_add_app, null);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is created before the editor starts, because AppEditFragment reads
                // manager.currentMediaItem when its view is created.
                manager.addNewMediaItem();
                Intent intent = new Intent(getActivity(), AppEditActivity.class);
                startActivity(intent);
            }
        });
        // A null data object and false for isSelectable keep the header out of list selection; it
        // reacts only through its own click listener.
        dslv.addHeaderView(header, null, false);
    }

    /**
     * Create drag sort controller for the list
     *
     * @param dslv DragSortListView
     * @return DragSortController instance
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.dragGrip);
        controller.setSortEnabled(true);
        // Background colour of the floating row while it is dragged.
        controller.setBackgroundColor(getResources().getColor(R.color.white_opacity80));
        return controller;
    }

    @Override
    public void onPause() {
        // Pause also happens when the header or an edit button opens AppEditActivity, so the
        // current order is saved before editing.
        super.onPause();
        // saving sorted apps list into preferences
        manager.saveMediaItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated on first show too, so this adapter and drop listener
        // immediately replace the ones set there.
        SectionAdapter adapter = new SectionAdapter(getActivity());
        DragSortListView dslv = (DragSortListView) getListView();
        dslv.setDropListener(adapter);
        setListAdapter(adapter);
    }

    public class SectionAdapter extends BaseAdapter implements DragSortListView.DropListener {

        private static final int TYPE_CATEGORY = 0;
        private static final int TYPE_APP = 1;

        private LayoutInflater mInflater;

        public SectionAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Moves one entry by remove and insert. For example, from=2 and to=0 takes entry 2 out and
         * inserts it at 0, shifting the old entries 0 and 1 to 1 and 2; equal positions skip the
         * refresh.
         */
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                Object item = manager.sortedList.remove(from);
                manager.sortedList.add(to, item);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return manager.sortedList.size();
        }

        @Override
        public Object getItem(int position) {
            return manager.sortedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an entry's id changes whenever it is moved.
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Every row is disabled for list clicks; interaction comes only from the edit button and
         * the drag grip.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Divider markers get the category layout; every other entry is treated as a
            // MediaItem.
            return getItem(position) instanceof AppsManagementManager.NotUsedAppsDivider ? TYPE_CATEGORY : TYPE_APP;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (getItemViewType(position) == TYPE_CATEGORY) {
                v = mInflater.inflate(R.layout.list_category_item, parent, false);
            } else {
                v = mInflater.inflate(R.layout.list_item, parent, false);
                // Any non-divider entry is cast to MediaItem; another type in sortedList would
                // throw ClassCastException.
                String title = ((MediaItem) manager.sortedList.get(position)).getName();

                ((TextView) v.findViewById(R.id.text)).setText(title);
                View edit = v.findViewById(R.id.edit);
                // edit button is shown only for editable items
                final MediaItem mediaItem = ((MediaItem) manager.sortedList.get(position));
                // INVISIBLE keeps the button's space in the row, and since invisible views get no
                // touches, the listener below fires only for editable items.
                if (mediaItem.isEditable())
                    edit.setVisibility(View.VISIBLE);
                else
                    edit.setVisibility(View.INVISIBLE);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets the shared item that AppEditFragment loads into its form.
                        manager.currentMediaItem = mediaItem;
                        Intent intent = new Intent(getActivity(), AppEditActivity.class);
                        startActivity(intent);
                    }
                });
            }
            return v;
        }
    }
}
