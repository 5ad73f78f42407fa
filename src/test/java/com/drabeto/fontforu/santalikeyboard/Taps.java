package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps a person takes through the app: the home screen, a tap that opens a screen. */
final class Taps {

    /**
     * The home screen as the splash opens it, its ad-consent question answered, with what it
     * starts on creation set aside.
     */
    static SantaliStartingActivity home() {
        SantaliStartingActivity home = Robolectric.buildActivity(SantaliStartingActivity.class).setup().get();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        if (consent != null && consent.isShowing()) {
            consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
        }
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        return home;
    }

    /** Builds the screen that intent names, as the system does when it is started. */
    static <T extends Activity> T open(Intent intent, Class<T> cls) {
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen from's latest startActivity opened. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(shadowOf(from).getNextStartedActivity(), cls);
    }

    /** The latest startActivityForResult of from, checked for its request code. */
    static ShadowActivity.IntentForResult forResult(Activity from, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
