package app.battery;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.normetor.MyApplication;

import java.util.Calendar;

/**
 * Small helpers shared by the screens, receivers and services.
 */
public class AppUtils {

    private static final String TAG = "BatteryAlarm";

    /**
     * Flags for a PendingIntent that replaces the extras of an existing one. Immutable where the
     * platform has the flag.
     */
    public static int getUpdateFlags() {
        return PendingIntent.FLAG_UPDATE_CURRENT | getImmutableFlag();
    }

    /**
     * Flags for looking up a PendingIntent without creating it; the lookup gives null when none
     * exists.
     */
    public static int getNoCreateFlags() {
        return PendingIntent.FLAG_NO_CREATE | getImmutableFlag();
    }

    private static int getImmutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /**
     * True while the phone rings or a call is off-hook. Without READ_PHONE_STATE the state cannot
     * be read and no call is assumed.
     */
    public static boolean isCallActive(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Night is from 22:00 to 07:00 local time.
     */
    public static boolean isNightTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 22 || hour < 7;
    }

    /**
     * Silent or vibrate-only ringer mode.
     */
    public static boolean isPhoneSilent(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void openStorePage(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
    }

    /**
     * Ads show unless the process knows that they were removed.
     */
    public static boolean canShowAds(Context context) {
        return !MyApplication.getAdsRemoved();
    }

    /**
     * Events and screens are only written to the log.
     */
    public static void trackEvent(String category, String action, String label, long value) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
    }

    public static void trackScreen(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }
}
