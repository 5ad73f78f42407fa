package ai.liv.s2tlibrary;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes 16-bit mono PCM to AAC LC with MediaCodec and writes the frames to a file, each with
 * a 7-byte ADTS header, so the file plays and decodes without any other container.
 */
public class S2TAacConverter {

    private static final long TIMEOUT_US = S2TAudioRecorder.CODEC_TIMEOUT_IN_MS * 1000L;

    // Short wait when only collecting what the encoder already has ready.
    private static final long DRAIN_TIMEOUT_US = 10000L;

    // ADTS sampling frequency index is the position of the rate in this table.
    private static final int[] ADTS_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000,
            24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * Encodes one chunk with an encoder of its own, set up as S2TAudioRecorder.start() sets up
     * the continuous one, and ends the stream so every sample reaches the file.
     */
    public static void convert_PCM_file_to_AAC(int sampleRate, byte[] data, String outPath, Context context) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(S2TAudioRecorder.COMPRESSED_AUDIO_FILE_MIME_TYPE, sampleRate, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, S2TAudioRecorder.COMPRESSED_AUDIO_FILE_BIT_RATE);

        MediaCodec codec = MediaCodec.createEncoderByType(S2TAudioRecorder.COMPRESSED_AUDIO_FILE_MIME_TYPE);
        OutputStream os = new FileOutputStream(outPath);
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            encode(codec, codec.getInputBuffers(), codec.getOutputBuffers(), new MediaCodec.BufferInfo(),
                    sampleRate, data, os, true);
            codec.stop();
        } finally {
            os.close();
            codec.release();
        }
    }

    /**
     * Feeds one chunk to the caller's started encoder and writes what it gives back. The stream
     * is not ended, so the encoder stays usable for the next chunk; the few samples it still
     * holds come out with that chunk.
     */
    public static void convert_PCM_file_to_AAC_Continuous(int sampleRate, byte[] data, String outPath, Context context,
                                                          MediaCodec codec, ByteBuffer[] codecInputBuffers,
                                                          ByteBuffer[] codecOutputBuffers,
                                                          MediaCodec.BufferInfo outBuffInfo) throws IOException {
        if (codec == null) {
            Log.e("S2TLOG", "AAC encoder is not running");
            return;
        }
        OutputStream os = new FileOutputStream(outPath);
        try {
            encode(codec, codecInputBuffers, codecOutputBuffers, outBuffInfo, sampleRate, data, os, false);
        } finally {
            os.close();
        }
    }

    private static void encode(MediaCodec codec, ByteBuffer[] inputBuffers, ByteBuffer[] outputBuffers,
                               MediaCodec.BufferInfo info, int sampleRate, byte[] data, OutputStream os,
                               boolean endOfStream) throws IOException {
        int offset = 0;
        boolean inputDone = false;
        // Presentation times follow the samples fed; the continuous encoder gets a clock-based
        // start so its times keep increasing from chunk to chunk.
        long baseUs = endOfStream ? 0 : System.nanoTime() / 1000;

        while (!inputDone) {
            int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex < 0) {
                Log.e("S2TLOG", "AAC encoder has no free input buffer");
                break;
            }
            ByteBuffer in = inputBuffers[inIndex];
            in.clear();
            int size = Math.min(in.remaining(), data.length - offset);
            in.put(data, offset, size);
            long ptsUs = baseUs + (offset / 2) * 1000000L / sampleRate;
            offset += size;

            if (offset >= data.length) {
                inputDone = true;
                codec.queueInputBuffer(inIndex, 0, size, ptsUs, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            } else {
                codec.queueInputBuffer(inIndex, 0, size, ptsUs, 0);
            }
            outputBuffers = drain(codec, outputBuffers, info, sampleRate, os, false);
        }

        drain(codec, outputBuffers, info, sampleRate, os, endOfStream && inputDone);
    }

    /**
     * Writes every frame the encoder has ready. With untilEndOfStream it waits for the
     * end-of-stream frame, otherwise it stops as soon as nothing is ready. Returns the output
     * buffers in use, which the encoder may have replaced.
     */
    private static ByteBuffer[] drain(MediaCodec codec, ByteBuffer[] outputBuffers, MediaCodec.BufferInfo info,
                                      int sampleRate, OutputStream os, boolean untilEndOfStream) throws IOException {
        while (true) {
            int outIndex = codec.dequeueOutputBuffer(info, untilEndOfStream ? TIMEOUT_US : DRAIN_TIMEOUT_US);
            if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (untilEndOfStream) {
                    Log.e("S2TLOG", "AAC encoder did not finish in time");
                }
                return outputBuffers;
            } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            } else if (outIndex >= 0) {
                ByteBuffer out = outputBuffers[outIndex];
                // The codec-specific data is described by the ADTS header instead.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    byte[] frame = new byte[info.size + 7];
                    writeAdtsHeader(frame, frame.length, sampleRate);
                    out.position(info.offset);
                    out.limit(info.offset + info.size);
                    out.get(frame, 7, info.size);
                    os.write(frame);
                }
                out.clear();
                codec.releaseOutputBuffer(outIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return outputBuffers;
                }
            }
            // INFO_OUTPUT_FORMAT_CHANGED needs nothing: the ADTS header carries the format.
        }
    }

    /**
     * ADTS header for one AAC LC mono frame of packetLength bytes, header included.
     */
    private static void writeAdtsHeader(byte[] packet, int packetLength, int sampleRate) {
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;  // 2; ADTS stores profile - 1
        int freqIndex = 8;  // 16000 Hz when the rate is not in the table
        for (int i = 0; i < ADTS_SAMPLE_RATES.length; i++) {
            if (ADTS_SAMPLE_RATES[i] == sampleRate) {
                freqIndex = i;
                break;
            }
        }
        int channels = 1;

        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;  // MPEG-4, layer 0, no CRC
        packet[2] = (byte) (((profile - 1) << 6) + (freqIndex << 2) + (channels >> 2));
        packet[3] = (byte) (((channels & 3) << 6) + (packetLength >> 11));
        packet[4] = (byte) ((packetLength & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLength & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
