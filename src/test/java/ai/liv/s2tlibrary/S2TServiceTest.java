/*
 * Binds to S2TService as a client would and sets an update listener as soon as the binder arrives.
 * After init reports success, the test records twice with different language and intent settings.
 * The stub server must receive two uploads, each carrying exactly the settings made before its
 * recording. The listener must see init, then a stop followed by the transcription for each
 * recording. Callbacks and the test thread share the events list.
 */
package ai.liv.s2tlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.drabeto.fontforu.santalikeyboard.AppStart;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.SpeechServer;

/** S2TService's bound calls, from a client bound to it. */
@RunWith(RobolectricTestRunner.class)
public class S2TServiceTest {

    /**
     * Copy-on-write because callbacks may arrive on threads other than the test's.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private S2TService service;

    @Test
    public void whatTheSettingCallsSaveIsWhatTheNextUploadCarries() throws Exception {
        S2TDevice.setUp();
        SpeechServer server = SpeechServer.start();
        Context app = RuntimeEnvironment.getApplication();
        S2TUtils.saveToSharedPref(app, "s2t_pref_base_url", server.baseUrl());
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast holds only for a binder from this process.
                service = ((S2TService.MyLocalBinder) binder).getService();
                service.setServiceUpdateListener(new S2TService.S2TServiceUpdateListener() {
                    @Override
                    public void init(boolean success) {
                        events.add("init " + success);
                    }

                    @Override
                    public void onResponseTextReceived(String[] result, JSONObject intent, double[] meanProb) {
                        // Multiple results would appear as one event joined by "|"; each upload
                        // here yields one.
                        events.add(String.join("|", result));
                    }

                    @Override
                    public void onRecStopped() {
                        events.add("stopped");
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            // bind holds the control queue while no user ID is stored, so registration cannot
            // finish before the listener above is set. bindService returns true when the service
            // resolves.
            S2TDevice.bind(() -> assertTrue(app.bindService(new Intent(app, S2TService.class), connection, Context.BIND_AUTO_CREATE)));
            assertTrue(AppStart.waitFor(() -> events.contains("init true")));

            record("GU", true);
            record("MR", false);

            List<Map<String, String>> uploads = server.recordings();
            assertEquals(2, uploads.size());
            assertEquals("GU", uploads.get(0).get("language"));
            // enableIntent(true) is sent as "True", capitalized.
            assertEquals("True", uploads.get(0).get("intent"));
            assertEquals("MR", uploads.get(1).get("language"));
            assertEquals("False", uploads.get(1).get("intent"));
            // The Opus format names the uploaded file .opus.
            assertTrue(uploads.get(1).get("file_name").endsWith(".opus"));
            // Exact order: init first, then for each recording its stop before its text.
            assertEquals(List.of("init true",
                    "stopped", "chunk 1: " + uploads.get(0).get("file_bytes") + " bytes of GU audio",
                    "stopped", "chunk 1: " + uploads.get(1).get("file_bytes") + " bytes of MR audio"), events);
        } finally {
            app.unbindService(connection);
            server.stop();
        }
    }

    private void record(String language, boolean intent) throws Exception {
        // Counting from here makes the wait cover only this recording's two events: stop and
        // result.
        int before = events.size();
        assertTrue(service.setLanguage(language));
        assertTrue(service.setAudioFormat(Speech2TextIntent.FORMAT_OPUS));
        assertTrue(service.enableIntent(intent));
        service.startRec();
        // Six 125 ms periods, all within the simulated tone.
        S2TDevice.hear(6);
        service.stopRec();
        // Waiting for the result keeps the next call's settings from changing while this upload is
        // pending.
        assertTrue(AppStart.waitFor(() -> events.size() == before + 2));
    }
}
