/*
 * Drives a RepeatButtonListener with a 400 ms first delay and a 100 ms repeat, advancing
 * Robolectric's main looper by fixed virtual times and counting the clicks it reports.
 */
package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** RepeatButtonListener on a held view. */
@RunWith(RobolectricTestRunner.class)
public class RepeatButtonListenerTest {

    @Test
    public void aPressClicksOnceHoldingRepeatsAndReleaseStops() {
        View button = new View(RuntimeEnvironment.getApplication());
        List<View> clicks = new ArrayList<>();
        button.setOnTouchListener(new RepeatButtonListener(400, 100, clicks::add));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(1, clicks.size());
        // 399 ms is one short of the first repeat, so only the click from the press is recorded.
        looper.idleFor(Duration.ofMillis(399));
        assertEquals(1, clicks.size());
        // Now at 700 ms: repeats at 400, 500, 600 and 700 ms add four to the first click, giving
        // five, each with the button as the view.
        looper.idleFor(Duration.ofMillis(301));
        assertEquals(Collections.nCopies(5, button), clicks);

        button.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 5, 5, 0));
        // Two more seconds would add twenty repeats if any were still queued; the count stays at
        // five, so the release cancels them.
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals(5, clicks.size());
    }
}
