package ai.liv.s2tlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the library: settings kept in the default SharedPreferences, the registered
 * user id, device and network descriptions, and the timestamp format sent to the server.
 */
public class S2TUtils {

    // Key under which S2TService stores the id the server gave at registration.
    private static final String PREF_USER_ID = "s2t_pref_app_user_ID";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getFromSharedPref(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static boolean getFromSharedPref(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static String getFromSharedPref(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    /**
     * The save methods write at once with commit(), so a value is there for the next read, and
     * return whether the write succeeded.
     */
    public static boolean saveToSharedPref(Context context, String key, int value) {
        return getPrefs(context).edit().putInt(key, value).commit();
    }

    public static boolean saveToSharedPref(Context context, String key, boolean value) {
        return getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean saveToSharedPref(Context context, String key, String value) {
        return getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * The user id stored at registration, or -1 while the user is not registered.
     */
    public static int getUserID(Context context) {
        return getFromSharedPref(context, PREF_USER_ID, -1);
    }

    /**
     * A one-line description of the device, e.g. "Google Pixel 7 (panther) Android 14".
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL
                + " (" + Build.DEVICE + ") Android " + Build.VERSION.RELEASE;
    }

    public static String convertDateToString(Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter per call: SimpleDateFormat is not thread-safe, and chunks are written
        // from AsyncTask threads.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * The type name of the active network ("WIFI", "MOBILE", ...), or "NONE" when there is no
     * connected network or it cannot be read.
     */
    public static String get_network(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    return info.getTypeName();
                }
            }
        } catch (Exception e) {
            Log.e("S2TLOG", "Unable to read the network state: " + e);
        }
        return "NONE";
    }
}
