/*
 * One Handler on the main looper drives the repeat. ACTION_DOWN schedules longTouchAction, which
 * reschedules itself, and ACTION_UP or ACTION_CANCEL removes it. The longTouch flag, set by the
 * first repeat, keeps a release after a hold from also counting as a click.
 */
package eu.teltetec.mac_dot_remote.listener;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener telling a tap from a hold: a tap calls onClick on release; a hold calls
 * onLongTouchAction after the long-press delay and again every REPEAT_INTERVAL until release.
 */
public abstract class LongTouchActionListener implements View.OnTouchListener {

    private static final int REPEAT_INTERVAL = 300;

    private Handler handler;
    private View touchedView;
    private boolean longTouch;

    private Runnable longTouchAction = new Runnable() {
        @Override
        public void run() {
            longTouch = true;
            onLongTouchAction(touchedView);
            // Reposting itself keeps the action repeating until removeCallbacks runs on release or
            // cancel. For example, a release 700 ms after the first action gets three calls: at
            // the long-press delay, then 300 ms and 600 ms later.
            handler.postDelayed(this, REPEAT_INTERVAL);
        }
    };

    public LongTouchActionListener(Context ctx) {
        handler = new Handler(ctx.getMainLooper());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedView = v;
                longTouch = false;
                v.setPressed(true);
                handler.postDelayed(longTouchAction, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longTouchAction);
                v.setPressed(false);
                if (event.getAction() == MotionEvent.ACTION_UP && !longTouch) {
                    onClick(v);
                }
                break;
        }
        // Returning true for every event claims the gesture, so the later up or cancel events keep
        // coming to this listener.
        return true;
    }

    public abstract void onClick(View v);

    public abstract void onLongTouchAction(View v);
}
