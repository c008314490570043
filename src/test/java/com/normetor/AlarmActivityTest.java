/*
 * Robolectric tests of AlarmActivity opened with a status extra (true for full, false for low):
 * its screen, ringing, vibration, the reasons it stays quiet, the ways it stops, storage
 * permission and ad requests. setUp resets billing and ads-removed, grants storage, and sets the
 * sound to a content URI at volume 0 with a one-minute media length. The player field keeps the
 * latest created player, and open clears it first, so null after open means nothing rang.
 * assertStopped checks that the player ended, vibration stopped and the volume went back to 3, and
 * whether the activity finished toward MainActivity.
 */
package com.normetor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
    /**
     * Used both as the sound preference and as the media source whose info setUp registers.
     */
    private static final String SOUND = "content://test/alarm";
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private SharedPreferences prefs;
    private AudioManager audio;
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        TestHost.resetBilling();
        MyApplication.setAdsRemoved(false);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Volume 0 gives a player volume of 0, checked in showsScreenAndRings, while the music
        // stream is still raised to its maximum.
        prefs.edit().putString("sound", SOUND).putInt("volume", 0).commit();
        // Registers a 60000 ms length for this URI so that its player can prepare and start in the
        // shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SOUND)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Keeps only the most recently created player; earlier players from the same test are no
        // longer reachable through this field.
        ShadowMediaPlayer.setCreateListener((p, s) -> player = s);
        audio = app.getSystemService(AudioManager.class);
        // Baseline 3 that every stop must restore.
        audio.setStreamVolume(STREAM_MUSIC, 3, 0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private AlarmActivity open(boolean full) {
        // Cleared so that a player left over from an earlier open cannot satisfy ringing() or a
        // null check.
        player = null;
        AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(app, AlarmActivity.class).putExtra("status", full)).setup().get();
        idle();
        return a;
    }

    private String str(int id) {
        return app.getString(id);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // Returns null for a view that is not VISIBLE, so assertNull(why(a)) means the reason row
        // is hidden.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    private boolean vibrating() {
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
    }

    private boolean ringing() {
        return player != null && player.getState() == ShadowMediaPlayer.State.STARTED;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private void call(String state) {
        send(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state));
    }

    private void assertStopped(Activity a, boolean finished) {
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertFalse(vibrating());
        assertEquals(3, audio.getStreamVolume(STREAM_MUSIC));
        // When the alarm stopped without finishing, the started intent is read but not inspected.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(finished, a.isFinishing());
        if (finished) {
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // The MainActivity intent must carry callPermission set to true.
            assertTrue(next.getBooleanExtra("callPermission", false));
        }
    }

    private String reason() {
        return why(open(true));
    }

    private static String why(Activity a) {
        return text(a, R.id.txtNoBatteryAlertReason);
    }

    /**
     * Expects the parent's background to be a plain ColorDrawable and returns its color.
     */
    private static int bg(Activity a) {
        return ((ColorDrawable) a.findViewById(R.id.linParent).getBackground()).getColor();
    }

    // Full/low screen, rings and vibrates by the settings.
    @Test
    public void showsScreenAndRings() {
        AlarmActivity a = open(true);
        assertEquals(str(R.string.full_battery), text(a, R.id.txtBatteryStatus));
        assertEquals(app.getColor(R.color.full_battery_bg), bg(a));
        assertTrue(ringing());
        assertEquals(0f, player.getLeftVolume(), 0.001);
        assertTrue(vibrating());
        assertEquals(audio.getStreamMaxVolume(STREAM_MUSIC), audio.getStreamVolume(STREAM_MUSIC));

        a = open(false);
        assertEquals(str(R.string.low_battery), text(a, R.id.txtBatteryStatus));
        assertEquals(app.getColor(R.color.low_battery_bg), bg(a));
        assertTrue(ringing());
    }

    // Each reason not to ring is shown and nothing rings.
    @Test
    public void showsWhyItDoesNotRing() {
        prefs.edit().putBoolean("doNotDisturb", true).commit();
        assertEquals(str(R.string.no_alarm_dnd), reason());
        assertNull(player);

        // now is milliseconds since UTC midnight, so an offset of 23 h minus now puts local time
        // at 23:00. Example: now = 05:00 UTC gives an offset of +18 h, so local time is 23:00.
        long day = 86_400_000, now = System.currentTimeMillis() % day;
        prefs.edit().putBoolean("doNotDisturb", false).putBoolean("nightMode", true).commit();
        TimeZone.setDefault(new SimpleTimeZone((int) (23 * 3_600_000 - now), "N"));
        // At 23:00 night mode blocks the alarm, and at noon it rings with no reason shown.
        assertEquals(str(R.string.no_alarm_night_mode), reason());
        assertNull(player);
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3_600_000 - now), "D"));
        assertNull(reason());
        assertTrue(ringing());

        // Silent ringer mode, applied at noon with night mode still on, blocks the alarm on its
        // own.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(str(R.string.no_alarm_silent_mode), reason());
        assertNull(player);
    }

    // A call on entry holds the alarm until idle; a call starting stops a ringing alarm.
    @Test
    public void callsHoldAndStopTheAlarm() {
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // A call ringing on entry shows the reason with neither sound nor vibration; going idle
        // starts both.
        phone.setCallState(CALL_STATE_RINGING);
        AlarmActivity a = open(true);
        assertEquals(str(R.string.no_alarm_call_alert), why(a));
        assertFalse(ringing() || vibrating());
        call(EXTRA_STATE_IDLE);
        assertNull(why(a));
        assertTrue(ringing() && vibrating());
        // Going off-hook mid-alarm stops it but leaves the activity open.
        call(EXTRA_STATE_OFFHOOK);
        assertEquals(str(R.string.no_alarm_call_started), why(a));
        assertStopped(a, false);
        // Without read-phone-state permission the ringing call state set above is not read, so a
        // new open rings.
        phone.setReadPhoneStatePermission(false);
        assertNull(reason());
        assertTrue(ringing());
    }

    // Missing storage permission shows the dialog that requests it; denial without rationale stops asking.
    @Test
    public void storagePermission() {
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        AlarmActivity a = open(true);
        assertEquals(str(R.string.no_alarm_storage_permission), why(a));
        assertNull(player);
        // The dialog's positive button must request exactly READ_EXTERNAL_STORAGE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        String[] perms = {READ_EXTERNAL_STORAGE};
        // -1 is the denied grant result.
        int[] denied = {-1};
        // While a rationale may still be shown the denial leaves ReadSdNeverAskAgain false; once
        // it may not, the same denial sets the flag and a later open shows no dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        a.onRequestPermissionsResult(1, perms, denied);
        assertFalse(prefs.getBoolean("ReadSdNeverAskAgain", false));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        a.onRequestPermissionsResult(1, perms, denied);
        assertTrue(prefs.getBoolean("ReadSdNeverAskAgain", false));
        // Resets the dialog record so the null check sees only what the next open shows.
        ShadowAlertDialog.reset();
        open(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // Stop click stops the alarm, restores volume, opens MainActivity with callPermission and finishes.
    @Test
    public void stopOpensMain() {
        AlarmActivity a = open(true);
        a.findViewById(R.id.txtStop).performClick();
        assertStopped(a, true);
    }

    // Back and the matching power change stop; the other power change does not; time out stops only the sound.
    @Test
    public void otherWaysToStop() {
        AlarmActivity a = open(false);
        // Back on a low alert stops the alarm and finishes the activity.
        a.onBackPressed();
        assertStopped(a, true);

        a = open(true);
        // Power connected does not match a full alert and leaves it ringing, while disconnected
        // stops it; the low alert below is the reverse.
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(ringing() && !a.isFinishing());
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertStopped(a, true);

        a = open(false);
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(ringing());
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertStopped(a, true);

        // With riningTime 5, the alarm still rings and vibrates at 4900 ms; by 5100 ms both have
        // stopped, but the activity stays open.
        prefs.edit().putString("riningTime", "5").commit();
        a = open(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(ringing() && vibrating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertStopped(a, false);
    }

    // Unpaid billing requests the banner and interstitial; the banner stays hidden on no fill.
    @Test
    public void unpaidRequestsAds() {
        AlarmActivity a = open(true);
        // The log text is the first assertion's message, so a failure prints what was logged.
        String log = ShadowLog.getLogsForTag("BatteryAlarm").toString();
        assertTrue(log, log.contains("Banner / Failed"));
        assertTrue(log.contains("Interstitial / Failed"));
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
    }

    // A remove-ads purchase requests no ads.
    @Test
    public void purchaseRequestsNoAds() throws Exception {
        BillingClient.addPurchaseForTest(new Purchase("{\"productIds\":[\"remove_ads\"],\"purchaseState\":1,"
                + "\"purchaseToken\":\"t\",\"acknowledged\":false}", ""));
        open(true);
        // No "Failed" entry under the tag means no ad request was made.
        assertFalse(ShadowLog.getLogsForTag("BatteryAlarm").toString().contains("Failed"));
    }
}
