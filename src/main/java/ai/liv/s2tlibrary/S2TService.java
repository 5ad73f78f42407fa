/*
 * A bound Android service that records audio for speech-to-text and passes the recorder's
 * callbacks on to one registered listener. On each bind it creates the recorder and its callbacks
 * if there is none yet. If shared preferences hold no user id, it also registers the device with
 * the server over the control queue and reports the outcome through init. Clients reach the
 * instance through the local binder, set the listener, store the language, format and intent
 * options, then call startRec and stopRec. Every callback calls the listener directly, so it has
 * to be set before any callback fires.
 */
package ai.liv.s2tlibrary;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class S2TService extends Service{

    /**
     * The same binder is returned on every bind, and it hands in-process clients this service
     * instance.
     */
    private final IBinder myBinder = new MyLocalBinder();
    private S2TAudioRecorder audioRecorder;
    private final String TAG = getClass().getName();
    /**
     * Only one listener is held, and each call to setServiceUpdateListener replaces it.
     */
    private S2TServiceUpdateListener sListener;
    private boolean recieved;

    public S2TService() {
        recieved = false;
    }

    public interface S2TServiceUpdateListener{
        public void init(boolean success);
        public void onResponseTextReceived(String[] result, JSONObject intent,double[] meanProb);
        public void onRecStopped();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // initiate does nothing once the recorder exists, so binding again keeps the existing
        // recorder and its callbacks.
        initiate();

        // The value -1 means no registered user. A failed registration also stores -1, so
        // registration runs again on the next bind.
        if (S2TUtils.getFromSharedPref(this, "s2t_pref_app_user_ID", -1) == -1){
            Log.i("init","init first time user creation");
            createUserID();
        }
        return myBinder;
    }

    public String startRec(){

        // A random UUID gives each recording its own file name, so a new recording does not
        // overwrite an earlier file.
        String fName = UUID.randomUUID().toString();

        // The file path is set, the recorder is prepared and only then started, so the recorder
        // has a target before it begins.
        audioRecorder.setFilePath("1", fName);
        audioRecorder.prepare();
        audioRecorder.start();

        recieved = false;
        return "Recording...";
    }

    public String stopRec(){
        audioRecorder.stop();
        return "Stopped recording";

    }

    public void resetRecording(){

    }

    public boolean setLanguage(String lang){
        return S2TUtils.saveToSharedPref(this, "s2t_pref_language", lang);
    }

    public boolean setAudioFormat(String format){
        return S2TUtils.saveToSharedPref(this, "s2t_pref_format", format);
    }

    public boolean enableIntent(boolean isEnable){
        return S2TUtils.saveToSharedPref(this, "s2t_pref_intent", isEnable);
    }

    public class MyLocalBinder extends Binder {
        public S2TService getService() {
            return S2TService.this;
        }
    }

    public void initiate(){
        if (audioRecorder == null){

            audioRecorder = S2TAudioRecorder.getInstance(getApplicationContext());

            audioRecorder.setOnRecordingStopListener(new S2TAudioRecorder.onStopRecordingListener() {
                @Override
                public void onStopRecording() {
                    sListener.onRecStopped();
                }

                @Override
                public synchronized void onResponseFromServer(String[] result, JSONObject intent,double[] meanProb) {
                    sListener.onResponseTextReceived(result, intent,meanProb);
                }
            });
        }
    }

    public void setServiceUpdateListener(S2TServiceUpdateListener listener){
        this.sListener = listener;
    }

    private void createUserID(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("device_id", Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            jsonObject.put("os_version", android.os.Build.VERSION.SDK_INT);
            jsonObject.put("device_info", S2TUtils.getDeviceInfo());
            jsonObject.put("app_version", "lib-1.11");
            jsonObject.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A base URL stored in preferences replaces the built-in default, and the user endpoint is
        // appended to whichever one is used.
        String website = S2TUtils.getFromSharedPref(this, "s2t_pref_base_url", "https://dev.speech.example/transcription_api/");
        String url = website + "appusers/";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                int userId = -1;
                try {
                    // If user_id is missing or is not an int, nothing is saved and init(false) is
                    // reported.
                    userId = response.getInt("user_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                    sListener.init(false);
                    return;
                }

                S2TUtils.saveToSharedPref(getBaseContext(), "s2t_pref_app_user_ID", userId);
                sListener.init(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the stored id is reset to -1, so the next bind tries
                // again.
                S2TUtils.saveToSharedPref(getBaseContext(), "s2t_pref_app_user_ID", -1);
                sListener.init(false);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Each attempt, including retries, sends a token read from a string resource as a
                // "Token" authorization header.
                params.put("Authorization","Token "+ getApplicationContext().getResources().getString(R.string.livtoken));
                return params;
            }
        };

        S2TVolley.getInstance(this).addToControlRequestQueue(jsonObjectRequest);
    }
}
