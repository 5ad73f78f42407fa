/*
 * Tests the sticker store against the stub sticker server, reading the list through rows(), which
 * joins each row's name and count. Before each test a "love" pack icon is created under the
 * default pack folder, so the store treats that pack as installed. After each test the server is
 * stopped and the proxy properties set by the connection-error test are cleared, since system
 * properties outlive a test.
 */
package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StickerServer;

/** The sticker store lists the service's packs, downloads one on a tap, and says when it can't connect. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {
    /** Where the app keeps its packs when the home screen has saved no other folder. */
    File packs;
    /**
     * Set by each test that starts the stub server; it stays null in the connection-error test,
     * which is why stopServer checks it.
     */
    StickerServer server;

    @Before
    public void packLoveIsOnTheDevice() throws IOException {
        packs = new File(Environment.getExternalStorageDirectory(), "Android/data/com.drabeto.fontforu.santalikeyboard/.stickerData");
        // mkdirs gives false when the folder already exists, so this also asserts that each test
        // starts without a pack folder.
        assertTrue(new File(packs, "category").mkdirs());
        assertTrue(new File(packs, "category/love.png").createNewFile());
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void listsTheServersPacksWithTheirCountsLeavingOutThoseOnTheDevice() throws Exception {
        server = StickerServer.start(new File("stubs/sticker-data"));
        StickerDownloadActivity store = Robolectric.buildActivity(StickerDownloadActivity.class).setup().get();

        assertTrue(AppStart.waitFor(() -> !rows(store).isEmpty()));
        // The love pack, whose icon setup created, has no row, and the leading numbers count rows
        // from 1.
        assertEquals(Arrays.asList("1.Animals 4 Sticker", "2.Festival 5 Sticker", "3.Smiley 3 Sticker"), rows(store));
    }

    @Test
    public void aTapDownloadsAndUnzipsThePackAndDropsItFromTheList() throws Exception {
        server = StickerServer.start(new File("stubs/sticker-data"));
        StickerDownloadActivity store = Robolectric.buildActivity(StickerDownloadActivity.class).setup().get();
        assertTrue(AppStart.waitFor(() -> !rows(store).isEmpty()));

        // Row 0 is Animals, so its download button fetches animals.zip into the sticker folder.
        store.gvGif.getChildAt(0).findViewById(R.id.download).performClick();

        File sticker = new File(packs, "sticker");
        File zip = new File(sticker, "animals.zip");
        // Waits for the three effects of the download together: the row gone, the pack unzipped
        // into its own folder, and the zip deleted.
        assertTrue(AppStart.waitFor(() -> rows(store).size() == 2 && new File(sticker, "animals").isDirectory() && !zip.exists()));
        // The remaining rows are renumbered from 1, so a row's number follows its position, not
        // the pack.
        assertEquals(Arrays.asList("1.Festival 5 Sticker", "2.Smiley 3 Sticker"), rows(store));
        String[] stickers = new File(sticker, "animals").list();
        Arrays.sort(stickers);
        assertArrayEquals(new String[] {"1.png", "2.png", "3.png", "4.png"}, stickers);
        assertEquals(136, new File(sticker, "animals/1.png").length());
        assertTrue(new File(packs, "category/animals.png").length() > 0);
    }

    @Test
    public void aRetryAfterAFailedDownloadReplacesItsLeftoverFiles() throws Exception {
        server = StickerServer.start(new File("stubs/sticker-data"));
        StickerDownloadActivity store = Robolectric.buildActivity(StickerDownloadActivity.class).setup().get();
        assertTrue(AppStart.waitFor(() -> !rows(store).isEmpty()));
        File zip = new File(packs, "sticker/animals.zip");
        File icon = new File(packs, "category/animals.png");
        // A short archive and a three-byte icon stand for files left by a download that stopped
        // partway; the retry must overwrite both.
        Files.write(zip.toPath(), new byte[] {'P', 'K', 3, 4});
        Files.write(icon.toPath(), new byte[] {1, 2, 3});

        store.gvGif.getChildAt(0).findViewById(R.id.download).performClick();

        assertTrue(AppStart.waitFor(() -> rows(store).size() == 2 && !zip.exists()));
        assertEquals(136, new File(packs, "sticker/animals/1.png").length());
        // The icon must now have the served file's length, not the three bytes written above.
        assertEquals(new File("stubs/sticker-data/com.drabeto.fontforu.santalikeyboard/packs/animals.png").length(), icon.length());
    }

    @Test
    public void withTheServerDownTheStoreSaysConnectionError() throws Exception {
        // Port 0 binds a free port; closing the socket at the end of the try leaves nothing
        // listening there, so HTTP requests sent through this proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        StickerDownloadActivity store = Robolectric.buildActivity(StickerDownloadActivity.class).setup().get();

        // On failure the list is hidden and tvLoading shows the error text instead.
        assertTrue(AppStart.waitFor(() -> store.gvGif.getVisibility() == View.GONE));
        assertEquals("Connection error...", store.tvLoading.getText().toString());
        assertEquals(View.VISIBLE, store.tvLoading.getVisibility());
    }

    /** The rows the list shows: "name count". */
    static List<String> rows(StickerDownloadActivity store) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < store.gvGif.getChildCount(); i++) {
            View row = store.gvGif.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.categoryName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.totalSticker)).getText());
        }
        return rows;
    }
}
