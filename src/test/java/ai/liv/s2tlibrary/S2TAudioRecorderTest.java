/*
 * Checks split-mode recording while the session request is held back. The control queue is
 * stopped, so the session cannot be answered, and no chunk may be queued for upload during
 * recording. After the queue restarts, three recordings must reach the server, queued with indexes
 * 1, 2, 3, all under the one session's id, with only the last marked is_last. A listener on the
 * audio queue reads each queued body's recording_index to record that order.
 */
package ai.liv.s2tlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.drabeto.fontforu.santalikeyboard.AppStart;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.SpeechServer;

/** Split mode, under a session that answers only after the recording has ended. */
@RunWith(RobolectricTestRunner.class)
public class S2TAudioRecorderTest {

    /**
     * Matches the recording_index form part: its name line, a blank line, then the digits, which
     * are captured.
     */
    private static final Pattern INDEX = Pattern.compile("name=\"recording_index\"\r\n\r\n(\\d+)\r\n");

    @Test
    public void chunksFinishedBeforeTheSessionAnswersWaitThenGoInOrderWithItsId() throws Exception {
        S2TDevice.setUp();
        SpeechServer server = SpeechServer.start();
        Context app = RuntimeEnvironment.getApplication();
        S2TUtils.saveToSharedPref(app, "s2t_pref_base_url", server.baseUrl());
        S2TUtils.saveToSharedPref(app, "s2t_pref_app_user_ID", 5);
        S2TUtils.saveToSharedPref(app, "splitFlag", true);
        // The session request waits in the control queue until it is started again.
        RequestQueue control = S2TVolley.getInstance(app).getControlRequestQueue();
        RequestQueue audio = S2TVolley.getInstance(app).getAudioRequestQueue();
        // Copy-on-write because Volley may call the listener off the test thread while the test
        // reads the list.
        List<String> sent = new CopyOnWriteArrayList<>();
        RequestQueue.RequestEventListener sending = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                try {
                    // ISO-8859-1 maps each byte to one char, so binary audio in the body cannot
                    // upset decoding. A missing index records "?", and an unreadable body records
                    // the exception, so either shows up in the order assertion.
                    Matcher m = INDEX.matcher(new String(request.getBody(), StandardCharsets.ISO_8859_1));
                    sent.add(m.find() ? m.group(1) : "?");
                } catch (Exception e) {
                    sent.add(e.toString());
                }
            }
        };
        // The queue is stopped before recording, so the session request waits in it.
        control.stop();
        audio.addRequestEventListener(sending);
        try {
            S2TDevice.Caller caller = S2TDevice.caller();
            caller.startActivityForResult(new Intent(caller, Speech2TextIntent.class), 1);
            ActivityController<Speech2TextIntent> s2t = S2TDevice.launch(caller, true);
            S2TDevice.hear(9); // with the first read: two chunks of five reads
            s2t.get().findViewById(R.id.s2t_recordbutton).performClick();
            S2TDevice.settle();
            // No chunk may be queued while the session is unanswered.
            assertEquals(List.of(), sent);

            control.start();
            // True only once three uploads have arrived.
            assertTrue(AppStart.waitFor(() -> server.recordings().size() == 3));
            S2TDevice.returnResult(caller, s2t);

            assertEquals(List.of("1", "2", "3"), sent);
            // Every chunk must share a single session.
            assertEquals(1, server.sessions());
            for (Map<String, String> upload : server.recordings()) {
                assertEquals("session-5-1", upload.get("app_session_id"));
                // is_last must be "true" for index 3 and "false" otherwise; index "1" gives
                // equals("3") false, so the expected value is "false".
                assertEquals(String.valueOf(upload.get("recording_index").equals("3")), upload.get("is_last"));
            }
        } finally {
            audio.removeRequestEventListener(sending);
            // Restarted here as well, so a failed assertion does not leave the queue stopped.
            control.start();
            server.stop();
        }
    }
}
