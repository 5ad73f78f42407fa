package ai.liv.s2tlibrary;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Energy-based voice activity detection. Each call looks at one read of 16-bit little-endian
 * mono PCM (about 100 ms) and calls it speech when its level is above a fixed threshold.
 * non_speech_detected becomes true once speech has been heard and has then been followed by
 * SILENCE_TO_STOP_MS of silence. Silence alone never sets it.
 */
public class S2TVAD {

    // Level of a read, in dB relative to full scale, above which it counts as speech. Room noise
    // is usually well below -50 dBFS; speech near the microphone is around -30 dBFS or louder.
    private static final double SPEECH_THRESHOLD_DB = -40.0;

    // Speech heard in total before the detector is armed, so a single click does not count.
    private static final int MIN_SPEECH_MS = 200;

    // Unbroken silence after speech that ends the utterance.
    private static final int SILENCE_TO_STOP_MS = 1200;

    private final int sampleRate;

    private int speechMs;
    private int silenceMs;

    // Read by the recording thread without locking, hence volatile.
    public volatile boolean non_speech_detected = false;

    public S2TVAD(int sampleRate) {
        this.sampleRate = sampleRate;
        reset_vad_params();
    }

    /**
     * Classifies one read and updates non_speech_detected. The caller's buffer position and
     * order are left untouched.
     */
    public synchronized void calcAndStop(ByteBuffer pcm16) {
        if (pcm16 == null || non_speech_detected) {
            return;
        }

        ByteBuffer bb = pcm16.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int start = bb.position();
        int samples = bb.remaining() / 2;
        if (samples == 0) {
            return;
        }

        // Mean first, so a DC offset of the microphone does not count as energy.
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            sum += bb.getShort(start + 2 * i);
        }
        double mean = sum / samples;

        double energy = 0;
        for (int i = 0; i < samples; i++) {
            double s = bb.getShort(start + 2 * i) - mean;
            energy += s * s;
        }
        double rms = Math.sqrt(energy / samples);
        double db = 20.0 * Math.log10(Math.max(rms, 1e-9) / 32768.0);

        int frameMs = (int) Math.round(samples * 1000.0 / sampleRate);

        if (db > SPEECH_THRESHOLD_DB) {
            speechMs += frameMs;
            silenceMs = 0;
        } else if (speechMs >= MIN_SPEECH_MS) {
            silenceMs += frameMs;
            if (silenceMs >= SILENCE_TO_STOP_MS) {
                non_speech_detected = true;
            }
        }
    }

    /**
     * Clears all state, ready for the next recording.
     */
    public synchronized void reset_vad_params() {
        speechMs = 0;
        silenceMs = 0;
        non_speech_detected = false;
    }
}
