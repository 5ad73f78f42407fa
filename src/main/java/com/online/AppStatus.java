/*
 * Reports network connectivity through one static instance. getInstance stores an application
 * context on it, but isOnline checks the context it is given.
 */
package com.online;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network is up. One shared instance.
 */
public class AppStatus {
    private static AppStatus instance = new AppStatus();
    Context context;

    public static AppStatus getInstance(Context ctx) {
        // The application context is kept rather than the caller's, so the static instance does
        // not hold an activity.
        instance.context = ctx.getApplicationContext();
        return instance;
    }

    /**
     * True when the active network is connected.
     */
    public boolean isOnline(Context con) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) con
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network gives null, which reads as offline.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            // Any failure, such as a missing network-state permission, also reads as offline.
            return false;
        }
    }
}
