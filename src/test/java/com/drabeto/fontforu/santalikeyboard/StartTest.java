/*
 * Checks the start through AppStart.run, which returns the activities reached in order, once with
 * the permission granted and once refused, and separately checks that Back on the splash cancels
 * its delayed steps.
 */
package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start from the launcher: the splash, its permission request and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void allowedPermissionsOpenTheHomeScreenWithItsButtons() throws Exception {
        List<Activity> reached = AppStart.run(AppStart.launcher(), true);

        assertEquals(2, reached.size());
        assertTrue(reached.get(0) instanceof SantaliSplashScreen);
        // The splash must be finishing once it has opened the home screen.
        assertTrue(reached.get(0).isFinishing());
        Activity home = reached.get(1);
        assertTrue(home instanceof SantaliStartingActivity);
        for (int id : new int[] {R.id.enableKeyboard, R.id.setInput, R.id.Languages_btn, R.id.change_style_btn,
                R.id.font_btn, R.id.choose_image, R.id.ivvoice, R.id.ivmore}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aRefusedPermissionClosesTheApp() throws Exception {
        List<Activity> reached = AppStart.run(AppStart.launcher(), false);

        assertEquals(1, reached.size());
        // With the permission refused, the splash is the only activity reached and it finishes, so
        // the app closes.
        assertTrue(reached.get(0).isFinishing());
    }

    @Test
    public void backDuringTheDotsAsksNothingAndOpensNothingLater() {
        ActivityController<SantaliSplashScreen> splash = Robolectric.buildActivity(SantaliSplashScreen.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Five virtual seconds let any delayed task posted before the destroy run; none may
        // request a permission or start an activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertNull(shadowOf(splash.get()).getLastRequestedPermission());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
