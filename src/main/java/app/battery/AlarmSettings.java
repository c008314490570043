/*
 * Loads the alarm options once, in the constructor, from the default SharedPreferences into fields
 * that the getters return unchanged. An existing instance does not see later preference edits, so
 * a new one must be built to pick them up.
 */
package app.battery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

public class AlarmSettings {

    private String soundUri;
    private int ringingTime;
    private int volume;
    private boolean vibrationMode;
    private boolean nightMode;
    private boolean silentMode;
    private boolean doNotDisturb;

    public AlarmSettings(Activity callerActivity) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(callerActivity);

        Integer.parseInt(prefs.getString("maxBatteryAlarm", "100"));
        Integer.parseInt(prefs.getString("minBatteryAlarm", "30"));
        Integer.parseInt(prefs.getString("repeatAlarm", "1"));

        // Ringing time is kept as a string preference and parsed here, with a default of 15, so a
        // stored value that is not a whole number makes the constructor throw
        // NumberFormatException.
        ringingTime = Integer.parseInt(prefs.getString("riningTime", "15"));
        vibrationMode = prefs.getBoolean("vibrationMode", true);
        silentMode = prefs.getBoolean("silentMode", true);
        nightMode = prefs.getBoolean("nightMode", false);
        doNotDisturb = prefs.getBoolean("doNotDisturb", false);
        // The default is the system default alarm alert URI as a string;
        // NotificationHelper.getAlertSoundUri reads the same key with the same default.
        soundUri = prefs.getString("sound", Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
        // Unlike the numeric options above, volume is stored as an int preference, with a default
        // of 100.
        volume = prefs.getInt("volume", 100);
    }

    public String getSoundUri() {
        return soundUri;
    }

    public int getRingingTime() {
        return ringingTime;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isDoNotDisturb() {
        return doNotDisturb;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public boolean isVibrate() {
        return vibrationMode;
    }
}
