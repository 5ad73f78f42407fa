package ai.liv.s2tlibrary;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** The rule the recorder's stop rests on: S2TVAD on 100 ms reads of 16 kHz PCM. */
public class S2TVADTest {

    private final S2TVAD vad = new S2TVAD(16000);

    @Test
    public void theEndIsReportedAfterSpeechFollowedBySilenceNotDuringSpeech() {
        hear(0, 20, false);    // silence before any speech
        hear(8000, 30, false); // speech
        hear(0, 11, false);    // 1.1 s of silence after it
        hear(0, 1, true);      // 1.2 s
    }

    /** Feeds reads of a 440 Hz tone of that amplitude, checking the flag after each. */
    private void hear(int amplitude, int reads, boolean end) {
        for (int r = 0; r < reads; r++) {
            ByteBuffer read = ByteBuffer.allocate(3200).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 1600; i++) {
                read.putShort((short) (amplitude * Math.sin(i * 2 * Math.PI * 440 / 16000)));
            }
            read.flip();
            vad.calcAndStop(read);
            assertEquals(r == reads - 1 && end, vad.non_speech_detected);
        }
    }
}
