/*
 * Runs the home screen against a stub sticker server that serves stubs/sticker-data, waits until
 * the app sets the "pkgload" preference, then expects packArr to hold exactly the two promoted
 * package names in that order; the server is stopped in finally so a failed assertion doesn't
 * leave it running.
 */
package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StickerServer;

/** Promoted apps: the home screen fetches them and keeps those not installed. */
@RunWith(RobolectricTestRunner.class)
public class PromotedAppsTest {

    @Test
    public void theHomeScreenKeepsThePromotedAppsThatAreNotInstalled() throws Exception {
        StickerServer server = StickerServer.start(new File("stubs/sticker-data"));
        try {
            SantaliStartingActivity home = Robolectric.buildActivity(SantaliStartingActivity.class).setup().get();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);

            // Polled rather than read once, because the flag only turns true after the fetch has
            // finished.
            assertTrue(AppStart.waitFor(() -> prefs.getBoolean("pkgload", false)));
            assertEquals(Arrays.asList("com.example.promoted.one", "com.example.promoted.two"), home.packArr);
        } finally {
            server.stop();
        }
    }
}
