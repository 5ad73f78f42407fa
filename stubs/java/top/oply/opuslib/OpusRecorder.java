/*
 * Stand-in for opuslib (top.oply.opuslib, a JNI wrapper of libopus), which is not served. A small
 * replacement in Java: createAndWriteOpusFile() writes 16-bit little-endian mono PCM (16000 Hz) as
 * an Ogg Opus file (OpusHead and OpusTags pages, then audio pages with granule positions and page
 * CRCs), handing the Opus encoding itself on to the served Concentus encoder
 * (io.github.jaredmdobson.concentus). Its native half, the empty "opustool" library that ReLinker
 * loads, is stubs/native/opustool.c.
 */
package top.oply.opuslib;

import android.util.Log;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusSignal;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OpusRecorder {

    private static final String TAG = "OpusRecorder";

    /** The rate of the PCM handed in; the callers record at 16 kHz. */
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    /** 20 ms frames. */
    private static final int FRAME_SIZE = SAMPLE_RATE / 50;
    private static final int BITRATE = 24000;
    /** Ogg Opus granule positions always count 48 kHz samples. */
    private static final int GRANULE_RATE = 48000;
    private static final int MAX_PACKET = 1275;
    /** At most this many packets go on one audio page (one second of audio). */
    private static final int PACKETS_PER_PAGE = 50;

    private static OpusRecorder instance;

    private final Random random = new Random();

    private OpusRecorder() {
    }

    public static synchronized OpusRecorder getInstance() {
        if (instance == null) {
            instance = new OpusRecorder();
        }
        return instance;
    }

    /**
     * Encodes length bytes of 16-bit little-endian mono PCM from pcm16 (from its position) and
     * writes them whole as an Ogg Opus file at path. Returns false if that failed.
     */
    public synchronized boolean createAndWriteOpusFile(String path, ByteBuffer pcm16, int length) {
        try {
            ByteBuffer in = pcm16.duplicate();
            in.order(ByteOrder.LITTLE_ENDIAN);
            int bytes = Math.max(0, Math.min(length, in.remaining()));
            short[] samples = new short[bytes / 2];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = in.getShort();
            }
            byte[] ogg = encode(samples);
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(ogg);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Could not write Opus file " + path + ": " + e);
            return false;
        }
    }

    /** Ends the current recording. Each file is written whole, so nothing is left to flush. */
    public void stopRecording() {
    }

    private byte[] encode(short[] samples) throws Exception {
        OpusEncoder encoder = new OpusEncoder(SAMPLE_RATE, CHANNELS,
                OpusApplication.OPUS_APPLICATION_VOIP);
        encoder.setBitrate(BITRATE);
        encoder.setSignalType(OpusSignal.OPUS_SIGNAL_VOICE);

        int scale = GRANULE_RATE / SAMPLE_RATE;
        int lookahead = encoder.getLookahead();
        int preSkip = lookahead * scale;

        OggWriter ogg = new OggWriter(random.nextInt());
        ogg.writePage(opusHead(preSkip), 0, OggWriter.BOS);
        ogg.writePage(opusTags(), 0, 0);

        // Enough frames that the encoder's lookahead delay is covered too; the tail is zeros.
        int frames = (samples.length + lookahead + FRAME_SIZE - 1) / FRAME_SIZE;
        if (frames == 0) {
            frames = 1;
        }
        long finalGranule = preSkip + (long) samples.length * scale;
        short[] frame = new short[FRAME_SIZE];
        byte[] packet = new byte[MAX_PACKET];
        List<byte[]> pagePackets = new ArrayList<byte[]>();
        int pageSegments = 0;
        long granule = 0;
        for (int f = 0; f < frames; f++) {
            int start = f * FRAME_SIZE;
            int n = Math.max(0, Math.min(FRAME_SIZE, samples.length - start));
            if (n > 0) {
                System.arraycopy(samples, start, frame, 0, n);
            }
            for (int i = n; i < FRAME_SIZE; i++) {
                frame[i] = 0;
            }
            int size = encoder.encode(frame, 0, FRAME_SIZE, packet, 0, MAX_PACKET);
            byte[] p = new byte[size];
            System.arraycopy(packet, 0, p, 0, size);

            int segments = size / 255 + 1;
            if (!pagePackets.isEmpty()
                    && (pageSegments + segments > 255 || pagePackets.size() >= PACKETS_PER_PAGE)) {
                ogg.writePage(pagePackets, granule, 0);
                pagePackets.clear();
                pageSegments = 0;
            }
            pagePackets.add(p);
            pageSegments += segments;
            granule += (long) FRAME_SIZE * scale;
        }
        // The last page's granule position trims the zero padding of the final frame.
        ogg.writePage(pagePackets, Math.min(granule, finalGranule), OggWriter.EOS);
        return ogg.toByteArray();
    }

    private static byte[] opusHead(int preSkip) {
        ByteBuffer b = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[] {'O', 'p', 'u', 's', 'H', 'e', 'a', 'd'});
        b.put((byte) 1);                 // version
        b.put((byte) CHANNELS);
        b.putShort((short) preSkip);
        b.putInt(SAMPLE_RATE);           // original input rate
        b.putShort((short) 0);           // output gain
        b.put((byte) 0);                 // channel mapping family
        return b.array();
    }

    private static byte[] opusTags() {
        byte[] vendor;
        try {
            vendor = "Concentus".getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer b = ByteBuffer.allocate(8 + 4 + vendor.length + 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[] {'O', 'p', 'u', 's', 'T', 'a', 'g', 's'});
        b.putInt(vendor.length);
        b.put(vendor);
        b.putInt(0);                     // no user comments
        return b.array();
    }

    /** Builds the pages of one logical Ogg bitstream. */
    private static final class OggWriter {
        static final int BOS = 0x02;
        static final int EOS = 0x04;

        private static final int[] CRC_TABLE = new int[256];

        static {
            for (int i = 0; i < 256; i++) {
                int r = i << 24;
                for (int j = 0; j < 8; j++) {
                    r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
                }
                CRC_TABLE[i] = r;
            }
        }

        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final int serial;
        private int sequence;

        OggWriter(int serial) {
            this.serial = serial;
        }

        void writePage(byte[] packet, long granule, int flags) {
            List<byte[]> packets = new ArrayList<byte[]>();
            packets.add(packet);
            writePage(packets, granule, flags);
        }

        /** One page holding the given whole packets (at most 255 lacing values in all). */
        void writePage(List<byte[]> packets, long granule, int flags) {
            ByteArrayOutputStream lacing = new ByteArrayOutputStream();
            int bodySize = 0;
            for (byte[] p : packets) {
                int left = p.length;
                while (left >= 255) {
                    lacing.write(255);
                    left -= 255;
                }
                lacing.write(left);
                bodySize += p.length;
            }
            byte[] segments = lacing.toByteArray();
            byte[] page = new byte[27 + segments.length + bodySize];
            ByteBuffer b = ByteBuffer.wrap(page).order(ByteOrder.LITTLE_ENDIAN);
            b.put(new byte[] {'O', 'g', 'g', 'S'});
            b.put((byte) 0);             // stream structure version
            b.put((byte) flags);
            b.putLong(granule);
            b.putInt(serial);
            b.putInt(sequence++);
            b.putInt(0);                 // CRC, filled in below
            b.put((byte) segments.length);
            b.put(segments);
            for (byte[] p : packets) {
                b.put(p);
            }
            int crc = 0;
            for (byte x : page) {
                crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) ^ x) & 0xff];
            }
            ByteBuffer.wrap(page, 22, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(crc);
            out.write(page, 0, page.length);
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
