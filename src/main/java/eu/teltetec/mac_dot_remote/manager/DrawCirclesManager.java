package eu.teltetec.mac_dot_remote.manager;

import android.content.Context;

/**
 * Sizes of the controls screen's round buttons in pixels, as parts of the screen's width: the
 * row of previous, current track and next with its two margins takes four fifths of it.
 */
public class DrawCirclesManager {

    private static DrawCirclesManager instance;

    public int playPauseCircleWidth;
    public int prevNextCircleWidth;
    public int currentTrackCircleWidth;
    public int circleMargin;

    private DrawCirclesManager(Context ctx) {
        // The width is read once, from the first Context, so later width changes such as rotation
        // are not picked up.
        int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        playPauseCircleWidth = screenWidth / 2;
        prevNextCircleWidth = screenWidth / 4;
        // For a width of 1080 px: play/pause 540, previous/next 270 each, current track 216,
        // margin 54. Then 270+216+270+54+54 = 864, which is four fifths of 1080. Integer division
        // truncates.
        currentTrackCircleWidth = screenWidth / 5;
        circleMargin = screenWidth / 20;
    }

    public static DrawCirclesManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new DrawCirclesManager(ctx);
        }
        return instance;
    }
}
