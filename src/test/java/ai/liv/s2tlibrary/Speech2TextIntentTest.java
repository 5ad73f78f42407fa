/*
 * Drives Speech2TextIntent as a caller app would. Each test starts a fresh speech server, points
 * the library's base URL at it, and has the caller request the activity for a result.
 * S2TDevice.launch then starts the activity and answers the microphone permission. The tests cover
 * first-run registration with a transcription round trip, AAC uploads, a refused permission, and a
 * server error returned as text.
 */
package ai.liv.s2tlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.SpeechServer;

/** A caller launches Speech2TextIntent for a result. */
@RunWith(RobolectricTestRunner.class)
public class Speech2TextIntentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private SpeechServer server;
    private S2TDevice.Caller caller;

    @Before
    public void setUp() throws Exception {
        S2TDevice.setUp();
        server = SpeechServer.start();
        S2TUtils.saveToSharedPref(app, "s2t_pref_base_url", server.baseUrl());
        caller = S2TDevice.caller();
        // This queued launch is what S2TDevice.launch starts unless a test replaces it.
        caller.startActivityForResult(new Intent(caller, Speech2TextIntent.class), 1);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so no server outlives its test.
        server.stop();
    }

    @Test
    public void aFirstRunRegistersRecordsAndReturnsTheServersTranscription() throws Exception {
        ActivityController<Speech2TextIntent> s2t = S2TDevice.launch(caller, true);
        // On a first run the launch registers exactly one user, and the ID 1 is stored.
        assertEquals(1, server.users());
        assertEquals(1, S2TUtils.getUserID(app));

        // Ten periods of tone, then the button stops recording.
        S2TDevice.hear(10);
        s2t.get().findViewById(R.id.s2t_recordbutton).performClick();
        S2TDevice.returnResult(caller, s2t);

        List<Map<String, String>> uploads = server.recordings();
        assertEquals(1, uploads.size());
        Map<String, String> upload = uploads.get(0);
        // A single upload carries the stored user ID, the default language EN, and is marked last.
        assertEquals("1", upload.get("user"));
        assertEquals("EN", upload.get("language"));
        assertEquals("true", upload.get("is_last"));
        // 11 reads of 125 ms of audio as Ogg Opus: the server checked the format.
        assertEquals(Activity.RESULT_OK, caller.resultCode);
        // The result list holds the server's reply for the one chunk, built from the uploaded size
        // and language.
        assertArrayEquals(new String[] {"chunk 1: " + upload.get("file_bytes") + " bytes of EN audio"},
                caller.result.getStringArrayExtra("resultList"));
    }

    @Test
    public void anAacLaunchUploadsAac() throws Exception {
        // Discards the launch queued in setUp, so launch picks up the AAC one.
        shadowOf(caller).getNextStartedActivityForResult(); // replaced by the launch below
        caller.startActivityForResult(new Intent(caller, Speech2TextIntent.class)
                .putExtra(Speech2TextIntent.AUDIO_FORMAT, Speech2TextIntent.FORMAT_AAC), 1);
        ActivityController<Speech2TextIntent> s2t = S2TDevice.launch(caller, true);
        S2TDevice.hear(4);
        s2t.get().findViewById(R.id.s2t_recordbutton).performClick();
        S2TDevice.returnResult(caller, s2t);

        assertEquals(Activity.RESULT_OK, caller.resultCode);
        // AAC audio is uploaded under an .m4a name.
        assertTrue(server.recordings().get(0).get("file_name").endsWith(".m4a"));
    }

    @Test
    public void aRefusedRecordAudioShowsTheErrorText() throws Exception {
        ActivityController<Speech2TextIntent> s2t = S2TDevice.launch(caller, false);

        assertEquals("Please Check Your internet connection, App's Permissions or restart the app",
                S2TDevice.status(s2t.get()));
        // With the permission refused, no registration reaches the server and the activity stays
        // open.
        assertEquals(0, server.users());
        assertFalse(s2t.get().isFinishing());
    }

    @Test
    public void aServerErrorReturnsServerNotResponding() throws Exception {
        ActivityController<Speech2TextIntent> s2t = S2TDevice.launch(caller, true);
        // Set after the launch, so registration succeeds first and only the upload gets the 500.
        server.failWith(500);

        S2TDevice.hear(4);
        s2t.get().findViewById(R.id.s2t_recordbutton).performClick();
        S2TDevice.returnResult(caller, s2t);

        // A server error still returns RESULT_OK, with the message as the only entry in the list.
        assertEquals(Activity.RESULT_OK, caller.resultCode);
        assertArrayEquals(new String[] {"Server not responding. Please try again after some time"},
                caller.result.getStringArrayExtra("resultList"));
    }
}
