package com.drabeto.fontforu.santali.adapter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StickerServer;

/** The rule the store rests on: URLsearch answers a failure with an empty array, never null. */
@RunWith(RobolectricTestRunner.class)
public class URLsearchTest {

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void aSoapFaultGivesAnEmptyArray() throws Exception {
        StickerServer server = StickerServer.start(new File("stubs/sticker-data"));
        try {
            // The service refuses a package name that is not one path segment with a SOAP Fault.
            assertEquals(0, new URLsearch().get_category_list_by_packagename("no/such package").length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDeadServerGivesAnEmptyArray() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        assertEquals(0, new URLsearch().get_no_of_stickers_by_category("animals").length);
    }
}
