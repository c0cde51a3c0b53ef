/*
 * Drives the main remote-control screen: each button, the volume slider and the app list send
 * commands through the shared ConnectionManager, and replies and state changes come back as
 * EventBus events handled on the main thread. The current media item held in DatabaseManager's
 * AppData is shared state: the left drawer list, the app name label and which control buttons are
 * enabled are all derived from it, and it is repaired to the first non-removed item whenever it is
 * missing or removed. onCreate must build the drawers before looking up any view, since the
 * drawers supply the content layout. Pro and not-pro events add or remove the banner ad and the
 * buy menu item.
 */
package eu.teltetec.mac_dot_remote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.greenrobot.event.EventBus;

import eu.teltetec.mac_dot_remote.R;
import eu.teltetec.mac_dot_remote.event.CommandResponseEvent;
import eu.teltetec.mac_dot_remote.event.IsNotProEvent;
import eu.teltetec.mac_dot_remote.event.IsProEvent;
import eu.teltetec.mac_dot_remote.event.UpdateAppsEvent;
import eu.teltetec.mac_dot_remote.fragment.BillingInventoryFragment;
import eu.teltetec.mac_dot_remote.listener.LongTouchActionListener;
import eu.teltetec.mac_dot_remote.manager.CommandManager.Command;
import eu.teltetec.mac_dot_remote.manager.ConnectionManager;
import eu.teltetec.mac_dot_remote.manager.DatabaseManager;
import eu.teltetec.mac_dot_remote.manager.DrawCirclesManager;
import eu.teltetec.mac_dot_remote.model.AppData;
import eu.teltetec.mac_dot_remote.model.MediaItem;
import eu.teltetec.mac_dot_remote.util.MenuUtils;
import eu.teltetec.mac_dot_remote.util.TimeUtils;

import java.util.concurrent.TimeUnit;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class ControlsActivity extends ActionBarActivity {
    private TextView previousTrackButton;
    private TextView playPauseButton;
    private TextView nextTrackButton;
    private View powerButton;
    private TextView currentTrackButton;
    private View drawerLeftButton;
    private View drawerRightButton;
    private View sleepButton;
    private View overflowMenuButton;

    private View lightUpButton;
    private View lightDownButton;
    private SeekBar volumeSeekBar;
    private MenuDrawer rightDrawer;
    private MenuDrawer leftDrawer;
    private LongTouchActionListener longTouchActionListener;
    private ConnectionManager connectionManager;
    private DatabaseManager dbManager;
    /**
     * Last volume value sent while dragging; the seek bar listener compares new progress against
     * it to throttle SET_VOLUME commands.
     */
    private int lastChangedVolume;
    private TextView appNameTextView;
    /**
     * Read only when the popup menu is built; stays false until an IsNotProEvent arrives after the
     * ad-free period, and an IsProEvent sets it back to false.
     */
    private boolean isRemoveAdMenuItemVisible;

    /**
     * Null until initAd runs, so the lifecycle callbacks check it before pausing, resuming or
     * destroying the ad.
     */
    private AdView adView;
    private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private View volumeContainer;
    private View volumeMaxButton;
    private View volumeOffButton;

    /**
     * Must run before onCreate attaches the listener to the four buttons; otherwise a null touch
     * listener would be set.
     */
    private void initLongTouchActionListener() {
        longTouchActionListener = new LongTouchActionListener(this) {

            @Override
            public void onClick(View v) {
                // The connection check redirects to the connect screen when offline, but the
                // command below is still issued afterwards.
                disconnectIfNeeded();
                switch (v.getId()) {
                    case R.id.previousTrackButton:
                        connectionManager.execute(Command.PREVIOUS);
                        break;
                    case R.id.nextTrackButton:
                        connectionManager.execute(Command.NEXT);
                        break;
                    case R.id.lightDownButton:
                        connectionManager.execute(Command.LIGHT_DOWN);
                        break;
                    case R.id.lightUpButton:
                        connectionManager.execute(Command.LIGHT_UP);
                        break;
                }
            }

            @Override
            public void onLongTouchAction(View v) {
                disconnectIfNeeded();
                switch (v.getId()) {
                    case R.id.previousTrackButton:
                        connectionManager.execute(Command.REWIND);
                        break;

                    case R.id.nextTrackButton:
                        connectionManager.execute(Command.FORWARD);
                        break;

                    case R.id.lightDownButton:
                        connectionManager.execute(Command.LIGHT_DOWN);
                        break;
                    case R.id.lightUpButton:
                        connectionManager.execute(Command.LIGHT_UP);
                        break;
                }
            }

        };
    }

    /**
     * Shared by the remaining buttons and dispatched on view id; the volume off and max cases only
     * move the slider, and the slider listener then sends the command.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            disconnectIfNeeded();
            switch (v.getId()) {
                case R.id.overflowMenuButton:
                    showPopupMenu();
                    break;
                case R.id.drawerLeftButton:
                    leftDrawer.openMenu();
                    break;
                case R.id.drawerRightButton:
                    rightDrawer.openMenu();
                    break;
                case R.id.playPauseButton:
                    connectionManager.execute(Command.PLAY_PAUSE);
                    break;
                case R.id.currentTrackButton:
                    connectionManager.execute(Command.CURRENT_TRACK);
                    break;
                case R.id.volumeOff:
                    volumeSeekBar.setProgress(0);
                    break;
                case R.id.volumeMax:
                    volumeSeekBar.setProgress(100);
                    break;
                case R.id.powerButton:
                    connectionManager.execute(Command.POWER);
                    break;
                case R.id.sleepButton:
                    connectionManager.execute(Command.SLEEP);
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d("dupa", "onProgressChanged: " + progress);
            // Sends only when progress moved more than 10 from the last sent value, or sits at an
            // extreme. E.g. last sent 40: reaching 45 sends nothing, reaching 51 sends "51".
            // Values 0, 1, 99 and 100 always go out so the ends are reachable. fromUser is
            // ignored, so a setProgress from a GET_VOLUME reply also passes through here.
            if (Math.abs(lastChangedVolume - progress) > 10 || ((progress < 2) || (progress > 98))) {
                connectionManager.execute(Command.SET_VOLUME, "" + progress);
                lastChangedVolume = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // On release the exact final value is sent regardless of the throttle, so skipped
        // intermediate values never leave the remote volume stale.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            connectionManager.execute(Command.SET_VOLUME, "" + seekBar.getProgress());
        }
    };

    /**
     * Newlines are stripped from every reply; only current-track and get-volume replies are acted
     * on, and any other command's reply is ignored.
     */
    public void onEventMainThread(CommandResponseEvent commandResponseEvent) {
        String message = commandResponseEvent.message.replace("\n", "");
        switch (commandResponseEvent.command) {
            case CURRENT_TRACK:
                if (message.equals("")) {
                    message = getString(R.string.no_valuable_info);
                }
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                break;
            case GET_VOLUME:
                int volume = Integer.parseInt(message);
                volumeSeekBar.setProgress(volume);
                break;
        }
    }

    /**
     * Rebuilds the app list and label whenever the stored media items change.
     */
    public void onEventMainThread(UpdateAppsEvent updateAppsEvent) {
        updateLeftDrawerAndCurrentAppTitle();
    }

    /**
     * The current item is repaired before anything reads its position, then a fresh adapter
     * replaces the list contents and the label and buttons are refreshed.
     */
    public void updateLeftDrawerAndCurrentAppTitle() {
        MediaItem currentMediaItem = dbManager.getAppData().getCurrentMediaItem();
        if (currentMediaItem == null || currentMediaItem.isRemoved()) {
            setFirstMediaItemAsCurrent();
        }
        ListView listView = (ListView) leftDrawer.findViewById(R.id.listView);
        ListAdapter listAdapter = new ArrayAdapter<String>(this, R.layout.apps_drawer_item, dbManager.getNotRemovedMediaItemsNames());
        listView.setAdapter(listAdapter);
        // The item's stored position is used as the list row index, the same mapping the row click
        // handler relies on when it looks an item up by row.
        listView.setItemChecked(dbManager.getAppData().getCurrentMediaItem().getPosition(), true);
        updateCurrentAppView();
    }

    private void updateCurrentAppView() {
        appNameTextView.setText(dbManager.getAppData().getCurrentMediaItem().getName());
        enableDisableControlButtons();
    }

    /**
     * A button is enabled only when the current media item defines a non-empty command string for
     * it; power, sleep, light and volume controls are never disabled here.
     */
    private void enableDisableControlButtons() {
        MediaItem currentMediaItem = dbManager.getAppData().getCurrentMediaItem();
        currentTrackButton.setEnabled(isCommandImplemented(currentMediaItem.getInfo()));
        playPauseButton.setEnabled(isCommandImplemented(currentMediaItem.getPlayPause()));
        previousTrackButton.setEnabled(isCommandImplemented(currentMediaItem.getPrevious()));
        nextTrackButton.setEnabled(isCommandImplemented(currentMediaItem.getNext()));
    }

    private boolean isCommandImplemented(String command) {
        return command != null && !command.equals("");
    }

    /**
     * Removes the banner and hides the buy item the next time the popup is built.
     */
    public void onEventMainThread(IsProEvent isProEvent) {
        removeAdIfNeeded();
        isRemoveAdMenuItemVisible = false;
    }

    private void removeAdIfNeeded() {
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.adContainer);
        // Removes only when an ad was created and the container still holds it; adView is kept, so
        // pause, resume and destroy still reach it.
        if (adView != null && adContainer.getChildCount() > 0) {
            removeAd();
        }
    }

    private void removeAd() {
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.adContainer);
        adContainer.removeView(adView);
    }

    /**
     * Within the ad-free period after first run nothing happens; afterwards the ad, the one-time
     * dialog and the buy item are enabled.
     */
    public void onEventMainThread(IsNotProEvent isNotProEvent) {
        if (isAdFreeExpired()) {
            initAdIfNeeded();
            showInfoDialogIfNeeded();
            isRemoveAdMenuItemVisible = true;
        }
    }

    /**
     * The persisted flag ensures the remove-ads screen opens once across launches.
     */
    private void showInfoDialogIfNeeded() {
        AppData appData = dbManager.getAppData();
        if (!appData.isAdRemoveDialogShown()) {
            Intent intent = new Intent(this, StartupRemoveAdsActivity.class);
            startActivity(intent);
            appData.setAdRemoveDialogShown(true);
            dbManager.updateAppData(appData);
        }
    }

    boolean isAdFreeExpired() {
        // Five days is 432,000,000 ms; e.g. an elapsed time of six days since the stored first-run
        // timestamp exceeds it and returns true.
        Long freeAdTime = TimeUnit.MILLISECONDS.convert(5, TimeUnit.DAYS);
        return (TimeUtils.diffBetweenTimestamp(dbManager.getAppData().getFirstRunTimestamp()) > freeAdTime);
    }

    private void initAdIfNeeded() {
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.adContainer);
        // The empty-container check keeps repeated not-pro events from stacking a second AdView.
        if (adContainer.getChildCount() == 0) {
            initAd();
        }
    }

    /**
     * Creates a smart banner, places it in the container and starts loading; the ad unit id comes
     * from the constant above.
     */
    private void initAd() {
        adView = new AdView(this);
        adView.setAdUnitId(MY_AD_UNIT_ID);
        adView.setAdSize(AdSize.SMART_BANNER);

        FrameLayout adContainer = (FrameLayout) findViewById(R.id.adContainer);
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // The hardware menu key opens the same popup as the overflow button.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showPopupMenu();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    private void showPopupMenu() {
        // The popup is anchored to the overflow button even when opened by the menu key.
        PopupMenu popupMenu = new PopupMenu(this, overflowMenuButton);
        // Both menu resources are inflated into one popup, disconnect entries first; every click
        // is handed to MenuUtils and reported as handled.
        popupMenu.getMenuInflater().inflate(R.menu.disconnect, popupMenu.getMenu());
        popupMenu.getMenuInflater().inflate(R.menu.main, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.action_buy).setVisible(isRemoveAdMenuItemVisible);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                MenuUtils.handleMenu(ControlsActivity.this, item.getItemId());
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the managers come first because the drawer list reads from dbManager, the
        // drawers set the content view so later view lookups succeed, and the long-touch listener
        // exists before it is attached.
        super.onCreate(savedInstanceState);
        dbManager = DatabaseManager.getInstance(getApplicationContext());
        connectionManager = ConnectionManager.getInstance(getApplicationContext());
        EventBus.getDefault().register(this);
        initMenuDrawer();
        initLongTouchActionListener();
        showDrawersIfNeeded();
        appNameTextView = (TextView) findViewById(R.id.appNameTextView);
        appNameTextView.setSelected(true); //set marquee on current app textView
        drawerLeftButton = findViewById(R.id.drawerLeftButton);
        drawerRightButton = findViewById(R.id.drawerRightButton);
        overflowMenuButton = findViewById(R.id.overflowMenuButton);

        drawerLeftButton.setOnClickListener(onClickListener);
        drawerRightButton.setOnClickListener(onClickListener);
        overflowMenuButton.setOnClickListener(onClickListener);
        previousTrackButton = (TextView) findViewById(R.id.previousTrackButton);
        playPauseButton = (TextView) findViewById(R.id.playPauseButton);
        nextTrackButton = (TextView) findViewById(R.id.nextTrackButton);
        currentTrackButton = (TextView) findViewById(R.id.currentTrackButton);
        powerButton = findViewById(R.id.powerButton);
        sleepButton = findViewById(R.id.sleepButton);
        lightDownButton = findViewById(R.id.lightDownButton);
        lightUpButton = findViewById(R.id.lightUpButton);
        volumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);
        volumeContainer = findViewById(R.id.volumeContainer);
        volumeMaxButton = findViewById(R.id.volumeMax);
        volumeOffButton = findViewById(R.id.volumeOff);
        adjustSizes();

        previousTrackButton.setOnTouchListener(longTouchActionListener);
        nextTrackButton.setOnTouchListener(longTouchActionListener);
        lightDownButton.setOnTouchListener(longTouchActionListener);
        lightUpButton.setOnTouchListener(longTouchActionListener);

        playPauseButton.setOnClickListener(onClickListener);
        currentTrackButton.setOnClickListener(onClickListener);
        powerButton.setOnClickListener(onClickListener);
        sleepButton.setOnClickListener(onClickListener);

        volumeSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Requested after the slider listener is set, so the reply moves the slider.
        connectionManager.execute(Command.GET_VOLUME);
        volumeMaxButton.setOnClickListener(onClickListener);
        volumeOffButton.setOnClickListener(onClickListener);

        // Runs after the buttons are looked up, because it enables or disables them.
        updateCurrentAppView();

        // Adds the billing fragment only when no fragment is present, so recreating the activity
        // does not add a second one.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new BillingInventoryFragment()).commit();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Checks the connection every time the screen returns to the foreground.
        disconnectIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open or opening drawer, left before right; only when neither is
        // open does the activity handle it normally.
        final int drawerStateLeft = leftDrawer.getDrawerState();
        if (drawerStateLeft == MenuDrawer.STATE_OPEN || drawerStateLeft == MenuDrawer.STATE_OPENING) {
            leftDrawer.closeMenu();
            return;
        }
        final int drawerStateRight = rightDrawer.getDrawerState();
        if (drawerStateRight == MenuDrawer.STATE_OPEN || drawerStateRight == MenuDrawer.STATE_OPENING) {
            rightDrawer.closeMenu();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Package-private helper used by every handler; it only switches screens and never stops the
     * caller from continuing.
     */
    void disconnectIfNeeded() {
        if (!connectionManager.isConnected()) {
            MenuUtils.switchToConnectActivity(this);
        }
    }

    private void showDrawersIfNeeded() {
        AppData appData = dbManager.getAppData();
        // First-launch demonstration: the right drawer opens at 500 ms and closes at 1000 ms, then
        // the left opens at 1500 ms and stays open. The flag is saved at once, so leaving early
        // does not repeat it.
        if (!appData.isDrawerShown()) {
            rightDrawer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightDrawer.openMenu();
                }
            }, 500);
            rightDrawer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightDrawer.closeMenu();
                }
            }, 1000);
            leftDrawer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftDrawer.openMenu();
                }
            }, 1500);
            appData.setDrawerShown(true);
            dbManager.updateAppData(appData);
        }
    }

    /**
     * Sizes come from DrawCirclesManager in pixels, and text sizes are fractions of circle widths;
     * e.g. a 270 px play/pause circle gets 60 px text (270 / 4.5).
     */
    private void adjustSizes() {
        DrawCirclesManager drawCirclesManager = DrawCirclesManager.getInstance(getApplicationContext());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playPauseButton.getLayoutParams();
        layoutParams.width = drawCirclesManager.playPauseCircleWidth;
        layoutParams.height = drawCirclesManager.playPauseCircleWidth;
        playPauseButton.setLayoutParams(layoutParams);
        playPauseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, drawCirclesManager.playPauseCircleWidth / 4.5f);

        layoutParams = (LinearLayout.LayoutParams) previousTrackButton.getLayoutParams();
        layoutParams.width = drawCirclesManager.prevNextCircleWidth;
        layoutParams.height = drawCirclesManager.prevNextCircleWidth;
        previousTrackButton.setLayoutParams(layoutParams);
        previousTrackButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, drawCirclesManager.prevNextCircleWidth / 3);

        // Next receives the same params object as previous, so both buttons always share size and
        // any later change to one affects the other.
        nextTrackButton.setLayoutParams(layoutParams);
        nextTrackButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, drawCirclesManager.prevNextCircleWidth / 3);

        layoutParams = (LinearLayout.LayoutParams) currentTrackButton.getLayoutParams();
        layoutParams.width = drawCirclesManager.currentTrackCircleWidth;
        layoutParams.height = drawCirclesManager.currentTrackCircleWidth;
        layoutParams.leftMargin = drawCirclesManager.circleMargin;
        layoutParams.rightMargin = drawCirclesManager.circleMargin;
        currentTrackButton.setLayoutParams(layoutParams);
        currentTrackButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, drawCirclesManager.currentTrackCircleWidth / 3);

        layoutParams = (LinearLayout.LayoutParams) volumeSeekBar.getLayoutParams();
        // Slider width matches the play/pause circle plus a margin on each side; e.g. 270 + 2 × 30
        // = 330 px.
        layoutParams.width = drawCirclesManager.playPauseCircleWidth + 2 * drawCirclesManager.circleMargin;
        volumeSeekBar.setLayoutParams(layoutParams);

        // volume container top margin is 1.5 times the circle margin
        layoutParams = (LinearLayout.LayoutParams) volumeContainer.getLayoutParams();
        layoutParams.topMargin = (int) (1.5F * drawCirclesManager.circleMargin);
        volumeContainer.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) appNameTextView.getLayoutParams();
        appNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, drawCirclesManager.playPauseCircleWidth / 3.5f);
        layoutParams.bottomMargin = drawCirclesManager.circleMargin;
        appNameTextView.setLayoutParams(layoutParams);
    }

    private void initMenuDrawer() {
        // Both drawers are attached in behind mode with bezel touch mode; each gets its own menu
        // view and width from dimension resources.
        rightDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.RIGHT,
                MenuDrawer.MENU_DRAG_WINDOW);
        rightDrawer.setContentView(R.layout.activity_controls);
        rightDrawer.setMenuView(R.layout.system_commands_drawer);

        leftDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT,
                MenuDrawer.MENU_DRAG_WINDOW);

        leftDrawer.setContentView(R.layout.activity_controls);

        // The apps view reads from dbManager, so dbManager must already be set when the drawers
        // are built.
        leftDrawer.setMenuView(getAppsView());
        leftDrawer.setDrawOverlay(false);
        leftDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        leftDrawer.setDrawerIndicatorEnabled(true);
        leftDrawer.setDropShadowEnabled(false);
        int leftDrawerWidth = (int) getResources().getDimension(R.dimen.left_drawer_width);
        leftDrawer.setMenuSize(leftDrawerWidth);
        leftDrawer.setContentView(R.layout.activity_controls);


        rightDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        rightDrawer.setDropShadowEnabled(false);
        int rightDrawerWidth = (int) getResources().getDimension(R.dimen.right_drawer_width);
        rightDrawer.setMenuSize(rightDrawerWidth);
        rightDrawer.setContentView(R.layout.activity_controls);
        rightDrawer.setDrawOverlay(false);
    }

    /**
     * Builds the left drawer's single-choice list of non-removed item names; a row click stores
     * that item as current, closes the drawer and refreshes the label and buttons without
     * rebuilding the list.
     */
    public View getAppsView() {
        LayoutInflater inflater = getLayoutInflater();
        View appsView = inflater.inflate(R.layout.apps_drawer, null);
        ListView listView = (ListView) appsView.findViewById(R.id.listView);
        ListAdapter listAdapter = new ArrayAdapter<String>(this, R.layout.apps_drawer_item, dbManager.getNotRemovedMediaItemsNames());
        listView.setAdapter(listAdapter);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaItem clickedMediaItem = dbManager.getNotRemovedMediaItemWithPosition(position);
                AppData appData = dbManager.getAppData();
                appData.setCurrentMediaItem(clickedMediaItem);
                dbManager.updateAppData(appData);
                leftDrawer.closeMenu();
                updateCurrentAppView();
            }
        });
        // As on the update path, a missing or removed current item gives way to the first one; the
        // empty list case would still fail below.
        MediaItem currentMediaItem = dbManager.getAppData().getCurrentMediaItem();
        if (currentMediaItem == null || currentMediaItem.isRemoved()) {
            setFirstMediaItemAsCurrent();
        }
        listView.setItemChecked(dbManager.getAppData().getCurrentMediaItem().getPosition(), true);
        return appsView;
    }

    private void setFirstMediaItemAsCurrent() {
        // Row 0 of the non-removed items becomes current and is persisted, so later reads of the
        // current item see it.
        MediaItem firstMediaItem = dbManager.getNotRemovedMediaItemWithPosition(0);
        AppData appData = dbManager.getAppData();
        appData.setCurrentMediaItem(firstMediaItem);
        dbManager.updateAppData(appData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the superclass call and resumed after it, mirroring the
        // activity's own lifecycle.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
