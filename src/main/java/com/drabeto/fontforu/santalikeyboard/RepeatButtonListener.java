/*
 * Turns press-and-hold on a view into repeated clicks. onTouch fires the click at once on
 * ACTION_DOWN and schedules handlerRunnable after initialInterval. Each run reschedules itself
 * after normalInterval and clicks again, until ACTION_UP or ACTION_CANCEL removes the pending
 * callback. downView carries the pressed view from onTouch to the runnable. With intervals of 400
 * and 100 ms, holding for 650 ms gives clicks at 0, 400, 500 and 600 ms.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatButtonListener implements View.OnTouchListener {
    private View downView;

    private final View.OnClickListener clickListener;
    private final int normalInterval;

    private int initialInterval;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the listener must be
     * created on a Looper thread, and repeats run on that thread.
     */
    private Handler handler = new Handler();

    // Re-posts itself while the button is held and fires the click each time
    private Runnable handlerRunnable = new Runnable() {

        @Override
        public void run() {
            // Posting the next run before clicking means the next delay is counted from here, not
            // from when the click finishes.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(downView);
        }
    };

    public RepeatButtonListener(int initialInterval, int normalInterval,
                                View.OnClickListener clickListener) {
        if (clickListener == null)
            throw new IllegalArgumentException("null runnable");
        // Zero is accepted and posts each repeat with no delay.
        if (initialInterval < 0 || normalInterval < 0)
            throw new IllegalArgumentException("negative interval");
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing any pending run first stops a second ACTION_DOWN from starting a
                // parallel repeat chain.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                downView = v;
                clickListener.onClick(v);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                downView = null;
                return true;
        }
        // Other actions, such as ACTION_MOVE, are not consumed.
        return false;
    }
}
