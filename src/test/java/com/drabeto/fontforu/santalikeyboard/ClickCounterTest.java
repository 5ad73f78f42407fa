/*
 * Sends one click report from this app's package to a promoted package and checks that the sticker
 * server then counts exactly one click for that pair; the server is stopped in finally even when
 * the wait fails.
 */
package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StickerServer;

/** A click report reaches the click-counter service. */
@RunWith(RobolectricTestRunner.class)
public class ClickCounterTest {

    @Test
    public void aClickReportRaisesTheServersCount() throws Exception {
        StickerServer server = StickerServer.start(new File("stubs/sticker-data"));
        try {
            String from = RuntimeEnvironment.getApplication().getPackageName(), to = "com.example.promoted.one";

            new Request_clickcounter(to, from, "app").execute();

            // The count is polled, not read once: waitFor idles the main looper and retries for up
            // to 15 s until it is exactly 1.
            assertTrue(AppStart.waitFor(() -> server.clicks(from, to) == 1));
        } finally {
            server.stop();
        }
    }
}
