/*
 * A process-wide singleton that owns two Volley request queues, one for audio uploads and one for
 * control calls such as user registration. Each add method sets that queue's retry policy on the
 * request before queuing it. The instance and both queues are built from the application context
 * when first used.
 */
package ai.liv.s2tlibrary;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class S2TVolley {

    private static S2TVolley mInstance;
    private RequestQueue audioRequestQueue;
    private RequestQueue controlRequestQueue;
    /**
     * This static field holds only the application context, never the caller's Activity or
     * Service.
     */
    private static Context mCtx;

    private S2TVolley(Context context) {
        mCtx = context.getApplicationContext();
        audioRequestQueue = getAudioRequestQueue();
        controlRequestQueue = getControlRequestQueue();
    }

    public static synchronized S2TVolley getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new S2TVolley(context);
        }
        return mInstance;
    }

    public RequestQueue getAudioRequestQueue(){


        if (audioRequestQueue == null){
            audioRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return audioRequestQueue;
    }

    public <T> void addToAudioRequestQueue(Request<T> request) {

        // Each attempt has a 10000 ms timeout, with 2 retries, for 3 attempts in all. The backoff
        // multiplier is 0, so the timeout stays at 10000 ms for every attempt.
        request.setRetryPolicy(new DefaultRetryPolicy( 10000, 2, 0.0F));

        getAudioRequestQueue().add(request);
    }

    public RequestQueue getControlRequestQueue(){


        if (controlRequestQueue == null){
            controlRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return controlRequestQueue;
    }

    public <T> void addToControlRequestQueue(Request<T> request) {

        // The timeout starts at 2500 ms, with 3 retries. With Volley's default multiplier of 1 the
        // timeout doubles each retry, giving attempts of 2500, 5000, 10000 and 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy( 2500, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        getControlRequestQueue().add(request);
    }

}
