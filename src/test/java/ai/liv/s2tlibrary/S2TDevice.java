package ai.liv.s2tlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.drabeto.fontforu.santalikeyboard.AppStart;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's part for the speech library under Robolectric: a microphone that hears a 440 Hz
 * tone for its first second, then silence (tests tap stop before S2TVAD would end the recording);
 * services bound as the system binds them (Robolectric's robolectric.bindRealServices, with the
 * binder delivered before the network answers, as on a device); the recorder's position
 * notifications; and the system's handling of a caller's request for a result.
 * The AAC encoder that S2TAudioRecorder.start() creates is Robolectric's MediaCodec as it is.
 */
final class S2TDevice {

    private static final long TONE_MS = 1000;
    private static volatile AudioRecord mic;

    /** A caller as an app writes one: it keeps what the library returns. */
    public static class Caller extends Activity {
        int resultCode = -2;
        Intent result;

        @Override
        protected void onActivityResult(int requestCode, int code, Intent data) {
            resultCode = code;
            result = data;
        }
    }

    static void setUp() {
        System.setProperty("robolectric.bindRealServices", "true");
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new WeakHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> {
            mic = record; // Robolectric asks on every read
            return sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
                long sample; // 16 kHz, 16-bit little-endian mono

                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                        short s = sample < TONE_MS * 16 ? (short) (8000 * Math.sin(sample * 2 * Math.PI * 440 / 16000)) : 0;
                        data[i] = (byte) s;
                        data[i + 1] = (byte) (s >> 8);
                    }
                    return size;
                }
            });
        });
    }

    static Caller caller() {
        return Robolectric.buildActivity(Caller.class).setup().get();
    }

    /**
     * Starts the activity the caller asked for and answers its RECORD_AUDIO request; allowed, it
     * returns once the activity is listening.
     */
    static ActivityController<Speech2TextIntent> launch(Caller caller, boolean allow) throws Exception {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<Speech2TextIntent> s2t = Robolectric.buildActivity(Speech2TextIntent.class, started).setup();
        bind(() -> AppStart.answer(s2t.get(), shadowOf(s2t.get()).getLastRequestedPermission(), allow));
        if (allow && !AppStart.waitFor(() -> "Listening...".equals(status(s2t.get())))) {
            throw new AssertionError("not listening: " + status(s2t.get()));
        }
        return s2t;
    }

    /**
     * Runs what binds S2TService and delivers the binder. Robolectric posts onServiceConnected
     * after onBind, so a fast local server could answer the registration onBind starts first;
     * without a stored user ID, the control queue waits until the client has its binder.
     */
    static void bind(Runnable binding) {
        RequestQueue control = S2TVolley.getInstance(RuntimeEnvironment.getApplication()).getControlRequestQueue();
        boolean registers = S2TUtils.getUserID(RuntimeEnvironment.getApplication()) == -1;
        if (registers) {
            control.stop();
        }
        binding.run();
        shadowOf(Looper.getMainLooper()).idle();
        if (registers) {
            control.start();
        }
    }

    static String status(Activity s2t) {
        return String.valueOf(((TextView) s2t.findViewById(R.id.s2t_statustext)).getText());
    }

    /**
     * Audio for this many periods: each notification posted as the platform posts it, handled on
     * the main looper, and the background work it starts let finish (a period is 125 ms).
     */
    static void hear(int periods) throws InterruptedException {
        int newPos = ReflectionHelpers.getStaticField(AudioRecord.class, "NATIVE_EVENT_NEW_POS");
        for (int i = 0; i < periods; i++) {
            ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(mic)), ClassParameter.from(int.class, newPos),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(Object.class, null));
            shadowOf(Looper.getMainLooper()).idle();
            settle();
        }
    }

    /** Waits until the AsyncTasks started so far have run. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** Once the activity finishes: it stops as the system stops it, and its result reaches the caller. */
    static void returnResult(Caller caller, ActivityController<Speech2TextIntent> s2t) throws Exception {
        if (!AppStart.waitFor(s2t.get()::isFinishing)) {
            throw new AssertionError("Speech2TextIntent did not finish");
        }
        s2t.pause().stop().destroy();
        shadowOf(caller).receiveResult(s2t.getIntent(), shadowOf(s2t.get()).getResultCode(),
                shadowOf(s2t.get()).getResultIntent());
    }
}
