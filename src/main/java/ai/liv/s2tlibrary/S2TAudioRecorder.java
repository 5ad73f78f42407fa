/*
 * Records microphone PCM in roughly 100 ms reads, cuts it into numbered chunks, encodes each chunk
 * as Opus or AAC, and uploads it for transcription. AudioRecord's periodic notifications drive
 * readDataFromBuffer, which appends each read to fileBuffer and passes it to the voice-activity
 * detector. When a chunk fills, or when the recording ends, a ReadBufferTask copies the chunk,
 * writes the encoded file and hands it to sendAudioTCP. In split mode every chunk needs a server
 * session id, so chunks are held in two parallel queues until the session POST returns. Callers
 * use getInstance, setFilePath and setOnRecordingStopListener, then prepare, start and stop;
 * results and failures reach the listener's onResponseFromServer.
 */
package ai.liv.s2tlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.getkeepsafe.relinker.ReLinker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.oply.opuslib.OpusRecorder;

/**
 * The state moves from INITIALIZING (constructed) to READY (prepare), then RECORDING (start) and
 * STOPPED (stop); any failure sets ERROR, and start only proceeds from READY.
 */
public class S2TAudioRecorder {

    private static final String TAG = "ai.liv.s2tlibrary.S2TAudioRecorder";
    private Context mContext;

    public static final int BUFFER_SIZE = 88200;
    public static final int CODEC_TIMEOUT_IN_MS = 5000;
    public static final String COMPRESSED_AUDIO_FILE_MIME_TYPE = "audio/mp4a-latm";
    public static final int COMPRESSED_AUDIO_FILE_BIT_RATE = 24000;
    private OpusRecorder opusRecorder;

    /**
     * Stays 0 until the final chunk is cut. Chunk indices start at 1, so in sendAudioTCP only the
     * final chunk can equal it and be sent with is_last true.
     */
    private int highest_rec_idx =0;
    JsonObjectRequest jsObjRequest;
    private static String currentAppRecId;
    /**
     * Static, so every instance shares it. An empty value means no session has been returned yet,
     * and in split mode chunks are parked rather than sent.
     */
    private static String app_session_id = "";
    /**
     * While true, the next initialize_audio_recorder_state_variables posts a new session. Posting
     * sets it false; stop and a delivered transcription set it true again.
     */
    private boolean app_session_lock = true;
    private S2TVAD vad = null;

    /**
     * Holds one read of one frame period, for example 3200 bytes at 16 kHz mono 16-bit.
     */
    private byte[] buffer;
    /**
     * Collects the reads of the current chunk until ReadBufferTask copies and clears it.
     */
    private ByteBuffer fileBuffer;


    private boolean splitFlag;
    private boolean continuousFlag;
    private boolean intentFlag;
    private boolean one_run;
    private String lang;
    private String format;

    private Date recording_start_time;
    private Date recording_end_time;

    private String dirPath = null;
    private HashMap<String, String> recordingPathMap = new HashMap<>();

    public enum State {INITIALIZING, READY, RECORDING, ERROR, STOPPED}

    private short nChannels;
    private int sRate;
    private short bSamples;
    private int bufferSize;
    private int aSource;
    private int aFormat;
    /**
     * Counts the reads since the last chunk was cut.
     */
    private int readDataCount;
    private int framePeriod;
    private int timer_interval;
    /**
     * Length of one chunk in milliseconds: 500 in split mode, otherwise the whole timer interval.
     */
    private int break_timer_interval;
    /**
     * Index of the last chunk cut; the first chunk is 1.
     */
    private int rec_idx;


    private AudioRecord audioRecorder;

    private MediaCodec codec;
    ByteBuffer[] codecInputBuffers;
    ByteBuffer[] codecOutputBuffers;
    MediaCodec.BufferInfo outBuffInfo;
    private MediaFormat outputFormat;

    /**
     * Set by stop() or by the detector. The next readDataFromBuffer then cuts the final chunk.
     */
    private Boolean should_stop;
    private State state;
    private final static int LISTENER_TIMER_INTERVAL = 100; // milliseconds

    /**
     * Tried in order by getInstance, so 8000 Hz is used only when 16000 Hz fails to initialize.
     */
    private static final int[] sampleRates = {16000, 8000};
    /**
     * Created on the thread that constructs the recorder and bound to that thread's Looper; it
     * runs the response timeouts.
     */
    Handler handler = new Handler();

    private onStopRecordingListener sListener;

    private String profile_vals = "";
    private boolean isProfilingEnabled = false;

    private static final String PROFILING_VERSION = "V2_splitRec";
    private static long profile_st_time;

    /**
     * Reads the split, continuous and intent flags from shared preferences and sizes the buffers
     * from the audio format. Any exception, including a failed AudioRecord initialization, is
     * logged and leaves the state at ERROR instead of propagating.
     */
    public S2TAudioRecorder(Context context, int audioSource, int sampleRate, int channelConfig, int audioFormat) {
        mContext = context;
        splitFlag = S2TUtils.getFromSharedPref(mContext, "splitFlag",false);
        continuousFlag = S2TUtils.getFromSharedPref(mContext,"continuousFlag", true);
        intentFlag = S2TUtils.getFromSharedPref(mContext, "s2t_pref_intent", false);

        try {
            if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
                bSamples = 16;
            } else {
                bSamples = 8;
            }

            if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
                nChannels = 1;
            } else {
                nChannels = 2;
            }

            aSource = audioSource;
            sRate   = sampleRate;
            aFormat = audioFormat;

            // At 16000 Hz this is 1600 frames per 100 ms. The buffer then holds two periods: 1600
            // * 2 * 16 * 1 / 8 = 6400 bytes.
            framePeriod = (sampleRate * LISTENER_TIMER_INTERVAL / 1000);   //defines callback period after number of audio frames calc for timer 100 millisec
            bufferSize = framePeriod * 2 * bSamples * nChannels / 8;  //defines buffer length for 2 timer call backs

            timer_interval = S2TUtils.getFromSharedPref(mContext, "s2t_pref_timer_interval",12);


            // Example with the default of 12 s: outside split mode a chunk is 12000 ms, so 120
            // reads; in split mode a chunk is 500 ms, so 5 reads.
            if(splitFlag)
                break_timer_interval = 500;
            else
                break_timer_interval = (timer_interval) * 1000;


            // Half of bufferSize is one read, so this holds (interval in ms / 100) + 1 reads. At
            // 16 kHz with 12 s that is 3200 * 121 = 387200 bytes, one read more than a 120-read
            // chunk.
            fileBuffer = ByteBuffer.allocate(((bufferSize / 2) * ((timer_interval *1000)/(LISTENER_TIMER_INTERVAL)+1)));

            lang = S2TUtils.getFromSharedPref(mContext, "s2t_pref_language", "EN");
            format = S2TUtils.getFromSharedPref(mContext, "s2t_pref_format", "opus");

            // Check if not lesser than minimum required buffer size
            if (bufferSize < AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)) {
                // The frame period is derived again from the larger buffer. For example, a minimum
                // of 8192 bytes gives 8192 / 4 = 2048 frames for 16-bit mono.
                bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
                        audioFormat);

                framePeriod = bufferSize / (2 * bSamples * nChannels / 8);

            }

            audioRecorder = new AudioRecord(audioSource, sampleRate,
                    channelConfig, audioFormat, bufferSize);

            opusRecorder = OpusRecorder.getInstance();

            // Thrown into the catch below, so a recorder that can't open the microphone ends up in
            // ERROR.
            if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new Exception("AudioRecord initialization failed");
            }

            // Because this runs here, a split-mode session may already be requested during
            // construction; start() then reuses it, since the lock is false.
            initialize_audio_recorder_state_variables();

            state = State.INITIALIZING;
            vad = new S2TVAD(sRate);


        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("S2TLOG", e.getMessage());
            } else {
                Log.e("S2TLOG", "Unknown error occured while initializing recording");
            }
            state = State.ERROR;
        }
    }

    /**
     * Loads the native opustool library before any recorder is built, then tries each sample rate
     * until one constructs into INITIALIZING. When every rate fails, the last recorder is returned
     * in ERROR, so callers must check getState().
     */
    public static S2TAudioRecorder getInstance(Context context) {
        int i = 0;

        ReLinker.log(new ReLinker.Logger() {
            @Override
            public void log(String message) {
                Log.d("S2TLOG", message);

            }
        }).loadLibrary(context,"opustool");
        Log.d("S2TLOG","loaded library ");

        S2TAudioRecorder rec;

        // The loop runs at least once and stops at the first rate that initializes or after the
        // last rate.
        do {
            rec = new S2TAudioRecorder(context, MediaRecorder.AudioSource.MIC, sampleRates[i],
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            i++;
        } while ((i < sampleRates.length) & !(rec.getState() == S2TAudioRecorder.State.INITIALIZING));

        return rec;
    }

    /**
     * Only the first argument is kept. It names both the subfolder under the app's Music directory
     * and the prefix of each chunk file.
     */
    public void setFilePath(String s2tPath, String audioPath) {
        dirPath = s2tPath;
    }

    /**
     * Resets the chunk counters and the per-read flag, and reattaches the position listener that
     * stop() removed. In split mode it may also request a new session.
     */
    private synchronized void initialize_audio_recorder_state_variables(){
        one_run = false;
        rec_idx = 0;
        highest_rec_idx = 0;
        readDataCount = 0;
        // The listener fires every framePeriod frames, so readDataFromBuffer runs about every 100
        // ms while recording.
        audioRecorder.setRecordPositionUpdateListener(updateListener);
        audioRecorder.setPositionNotificationPeriod(framePeriod);


        String session_url = S2TUtils.getFromSharedPref(mContext, "s2t_pref_base_url","https://dev.speech.example/transcription_api/") + "sessions/";

        // A session is requested only in split mode, only when the lock allows it, and only when a
        // user id exists (-1 means none).
        if(splitFlag && app_session_lock && S2TUtils.getUserID(mContext)!=-1){
            app_session_id = "";
            // Chunks still parked for an earlier session that never answered belong to no session.
            requestWaitingQueue.clear();
            // The session id is cleared first, so chunks cut before the reply are parked in these
            // queues.
            fileWaitingQueue.clear();
            // The request body is a JSON object whose only field is the user id.
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("user", S2TUtils.getUserID(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            jsObjRequest = new JsonObjectRequest(Request.Method.POST, session_url, jsObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // Under the recorder's lock, which a chunk holds from its file to its queueing,
                    // so none is added to the queues while they are sent and cleared.
                    synchronized (S2TAudioRecorder.this) {
                        try {
                            // The lock is taken before the id is published. A chunk reaching
                            // sendAudioTCP afterwards therefore sees the id and is sent directly,
                            // never parked after the queues were drained.
                            app_session_id = response.getString("app_session_id");

                            // Each parked request receives the session id and is sent with its
                            // file. The two lists are paired by position.
                            for (HashMap params: requestWaitingQueue) {
                                params.put("app_session_id",app_session_id);
                                Log.i("S2TLOG", "going" + params.get("recording_index"));
                                sendRequest(params.get("recording_index").toString(), params, fileWaitingQueue.get(requestWaitingQueue.indexOf(params)));
                            }
                            requestWaitingQueue.clear();
                            fileWaitingQueue.clear();


                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Without a session the parked chunks can't be sent, so the recording fails as
                    // a failed upload does.
                    if (handler != null && timeout != null)
                        handler.removeCallbacks(timeout);

                    // The listener gets one failure message with confidence 0, the same shape as a
                    // failed chunk upload.
                    String arr[] = {"Server not responding. Please try again after some time"};
                    double conf[] = {0};

                    sListener.onResponseFromServer(arr, null, conf);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Authenticates with the livtoken string resource in the form "Token <value>".
                    params.put("Authorization", "Token " + mContext.getApplicationContext().getResources().getString(R.string.livtoken));
                    return params;
                }
            };

            // Adding request to request queue
            S2TVolley.getInstance(mContext).addToControlRequestQueue(jsObjRequest);

            Log.i("sync","after");
            // Set right after queueing, so further starts reuse this session until stop() sets the
            // lock again.
            app_session_lock= false;

        }
        // Profiling timings start empty for each recording.
        profile_vals = "";
    }

    /**
     * Only the periodic notification is used; no marker is ever set.
     */
    private AudioRecord.OnRecordPositionUpdateListener updateListener = new AudioRecord.OnRecordPositionUpdateListener() {

        public void onPeriodicNotification(AudioRecord arg0) {
            readDataFromBuffer();
        }

        public void onMarkerReached(AudioRecord arg0) {

        }

    };
    /**
     * Rereads the language, format, intent and timer preferences, so changes made after
     * construction take effect here. Then it sizes the read buffer and the chunk buffer and moves
     * to READY.
     */
    public void prepare() {
        try {
            Log.i("state","state "+audioRecorder.getState()+" "+state);

            if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {

                // One frame period in bytes: 1600 * 16 / 8 * 1 = 3200 at 16 kHz mono. This matches
                // the half-bufferSize slots that fileBuffer was sized for.
                buffer = new byte[framePeriod * bSamples / 8 * nChannels];
                lang = S2TUtils.getFromSharedPref(mContext, "s2t_pref_language", "EN");
                format = S2TUtils.getFromSharedPref(mContext, "s2t_pref_format", "opus");
                intentFlag = S2TUtils.getFromSharedPref(mContext, "s2t_pref_intent", false);

                timer_interval = S2TUtils.getFromSharedPref(mContext, "s2t_pref_timer_interval",12);

                if(splitFlag)
                    break_timer_interval = 500;
                else
                    break_timer_interval = (timer_interval) * 1000;

                // Same sizing as in the constructor, using the timer interval just reread.
                fileBuffer = ByteBuffer.allocate(((bufferSize / 2) * ((timer_interval *1000)/(LISTENER_TIMER_INTERVAL)+1)));

                state = State.READY;
            } else if (audioRecorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                // After stop() releases the AudioRecord, getState reports uninitialized, so a
                // later prepare() comes here and rebuilds the recorder through reset().
                audioRecorder.release();
                this.reset();
                // Retried once: a rebuilt recorder that still can't initialize is an error.
                if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED)
                    this.prepare();
                else
                    state = State.ERROR;
            } else {
                // Covers any other state value, which is treated as an error.
                Log.e("S2TLOG","prepare() method called on uninitialized recorder");
                state = State.ERROR;
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("S2TLOG",e.getMessage());
            } else {
                Log.e("S2TLOG","Unknown error occured in prepare()");
            }
            state = State.ERROR;
        }
    }

    /**
     * Stops first if recording, so the final chunk is cut and uploaded before the AudioRecord is
     * freed.
     */
    public void release() {
        if (state == State.RECORDING) {
            this.stop();
        }
        if (audioRecorder != null) {
            audioRecorder.release();

        }
    }

    /**
     * Does nothing once in ERROR. Otherwise it frees the current AudioRecord and builds a new one
     * with the stored parameters.
     */
    public void reset() {
        try {
            if (state != State.ERROR) {
                this.release();
                // nChannels + 1 gives 2 for mono and 3 for stereo, the values of AudioFormat's
                // deprecated CHANNEL_CONFIGURATION_MONO and CHANNEL_CONFIGURATION_STEREO
                // constants.
                audioRecorder = new AudioRecord(aSource, sRate, nChannels+1, aFormat, bufferSize);
                state = State.INITIALIZING;
            }
        } catch (Exception e) {
            Log.e("S2TLOG",e.getMessage());
            state = State.ERROR;
        }
    }

    /**
     * Requires READY; any other state is set to ERROR. An IOException from creating the encoder is
     * only printed.
     */
    public void start() {
        try{
            if (state == State.READY) {

                // Runs before startRecording, so the listener and counters are in place before the
                // first notification.
                initialize_audio_recorder_state_variables();

                audioRecorder.startRecording();
                recording_start_time = Calendar.getInstance().getTime();
                // AAC-LC, mono, at the recording rate and 24 kbps. The format is only passed to an
                // encoder in continuous mode.
                outputFormat = MediaFormat.createAudioFormat(COMPRESSED_AUDIO_FILE_MIME_TYPE, sRate, 1);
                outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, COMPRESSED_AUDIO_FILE_BIT_RATE);

                // In continuous mode one encoder lives for the whole recording and receives every
                // chunk. Otherwise S2TAacConverter encodes each chunk on its own.
                if(continuousFlag) {
                    codec = MediaCodec.createEncoderByType(COMPRESSED_AUDIO_FILE_MIME_TYPE);
                    codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    codec.start();

                    codecInputBuffers = codec.getInputBuffers();
                    codecOutputBuffers = codec.getOutputBuffers();

                    outBuffInfo = new MediaCodec.BufferInfo();
                }

                should_stop= false;
                // One immediate read starts the first chunk without waiting for a notification.
                readDataFromBuffer();
                state = State.RECORDING;
            } else {
                Log.e("S2TLOG","start() called on illegal state");
                state = State.ERROR;
            }
        }
        catch(IOException e){
            e.printStackTrace();
        }


    }

    /**
     * Takes effect only while RECORDING. The listener is removed first, so no notification can
     * read after the final chunk.
     */
    public void stop() {
        if (state == State.RECORDING) {
            audioRecorder.setRecordPositionUpdateListener(null);
            recording_end_time = Calendar.getInstance().getTime();
            should_stop= true;
            // The next recording will request a fresh session.
            app_session_lock = true;
            // A final read with should_stop set forces the last, possibly short, chunk to be cut
            // and marked last.
            readDataFromBuffer();

            state = State.STOPPED;
              try {
                  audioRecorder.stop();
                  audioRecorder.release();
              } catch (Exception e) {
                   Log.e("S2TLOG","stop() called on illegal state");
               }
        } else {
            Log.e("S2TLOG","stop() 2 called on illegal state "+state);
        }
    }

    public State getState(){
        return state;
    }

    /**
     * Synchronized with ReadBufferTask's copy-and-clear, so a read never lands in fileBuffer while
     * a chunk is being copied out.
     */
    private synchronized void readDataFromBuffer() {

        // After the final chunk is cut, later calls, such as stop's read after the detector has
        // already ended the recording, do nothing.
        if(one_run) return;

        // The whole read buffer is appended whatever count read returns, so each read adds exactly
        // buffer.length bytes to fileBuffer.
        audioRecorder.read(buffer, 0, buffer.length);
        ByteBuffer dst = ByteBuffer.wrap(buffer);
        fileBuffer.put(buffer);

        // The detector's result comes from an earlier FFTTask. Once it reports non-speech, this
        // read ends the recording.
        if (vad.non_speech_detected) {

            should_stop = true;

        }
        else
            new FFTTask(dst).execute(null,null,null);

        readDataCount += 1;

        // Example: in split mode 500 / 100 = 5 reads make a chunk; otherwise 12000 / 100 = 120.
        if (should_stop || readDataCount >= (break_timer_interval / LISTENER_TIMER_INTERVAL)) {

            // With 12 s and split mode, chunk 24 gives 12000 - 500 * 24 = 0 and becomes the last
            // chunk. Outside split mode, chunk 1 gives 12000 - 12000 = 0.
            rec_idx += 1;

            //Give the recording last index as per max supported recording idx.
            if ((timer_interval * 1000 - (break_timer_interval * rec_idx)) == 0)
                should_stop = true;

                // Recording the final index lets sendAudioTCP mark this chunk is_last.
                if (should_stop)
                highest_rec_idx = rec_idx;

            // execute() queues tasks on AsyncTask's default serial executor, so chunks are written
            // and uploaded in index order.
            new ReadBufferTask(rec_idx).execute();

            readDataCount = 0;

            // The final chunk stops the Opus recorder in Opus mode, tells the listener that
            // recording stopped and resets the detector for the next recording.
            if (should_stop){
                one_run =true;
                if(format.equalsIgnoreCase("opus"))
                opusRecorder.stopRecording();

                sListener.onStopRecording();
                vad.reset_vad_params();
            }

        }


    }


    /**
     * A failed file write is only printed, so that chunk is neither saved nor uploaded.
     */
    private synchronized void writeDataToTempFile(byte[] data, int idx) {

        try {
                createCompressedFile(dirPath, data, idx);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The end time sent is the current time, not end_time. timeTaken is the milliseconds since
     * recording began.
     */
    private void syncRec( Date start_time, Date end_time,File f, int idx)
    {
        String startTimeStr = S2TUtils.convertDateToString(start_time);
        Date date = Calendar.getInstance().getTime();
        long timeTaken = date.getTime()-start_time.getTime();
        String endTimeStr = S2TUtils.convertDateToString(date);

        mapRecAndPath(app_session_id, f.getAbsolutePath(), idx);
        syncRecording(app_session_id, startTimeStr, endTimeStr, String.valueOf(idx), f, lang,timeTaken);
    }

    /**
     * Returns true only when external storage is mounted.
     */
    boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true; // Storage useable
        }
        return false; // Storage may not be useable
    }

    /**
     * Formats other than opus and aac create no file and upload nothing. A missing output file
     * becomes an IOException, which writeDataToTempFile catches.
     */
    private void createCompressedFile(String fPath, byte[] data, int idx) throws IOException {

        if(format.equalsIgnoreCase("opus")){
            File f = makeOutputFile(fPath, ".opus", idx);
            if (f == null) throw new IOException("No output file for chunk " + idx);
            opusRecorder.createAndWriteOpusFile(f.getAbsolutePath(), ByteBuffer.wrap(data), data.length);
            syncRec(recording_start_time, recording_end_time, f, idx);
        }
        else if(format.equalsIgnoreCase("aac")){
            File f = makeOutputFile(fPath, ".m4a", idx);
            if (f == null) throw new IOException("No output file for chunk " + idx);
            // The continuous path feeds the shared encoder created in start(); the other path
            // encodes this chunk alone.
            if(continuousFlag)
                S2TAacConverter.convert_PCM_file_to_AAC_Continuous(sRate, data, f.getAbsolutePath(), mContext, codec, codecInputBuffers, codecOutputBuffers, outBuffInfo);
            else
                S2TAacConverter.convert_PCM_file_to_AAC(sRate, data, f.getAbsolutePath(), mContext);

            syncRec(recording_start_time, recording_end_time, f, idx);
        }
    }

    /**
     * Returns null when the folder exists but can't be written or the file can't be created;
     * callers turn null into an IOException.
     */
    private File makeOutputFile(String filepath,String suffix, int idx){
        File folder = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC), filepath);
        if (!folder.exists()) {
            try {
                folder.mkdirs();
            } catch (Exception e) {
                Log.e("S2TLOG","RecordService::makeOutputFile unable to create directory "+folder+": "+e);
                return null;
            }
        } else if (!folder.canWrite()) {
            Log.e("S2TLOG","RecordService::makeOutputFile does not have write permission for directory: "+folder);
            return null;
        }

        // Example: dirPath "rec" with chunk 3 in Opus gives "rec_3.opus" inside the "rec" folder.
        String file_name = dirPath + "_" + idx + suffix;
        File f = new File(folder + File.separator + file_name);

        try {
            // If the file already exists, createNewFile leaves it in place and it is reused.
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return f;
    }

    /**
     * The key is "<session>_<index>". Outside split mode the session id is empty, so chunk 3 maps
     * to "_3".
     */
    void mapRecAndPath(String s2t_rec_id, String abs_file_path, int idx){
        String key = s2t_rec_id + "_" + idx;
        recordingPathMap.put(key, abs_file_path);
    }

    /**
     * The key must already be mapped, because new File(null) throws NullPointerException.
     */
    void deleteRecordingFile(String key){
        File delFile = new File(recordingPathMap.get(key));
        delFile.delete();
        recordingPathMap.remove(key);
    }

    /**
     * Appends one line to NetworkProfileData.txt in the Music directory: version, network,
     * interval, then the collected timings.
     */
    void write_profile_vals_to_file(){        // Write data to file after the profiling values

        try {
            String temp = PROFILING_VERSION + "_" + S2TUtils.get_network(mContext) + "_" + timer_interval + ":" + profile_vals;

            File profileFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "NetworkProfileData.txt");
            FileOutputStream os = new FileOutputStream(profileFile, true);
            OutputStreamWriter writer = new OutputStreamWriter(os);
            writer.write(temp);
            writer.flush();
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * onStopRecording fires when the final chunk is cut. onResponseFromServer receives the
     * transcriptions and confidences, or a single failure message with confidence 0.
     */
    public interface onStopRecordingListener{
        public void onStopRecording();
        public void onResponseFromServer(String arr[], JSONObject jsonResponse, double conf_arr[]);

    }

    public void setOnRecordingStopListener(onStopRecordingListener lis)
    {
        sListener=lis;
    }

    public void syncRecording(String appRecId, String startTime, String endTime, String recIdStr, File file, String langStr, long timetaken)
    {
        sendAudioTCP(appRecId, startTime, endTime, recIdStr, file, langStr, timetaken);
    }

    String is_last = "false";
    Runnable timeout;
    private HashMap<String, HashMap<String,String> > requestList = new HashMap<String, HashMap<String,String> >();
    /**
     * Builds the upload fields for one chunk. Without a user id the chunk is logged and dropped.
     */
    private synchronized void sendAudioTCP(String appRecId,String startTime, String endTime, String recIdStr, File file, String langStr, long timetaken)
    {
        String userIdStr="";
        int userId = S2TUtils.getUserID(mContext);
        if(userId==-1){
            Log.e("S2TLOG","Recording can't be posted because USER ID is not created. Please verify livtoken in strings.xml");
        }
        else{
            userIdStr=String.valueOf(userId);

            HashMap<String, String> params = new HashMap<>();

            params.put("app_session_id", appRecId);  //note this currentAppRecId is static and will be updated
            currentAppRecId = appRecId;
            params.put("user", userIdStr);
            params.put("start_time",startTime);
            params.put("end_time",endTime);
            params.put("recording_index",recIdStr);


            // Only the final chunk matches highest_rec_idx, because earlier chunks are sent while
            // it is still 0.
            if(highest_rec_idx==Integer.parseInt(recIdStr))
            {
                is_last= "true";
                params.put("is_last", is_last);
            }
            else {
                is_last= "false";
                params.put("is_last", is_last);
            }

            // Each chunk cancels the previous chunk's timeout, so only the newest chunk's
            // 15-second timeout is ever pending.
            if(handler!=null && timeout!= null)   //timeout will agaian be called after this request completes
                handler.removeCallbacks(timeout);


            timeout = new responseTimeout(mContext, false, this.sListener);
            handler.postDelayed(timeout, 15 * 1000);      //15 seconds: if no response is received by then, the request is treated as failed
            params.put("language",langStr);
            if(intentFlag)
                params.put("intent","True");
            else
                params.put("intent","False");

            // In split mode, while the session id is still empty, the chunk is parked and sent
            // later by the session response handler.
            if (appRecId.equalsIgnoreCase("") && splitFlag) {
                requestWaitingQueue.add(params);
                fileWaitingQueue.add(file);
            }

            else{
                // Outside split mode the upload carries no session field.
                if (!splitFlag)
                    params.remove("app_session_id");
                sendRequest(recIdStr, params, file);
            }
        }
    }
    /**
     * Parallel lists: the file at each position belongs to the request at the same position.
     */
    private List<HashMap> requestWaitingQueue = new ArrayList<>();
    private List<File> fileWaitingQueue = new ArrayList<>();

    /**
     * Posts the chunk file and its fields as a multipart request to the recordings endpoint and
     * sends the result to the listener.
     */
    private void sendRequest( final String idx,

                              HashMap<String, String> params,
                              File file

    )
    {
            String livtoken = mContext.getApplicationContext().getResources().getString(R.string.livtoken);

            String url = S2TUtils.getFromSharedPref(mContext, "s2t_pref_base_url","https://dev.speech.example/transcription_api/") + "recordings/";

            S2TMultipartRequest multipartRequest = new S2TMultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("response", "response"+response);



                    // Seconds since profile_st_time; only used when profiling is enabled for the
                    // last chunk.
                    double t = (System.currentTimeMillis() - profile_st_time)/1000.0;

                    if(should_stop){  // If last recording then append info to profile values string and write to file finally
                        if(isProfilingEnabled) {
                            profile_vals = profile_vals + t + "\n";
                            write_profile_vals_to_file();
                        }
                    }

                    try{
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONArray("transcriptions");


                        // Runs only after "transcriptions" parsed. A malformed reply leaves the
                        // timeout pending, and 15 s later it reports failure.
                        handler.removeCallbacks(timeout);   //response is recieved



                        // Split mode ignores empty replies, so partial chunks without text produce
                        // no callback; outside split mode every reply is delivered.
                        if ((jsonArray.length() > 0 && splitFlag) || (!splitFlag)) {

                            String arr[] = new String[jsonArray.length()];
                            double conf_arr[] = new double[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                try {
                                    // The text is re-encoded as ISO-8859-1 bytes and decoded as
                                    // UTF-8, which recovers UTF-8 text that arrived decoded as
                                    // Latin-1.
                                    arr[i] = new String(jsonArray.getJSONObject(i).getString("utf_text").getBytes("ISO-8859-1"), "UTF-8");   //to handle hindi script chars

                                    conf_arr[i] = jsonArray.getJSONObject(i).getDouble("confidence_score");
                                }
                                catch(Exception e){
                                    arr[i]="";
                                    conf_arr[i]=0;
                                }
                            }
                            sListener.onResponseFromServer(arr, null, conf_arr);
                            // A delivered result lets the next start request a new session.
                            app_session_lock = true;
                        }
                        else if(!splitFlag)
                        {
                            String arr[] = new String[jsonArray.length()];
                            double conf_arr[] = {0};

                            sListener.onResponseFromServer(arr, null, conf_arr);
                        }

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network error cancels the pending timeout so failure is reported only
                    // once.
                    if (handler != null && timeout != null)
                        handler.removeCallbacks(timeout);

                    String arr[] = {"Server not responding. Please try again after some time"};
                    double conf[] = {0};

                    sListener.onResponseFromServer(arr, null, conf);
                }
            }, file, params,livtoken);

            // Add the request to the RequestQueue.
            S2TVolley.getInstance(mContext).addToAudioRequestQueue(multipartRequest);
    }

    /**
     * Posted 15 s after each chunk is sent. Unless removed, it reports the server-not-responding
     * message to the listener.
     */
    public class responseTimeout implements Runnable {
        private volatile boolean shutdown;
        Context context;
        private onStopRecordingListener listener;

        public responseTimeout(Context c, boolean token, onStopRecordingListener lis) {
            context = c;
            shutdown = token;
            listener= lis;
        }

        /**
         * The shutdown flag makes a single instance report at most once.
         */
        public void run() {
            if (!shutdown) {

                String arr[] = {"Server not responding. Please try again after some time"};
                double conf[] = {0};

                sListener.onResponseFromServer(arr, null, conf);
                shutdown = true;
            }
        }
    }


    // Runs voice activity detection on a chunk of audio off the recording thread.
    private class FFTTask extends AsyncTask<String, String, String> {

        ByteBuffer bb;

        FFTTask(ByteBuffer bb){
            this.bb = bb;
        }
        @Override
        protected String doInBackground(String... strings) {
            // Runs the detector on this read; readDataFromBuffer checks the detector's flag on a
            // later read.
            vad.calcAndStop(bb);

            return null;
        }


    }

    /**
     * Copies the current chunk, encodes and uploads it off the recording thread, and on the final
     * chunk shuts down the shared encoder.
     */
    @SuppressLint("StaticFieldLeak")
    private class ReadBufferTask extends AsyncTask<Void, Void, Void> {
        int r_idx;

        public ReadBufferTask(int r_idx) {
            this.r_idx = r_idx;
        }

        @Override
        protected Void doInBackground(Void ... v) {

            // Copies only the bytes written so far, starting at the backing array offset. clear()
            // then makes the buffer ready for the next chunk. Both hold the recorder's lock, as
            // readDataFromBuffer does, so no read lands between the copy and the clear.
            synchronized (S2TAudioRecorder.this) {
                byte array[] = fileBuffer.array();
                int offset = fileBuffer.arrayOffset();
                // Copies from the offset to the write position, so only bytes of this chunk are
                // included. Example: 5 reads of 3200 bytes give a 16000-byte copy.
                byte copy[] = Arrays.copyOfRange(array, offset, offset + fileBuffer.position());
                writeDataToTempFile(copy, r_idx);
                fileBuffer.clear();
            }

            // Because tasks run in order, the encoder is stopped only after every earlier chunk
            // has been encoded.
            if (should_stop) {
                try{
                    if(continuousFlag){
                        codec.stop();
                        codec.release();
                        codec = null;
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
