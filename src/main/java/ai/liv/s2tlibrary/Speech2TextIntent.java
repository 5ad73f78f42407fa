/*
 * An activity that another app launches to get a speech-to-text result. It asks for record-audio
 * permission, binds to S2TService, and copies the language, audio format and intent options from
 * the launch extras into the service. Recording starts once a user id exists, either already
 * stored or reported through init. When the service delivers a transcription, the activity returns
 * it with setResult and finishes. Recording ends when the button is tapped or when the recorder
 * reports that it stopped, and leaving the screen unbinds the service and finishes the activity.
 */
package ai.liv.s2tlibrary;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONObject;

public class Speech2TextIntent extends AppCompatActivity {

    private static final String TAG = "ai.liv.s2tlibrary.Speech2TextIntent";
    S2TService myService;
    boolean isBound = false;
    /**
     * Inside the anonymous ServiceConnection, this refers to the connection, so this field
     * supplies the activity as the context for preference reads.
     */
    public Context context = this;
    private boolean init = false;
    private final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1;

    TextView statusView;
    ImageButton recordBtn;

    public static final String LANGUAGE_ENGLISH = "EN";
    public static final String LANGUAGE_HINDI = "HI";
    public static final String LANGUAGE_GUJARATI = "GU";
    public static final String LANGUAGE_MARATHI = "MR";
    public static final String LANGUAGE_BENGALI = "BN";
    public static final String LANGUAGE_TELUGU = "TE";
    public static final String LANGUAGE_KANNADA = "KA";
    public static final String LANGUAGE_PUNJABI = "PB";



    public static final String FORMAT_OPUS = "opus";
    public static final String FORMAT_AAC = "aac";
    public static final String LANGUAGE = "language";
    public static final String INTENT = "intent";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final boolean INTENT_ENABLE = true;
    public static final boolean INTENT_DISABLE = false;

    private ServiceConnection myConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            S2TService.MyLocalBinder binder = (S2TService.MyLocalBinder) service;
            myService = binder.getService();
            isBound = true;
            setLanguage();
            setAudioFormat();
            enableIntent();
            // A user id that is already stored means recording can start at once. Otherwise
            // recording starts later, when the service's registration calls init(true).
            if (S2TUtils.getFromSharedPref(context, "s2t_pref_app_user_ID", -1) != -1){
                updateView();
            }
            // The listener is set inside this main-thread callback. Volley delivers the
            // registration response on the main thread, so the listener is already in place when
            // init arrives.
            myService.setServiceUpdateListener(new S2TService.S2TServiceUpdateListener() {
                @Override
                public void onResponseTextReceived(String[] result,JSONObject intent,double[] meanProb) {
                    Intent returnIntent = new Intent();
                    Bundle bundle = new Bundle();
                    // Callers read the transcription as the string array extra "resultList".
                    returnIntent.putExtra("resultList", result);

                    if (intent != null){
                        // Each key of the JSON object is copied into a string Bundle under
                        // "intent". Keys whose value cannot be read as a string are skipped.
                        Iterator<String> iterator = intent.keys();
                        while(iterator.hasNext()){
                            String key = iterator.next();
                            try{
                                bundle.putString(key, intent.getString(key));
                            }
                            catch(Exception e){

                            }
                        }
                        returnIntent.putExtra("intent", bundle);
                    }
                    setResult(RESULT_OK,returnIntent);
                    // Each result finishes the activity, so a launch returns only one
                    // transcription.
                    finish();
                }

                @Override
                public void onRecStopped() {
                    stopAudio();
                }

                @Override
                public void init(boolean success) {
                    Log.i("success", "success "+success);
                    if (success){
                        init = true;
                        updateView();
                    }else{
                        updateErrorView();
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isBound = false;
        }
    };

    /**
     * The language falls back to English when there are no extras or no language key.
     */
    private void setLanguage(){

        Bundle extras = getIntent().getExtras();

        if (extras != null){

            String lang = extras.getString(LANGUAGE);
            if (lang == null){
                myService.setLanguage(LANGUAGE_ENGLISH);
                return;
            }else {
                myService.setLanguage(lang);
            }
        }
        else {
            myService.setLanguage(LANGUAGE_ENGLISH);
        }
    }

    /**
     * The audio format falls back to opus when there are no extras or no format key.
     */
    private void setAudioFormat(){

        Bundle extras = getIntent().getExtras();

        if (extras != null){

            String format = extras.getString(AUDIO_FORMAT);
            if (format == null){
                myService.setAudioFormat(FORMAT_OPUS);
                return;
            }else {
                myService.setAudioFormat(format);
            }

        }
        else {
            myService.setAudioFormat(FORMAT_OPUS);
        }
    }

    private void enableIntent(){

        Bundle extras = getIntent().getExtras();

        if (extras != null){
            // getBoolean returns false when the key is missing, so intent detection stays off
            // unless the caller asks for it.
            boolean intent = extras.getBoolean(INTENT);
            if (myService!=null){
                myService.enableIntent(intent);
            }
        }
        else {
            // With no extras at all, language and format are also reset to their defaults.
            myService.setLanguage(LANGUAGE_ENGLISH);
            myService.setAudioFormat(FORMAT_OPUS);
            myService.enableIntent(INTENT_DISABLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before any content view is set, which is why it comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Until permission is granted nothing is bound. Binding waits for
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        }
        else{
            init();
        }

    }

    /**
     * bindService returns before the connection is made, and onServiceConnected runs later on the
     * main thread. The views looked up here are therefore set before updateView uses them.
     */
    private void init(){
        Intent intent = new Intent(this, S2TService.class);
        // Bind to Service
        bindService(intent, myConnection, Context.BIND_AUTO_CREATE);

        setContentView(R.layout.activity_speech2_text_intent);


        statusView = findViewById(R.id.s2t_statustext);
        recordBtn = findViewById(R.id.s2t_recordbutton);
    }

    /**
     * Exceptions are caught here, so a stop that comes before the views or service are ready does
     * not crash the activity.
     */
    public void stopAudio(){
        try {
            statusView.setText("Recognising...");
            myService.stopRec();
            recordBtn.setImageResource(R.drawable.sound_startsmall_up);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override

    public void onStop() {

        try {
            if (myConnection != null){
                // If the service was never bound, as when permission was denied, unbindService
                // throws, and the catch still calls super.onStop.
                unbindService(myConnection);
            }
            super.onStop();
            // Finishing on stop means that leaving the screen ends the session. A caller whose
            // result was never set gets RESULT_CANCELED.
            finish();
        } catch (Exception e) {
            super.onStop();
            e.printStackTrace();
        }
    }

    /**
     * Recording starts right away, and the button is wired only to stop it.
     */
    private void updateView(){
        myService.startRec();
        statusView.setText("Listening...");

        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudio();
            }
        });
    }

    private void updateErrorView(){
        statusView.setText("Please Check Your internet connection, App's Permissions or restart the app");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                }
                else {
                    // In the denial path init never ran, so the layout and status view are set up
                    // here before the error is shown.
                    setContentView(R.layout.activity_speech2_text_intent);
                    statusView = findViewById(R.id.s2t_statustext);
                    updateErrorView();
                }
                return;
            }
        }
    }
}
