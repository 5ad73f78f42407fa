package ai.liv.s2tlibrary;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.SpeechServer;

/**
 * The library's example: a caller launches Speech2TextIntent for a result against the speech
 * server stand-in, the user allows the microphone, speaks and taps the button, and the caller
 * prints the "resultList" it gets back. Run with: mvn test -Dtest=S2TExample
 */
@RunWith(RobolectricTestRunner.class)
public class S2TExample {

    @Test
    public void run() throws Exception {
        S2TDevice.setUp();
        SpeechServer server = SpeechServer.start();
        try {
            S2TUtils.saveToSharedPref(RuntimeEnvironment.getApplication(), "s2t_pref_base_url", server.baseUrl());

            S2TDevice.Caller caller = S2TDevice.caller();
            caller.startActivityForResult(new Intent(caller, Speech2TextIntent.class)
                    .putExtra(Speech2TextIntent.LANGUAGE, Speech2TextIntent.LANGUAGE_HINDI)
                    .putExtra(Speech2TextIntent.AUDIO_FORMAT, Speech2TextIntent.FORMAT_OPUS)
                    .putExtra(Speech2TextIntent.INTENT, Speech2TextIntent.INTENT_DISABLE), 1);

            ActivityController<Speech2TextIntent> s2t = S2TDevice.launch(caller, true);
            S2TDevice.hear(8);
            s2t.get().findViewById(R.id.s2t_recordbutton).performClick();
            S2TDevice.returnResult(caller, s2t);

            System.out.println("resultCode: " + caller.resultCode);
            System.out.println("resultList: " + Arrays.toString(caller.result.getStringArrayExtra("resultList")));
        } finally {
            server.stop();
        }
    }
}
