/*
 * Robolectric tests of AlarmFragment as hosted by MainActivity: each test opens the activity with
 * alert extras, then inspects shadowed media players, the vibrator, music-stream volume and the
 * reason text. setUp fixes the battery at 50% on USB and music volume at 3, and gives every media
 * source a ten-minute length. It also collects each created player in order, so players.get(n) is
 * the n-th player created in a test. Most actions post work to the main looper, so each is
 * followed by idle. assertStopped checks both that a player ended and that the volume went back to
 * 3.
 */
package app.ui;

import android.Manifest;
import android.app.Application;
import android.content.*;
import android.media.AudioManager;
import android.os.*;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.normetor.*;
import com.normetor.service.BatteryService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.*;
import java.util.*;

import static android.media.AudioManager.STREAM_MUSIC;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {
    /**
     * Filled by the create listener in setUp, in creation order, across every open within one
     * test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Default zone captured at construction so that tearDown can undo setHour's changes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private AudioManager audio;
    private SharedPreferences prefs;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestHost.setBattery(50, BatteryManager.BATTERY_PLUGGED_USB);
        audio = app.getSystemService(AudioManager.class);
        // Baseline 3: tests expect ringing to raise the music stream to its maximum and stopping
        // to put it back to 3.
        audio.setStreamVolume(STREAM_MUSIC, 3, 0);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Every data source reports a 600000 ms length with no preparation delay, so no ring ends
        // by reaching the end of its media within a test's timing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds a fresh MainActivity on each call with the two alert extras, then idles so posted
     * fragment and player work has run before the assertions.
     */
    private void open(boolean full, boolean fromNotification) {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("isFullBatteryAlert", full)
                .putExtra("isFromNotification", fromNotification)).setup().get();
        idle(0);
    }

    private void idle(int seconds) {
        // idleFor advances the main looper's clock by the given seconds and runs the tasks that
        // fall due in that window; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean alarmShown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof AlarmFragment;
    }

    private boolean vibrating() {
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
    }

    private TextView reason() {
        return activity.findViewById(R.id.txtNoBatteryAlertReason);
    }

    private void assertReason(int text) {
        assertEquals(app.getString(text), reason().getText().toString());
    }

    /**
     * Broadcasts a phone-state change carrying only the state extra, then runs it on the main
     * looper.
     */
    private void phoneState(String state) {
        app.sendBroadcast(new Intent(ACTION_PHONE_STATE_CHANGED)
                .putExtra(EXTRA_STATE, state));
        idle(0);
    }

    private void assertStopped(ShadowMediaPlayer player) {
        assertEquals(State.END, player.getState());
        assertEquals(3, audio.getStreamVolume(STREAM_MUSIC));
    }

    // An alert opens the alarm over the main screen, rings and vibrates; Stop undoes it all.
    @Test
    public void alertRingsAndStopReturnsToMainScreen() {
        // A volume preference of 90 must give a player volume of 0.5 (±0.01), while the music
        // stream itself is raised to its maximum.
        prefs.edit().putInt("volume", 90).commit();
        open(true, false);
        assertTrue(alarmShown());
        ShadowMediaPlayer player = players.get(0);
        assertEquals(State.STARTED, player.getState());
        assertEquals(0.5f, player.getLeftVolume(), 0.01f);
        assertEquals(audio.getStreamMaxVolume(STREAM_MUSIC), audio.getStreamVolume(STREAM_MUSIC));
        assertTrue(vibrating());
        // Clears the record of started services so the next one read after Stop is the service
        // Stop starts.
        shadowOf(app).clearStartedServices();

        activity.findViewById(R.id.txtStop).performClick();
        idle(0);
        assertStopped(player);
        assertFalse(vibrating());
        assertEquals(BatteryService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof MainFragment);
        // txtStop belongs to the alarm layout, so a null lookup shows the alarm view was removed.
        assertNull(activity.findViewById(R.id.txtStop));
    }

    // Each blocker shows its reason and nothing rings, in the order call, DND, storage, night, silent.
    @Test
    public void blockersShowReasonInsteadOfRinging() {
        // Silent ringer alone: the silent reason is shown, but vibration still runs.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        open(true, false);
        assertReason(R.string.no_alarm_silent_mode);
        assertEquals(View.VISIBLE, reason().getVisibility());
        assertTrue(vibrating());
        prefs.edit().putBoolean("nightMode", true).commit();
        // setHour puts the local time at half past the hour: 21:30 and 7:30 still show the silent
        // reason, while 22:30 and 6:30 show night mode, which therefore outranks silent inside its
        // window.
        for (int hour : new int[]{21, 7, 22, 6}) {
            setHour(hour);
            open(true, false);
            assertReason(hour == 21 || hour == 7 ? R.string.no_alarm_silent_mode : R.string.no_alarm_night_mode);
        }
        // Each later step keeps the earlier blockers in place, so each new reason shown must
        // outrank all the ones before it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open(true, false);
        assertReason(R.string.no_alarm_storage_permission);
        prefs.edit().putBoolean("doNotDisturb", true).commit();
        open(true, false);
        assertReason(R.string.no_alarm_dnd);
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setCallState(CALL_STATE_RINGING);
        open(true, false);
        assertReason(R.string.no_alarm_call_alert);
        // Without read-phone-state permission the ringing call is not seen, and the DND reason,
        // next in rank, comes back.
        telephony.setReadPhoneStatePermission(false);
        open(true, false);
        assertReason(R.string.no_alarm_dnd);
        // No player was created by any of the opens above.
        assertTrue(players.isEmpty());
    }

    private void setHour(int hour) {
        // Picks a UTC offset in [-720, 719] minutes that makes local time hour:30. Example: hour
        // 22 at 10:00 UTC (600 min) gives floorMod(1320 + 30 - 600 + 720, 1440) - 720 = -690, so
        // UTC-11:30 and local 22:30. tearDown restores the original zone.
        int minutes = Math.floorMod(hour * 60 + 30 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60 + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)));
    }

    // Only unplugging ends a full alert and only plugging in ends a low one.
    @Test
    public void matchingPowerChangeStopsAlarm() {
        // Runs the full alert, then the low one, in the same test; players.size() - 1 picks the
        // player this iteration's open created.
        for (boolean full : new boolean[]{true, false}) {
            open(full, false);
            ShadowMediaPlayer player = players.get(players.size() - 1);
            // The non-matching power change is sent first and must leave the ring going and the
            // alarm shown.
            app.sendBroadcast(new Intent(full ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
            idle(0);
            assertEquals(State.STARTED, player.getState());
            assertTrue(alarmShown());
            app.sendBroadcast(new Intent(full ? Intent.ACTION_POWER_DISCONNECTED : Intent.ACTION_POWER_CONNECTED));
            idle(0);
            assertStopped(player);
            assertFalse(alarmShown());
        }
    }

    // Back, which pops the alarm screen off the back stack, stops what it rang.
    @Test
    public void backStopsAlarm() {
        open(true, false);
        // Once the pop has run, the first player must have ended with the volume back at 3 and
        // vibration off.
        activity.getSupportFragmentManager().popBackStack();
        idle(0);
        assertFalse(alarmShown());
        assertStopped(players.get(0));
        assertFalse(vibrating());
    }

    // Ringing (and vibration alone in silent mode) stops after riningTime seconds.
    @Test
    public void ringingTimesOut() {
        // Timeout of 20 s: at 17 s the ring is still going, and after 3 more seconds it has
        // stopped.
        prefs.edit().putString("riningTime", "20").commit();
        open(false, false);
        ShadowMediaPlayer player = players.get(0);
        idle(17);
        assertEquals(State.STARTED, player.getState());
        idle(3);
        assertStopped(player);
        assertFalse(vibrating());
        // In vibrate ringer mode the same 20 s limit ends the vibration.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        open(false, false);
        assertTrue(vibrating());
        idle(20);
        assertFalse(vibrating());
    }

    // A call, starting or active on entry, holds the alarm until idle.
    @Test
    public void callsHoldAlarm() {
        open(true, false);
        // A call ringing during the alarm ends the first player and shows the call-started reason;
        // going idle starts a new player, players.get(1).
        phoneState(EXTRA_STATE_RINGING);
        assertStopped(players.get(0));
        assertReason(R.string.no_alarm_call_started);
        phoneState(EXTRA_STATE_IDLE);
        assertEquals(State.STARTED, players.get(1).getState());

        // Off-hook on entry: this open creates no player, so the count stays at 2, until idle
        // starts a third player and hides the reason.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(CALL_STATE_OFFHOOK);
        open(true, false);
        assertEquals(2, players.size());
        phoneState(EXTRA_STATE_IDLE);
        assertEquals(State.STARTED, players.get(2).getState());
        assertEquals(View.GONE, reason().getVisibility());
    }

    // From the notification the alert shows silently, and Stop still closes it.
    @Test
    public void fromNotificationShowsWithoutRinging() {
        // A low alert opened from the notification shows the alarm fragment, creates no player and
        // shows no reason.
        open(false, true);
        assertTrue(alarmShown());
        assertTrue(players.isEmpty());
        assertFalse(vibrating());
        assertEquals(View.GONE, reason().getVisibility());
        activity.findViewById(R.id.txtStop).performClick();
        idle(0);
        assertFalse(alarmShown());
    }
}
