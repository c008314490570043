/*
 * Shows the full- or low-battery alert screen and drives its alarm. onViewCreated picks colors and
 * text by alert kind, then either starts the alarm or, when a call is active, sets the state to
 * CALL and explains why it is silent. startAlarm vibrates and plays a looping sound at maximum
 * music volume, and it posts a timeout to run. stopAlarm releases the player, restores the saved
 * volume and cancels that timeout. A receiver registered between onStart and onStop ends the alert
 * on a matching power change and pauses or resumes the alarm around phone calls, and every stop
 * path acts only while alarmState is PLAYING.
 */
package app.ui;

import app.battery.AlarmSettings;
import app.battery.AppUtils;
import app.battery.BatteryServiceController;
import app.battery.NotificationHelper;

import com.normetor.common.RingState;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.normetor.MainActivity;
import com.normetor.R;

/**
 * Implements Runnable so the fragment itself can be posted to handler as the ringing timeout.
 */
public class AlarmFragment extends Fragment implements Runnable {

    /**
     * Both flags come from the arguments written by newInstance. isFromNotification suppresses
     * sound and vibration; isFullBatteryAlert selects the look and which power event ends the
     * alert.
     */
    private boolean isFromNotification = false, isFullBatteryAlert = false;
    private TextView txtNoAlertReason, txtStop;
    /**
     * mediaPlayer, audioManager and vibrator are set only once startAlarm gets that far, and
     * stopAlarm releases and clears each of them.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Actions are added in onViewCreated, which runs before onStart registers the receiver with
     * this filter.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    private AudioManager audioManager;
    /**
     * Music stream volume read before startAlarm raises it to maximum; stopAlarm writes it back.
     */
    private int savedVolume;
    private Vibrator vibrator;
    private AlarmSettings alarmSettings;
    /**
     * Moves from NO_RING to PLAYING to RELEASED, or to CALL while a call holds the alarm, on
     * entry or after stopping it. stopAlarm and the timeout act only while PLAYING.
     */
    private RingState alarmState = RingState.NO_RING;
    /**
     * Bound to the looper of the thread that builds the fragment. stopAlarm sets it to null, so it
     * must be recreated before startAlarm can post a timeout again.
     */
    private Handler handler = new Handler();

    public AlarmFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the flags through the arguments bundle, which the framework keeps when it recreates
     * the fragment; onCreate reads them back.
     */
    public static AlarmFragment newInstance(boolean isFromNotification,
                                            boolean isFullBatteryAlert) {

        Bundle args = new Bundle();
        args.putBoolean("isFromNotification", isFromNotification);
        args.putBoolean("isFullBatteryAlert", isFullBatteryAlert);
        AlarmFragment fragment = new AlarmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments both flags stay false, which means a low-battery alert that is allowed
        // to ring.
        if (args != null) {
            isFromNotification = args.getBoolean("isFromNotification");
            isFullBatteryAlert = args.getBoolean("isFullBatteryAlert");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NotificationHelper.cancelNotification(getActivity(), 1);

        LinearLayout linParent = view.findViewById(R.id.linParent);
        TextView txtBatteryStatus = view.findViewById(R.id.txtBatteryStatus);
        txtNoAlertReason = view.findViewById(R.id.txtNoBatteryAlertReason);
        txtStop = view.findViewById(R.id.txtStop);
        ImageView imgBatteryStatus = view.findViewById(R.id.imgBatteryStatus);

        // Here the two alert kinds differ only in background, image, text and status bar color;
        // how each one ends is decided in the receiver.
        if (isFullBatteryAlert) {
            linParent.setBackgroundColor(getResources().getColor(R.color.full_battery_bg));
            imgBatteryStatus.setImageResource(R.mipmap.full_battery);
            txtBatteryStatus.setText(getResources().getString(R.string.full_battery));
            AppUtils.setStatusBarColor(getActivity(), R.color.colorPrimaryDarkFullBattery);
        } else {
            linParent.setBackgroundColor(getResources().getColor(R.color.low_battery_bg));
            imgBatteryStatus.setImageResource(R.mipmap.low_battery);
            txtBatteryStatus.setText(getResources().getString(R.string.low_battery));
            AppUtils.setStatusBarColor(getActivity(), R.color.colorPrimaryDarkLowBattery);
        }

        txtStop.setOnClickListener(this::onStopClicked);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        alarmSettings = new AlarmSettings(getActivity());
        // Checking for a call first keeps the alarm silent during it, and the CALL state lets
        // handleCallIdle start the alarm once the call ends.
        if (AppUtils.isCallActive(getActivity())) {
            // Do not start alarm. But set the state as call
            alarmState = RingState.CALL;
            txtNoAlertReason.setText(getResources().getString(R.string.no_alarm_call_alert));
            txtNoAlertReason.setVisibility(View.VISIBLE);
        } else { // start alarm
            startAlarm();
        }

        // stop the service
        BatteryServiceController.stopService(getActivity());
    }

    /**
     * Shared by the Stop button and the receiver through performClick. It stops a playing alarm,
     * restores the default status bar color, notifies the host and pops this screen. The host must
     * be a MainActivity, or the cast throws.
     */
    private void onStopClicked(View view) {
        if (alarmState != null && alarmState == RingState.PLAYING) {
            stopAlarm();
        }
        if (isAdded() && getActivity() != null) {
            AppUtils.setStatusBarColor(getActivity(), R.color.colorPrimaryDark);
            ((MainActivity) getActivity()).onAlarmStopped();
            ((MainActivity) getActivity()).refreshScreen();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Leaving the screen (a finishing or recreated host, or this screen removed by Back or
        // Stop) stops the alarm. Otherwise it keeps playing until the timeout or a stop.
        if (activity.isFinishing() || activity.isChangingConfigurations() || isRemoving()) {
            if (alarmState == RingState.PLAYING) {
                stopAlarm();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isActivityGone()) {
            return;
        }
        // Paired with the unregister in onStop, which runs while the host is there even after this
        // screen was removed, so the receiver is never left registered or unregistered twice.
        getActivity().registerReceiver(batteryReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() == null) {
            return;
        }
        // Runs whenever a host exists, matching the registration in onStart.
        getActivity().unregisterReceiver(batteryReceiver);
    }

    /**
     * True when the fragment is detached or has no host; checked before any step that needs
     * getActivity or resources.
     */
    private boolean isActivityGone() {
        return !isAdded() || getActivity() == null;
    }

    /**
     * Power events reuse the Stop button's click path, so unplugging or plugging in ends the alert
     * exactly as a tap would. A full-battery alert ends on unplug and a low-battery alert ends on
     * plug-in; the opposite event is ignored.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (isActivityGone()) {
                return;
            }

            switch (intent.getAction()) {
                case Intent.ACTION_POWER_DISCONNECTED:
                    if (isFullBatteryAlert) {
                        // stop the alarm
                        txtStop.performClick();
                    }
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    if (!isFullBatteryAlert) {
                        // stop the alarm
                        txtStop.performClick();
                    }
                    break;
                case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                    // Ringing and off-hook both count as an active call, and idle may restart the
                    // alarm. Any other or missing state is ignored.
                    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                        handleCallActive();
                    } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                        handleCallActive();
                    } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                        handleCallIdle();
                    }
                    break;
            }
        }
    };

    /**
     * Restarts when a call was active when the screen opened, or stopped the alarm (state CALL).
     */
    private void handleCallIdle() {

        if (alarmState != null) {
            // Any other state is left alone: RELEASED after Stop or the timeout, and PLAYING.
            if (alarmState == RingState.CALL) {
                // start alarm
                txtNoAlertReason.setVisibility(View.GONE);
                startAlarm();
            }
        }
    }

    /**
     * Pauses only a playing alarm, for an incoming or ongoing call. In any other state it does
     * nothing, so a stopped or already paused alarm stays that way.
     */
    private void handleCallActive() {

        if (alarmState != null) {
            if (alarmState == RingState.PLAYING) {
                // stop alarm
                txtNoAlertReason.setText(getResources().getString(R.string.no_alarm_call_started));
                txtNoAlertReason.setVisibility(View.VISIBLE);
                stopAlarm();
                // stopAlarm has just set RELEASED and cleared handler. Overwriting the state with
                // CALL lets handleCallIdle restart the alarm, and the new Handler gives startAlarm
                // somewhere to post its timeout.
                alarmState = RingState.CALL;
                handler = new Handler();
            }
        }
    }

    /**
     * Undoes what startAlarm set up, each part only if it was created, so an alarm with only
     * vibration or only sound stops the same way. Exceptions are swallowed.
     */
    private void stopAlarm() {

        if (getActivity() == null) {
            return;
        }

        try {

            // Because the first call leaves the state RELEASED, later calls from onPause, the
            // timeout, Stop or a call return here.
            if (alarmState == null || alarmState != RingState.PLAYING) {
                return;
            }

            // stop playing
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
            if (audioManager != null) {
                // Flag 0 restores the volume without showing any volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        savedVolume, 0);
                audioManager = null;
            }

            if (handler != null) {
                // Removing the pending timeout keeps run from firing after a manual stop.
                handler.removeCallbacks(this);
                handler = null;
            }

            alarmState = RingState.RELEASED;

        } catch (Exception ignored) {
        }
    }

    /**
     * Checks in order: host present, not opened from a notification, do not disturb, storage
     * permission, night mode. Each blocking check except the notification case writes its reason
     * to txtNoAlertReason. All of them return before the state changes or a timeout is posted.
     */
    private void startAlarm() {

        if (isActivityGone()) {
            return;
        }

        if (isFromNotification) {
            return;
        }

        if (alarmSettings.isDoNotDisturb()) {
            // do not disturb is active. do nothing
            txtNoAlertReason.setText(getResources().getString(R.string.no_alarm_dnd));
            txtNoAlertReason.setVisibility(View.VISIBLE);
            return;
        }

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // no permission do nothing.
            txtNoAlertReason.setText(getResources().getString(R.string.no_alarm_storage_permission));
            txtNoAlertReason.setVisibility(View.VISIBLE);
            return;
        }

        if (alarmSettings.isNightMode() && AppUtils.isNightTime()) {
            // night mode. do nothing.
            txtNoAlertReason.setText(getResources().getString(R.string.no_alarm_night_mode));
            txtNoAlertReason.setVisibility(View.VISIBLE);
            return;
        }

        // Vibration starts before the silent-mode check, so a silent phone with vibration enabled
        // still vibrates while the sound is skipped.
        if (alarmSettings.isVibrate()) {
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                // 100 ms vibration, 1000 ms pause, repeated
                vibrator.vibrate(new long[]{0L, 100L, 1000L}, 0);
                alarmState = RingState.PLAYING;
                // The ringing time is in seconds. For example, 30 becomes a 30000 ms delay before
                // run.
                handler.postDelayed(this,
                        alarmSettings.getRingingTime() * 1000);
            }
        }

        // Returning here keeps PLAYING if vibration started, so the timeout and Stop still cancel
        // the vibration.
        if (alarmSettings.isSilentMode() && AppUtils.isPhoneSilent(getActivity())) {
            txtNoAlertReason.setText(getResources().getString(R.string.no_alarm_silent_mode));
            txtNoAlertReason.setVisibility(View.VISIBLE);
            return;
        }

        audioManager = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);
        // Read before the volume is raised so that stopAlarm can restore it.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                maxVolume, 0);
        // Maps the 0..100 setting onto a player gain: 0 gives 0, 90 gives 1 - ln10/ln100 = 0.5, 99
        // and 100 give 1.0. The gain scales within the stream, which is now at maximum.
        final double attenuation = Math.log(Math.max(1, 100
                - alarmSettings.getVolume()))
                / Math.log(100);
        // For a setting of 50, ln 50 / ln 100 is about 0.85, so the gain is about 0.15.
        final float gain = (float) (1.0 - attenuation);

        // Posts the timeout only if the vibration branch did not already, so one alarm has one
        // pending timeout.
        if (alarmState != RingState.PLAYING) {
            alarmState = RingState.PLAYING;
            handler.postDelayed(this,
                    alarmSettings.getRingingTime() * 1000);
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(gain, gain);
        // Playback begins from the prepared listener rather than right after prepare.
        mediaPlayer.setOnPreparedListener(mp -> mp.start());
        // If the sound cannot be loaded, the error is logged but the state stays PLAYING. The
        // timeout or Stop therefore still restores the volume and ends any vibration.
        try {
            mediaPlayer.setDataSource(getActivity(),
                    Uri.parse(alarmSettings.getSoundUri()));
            mediaPlayer.prepare();
        } catch (Exception e) {
            AppUtils.log(alarmSettings.getSoundUri());
            AppUtils.logException(e);
        }
    }

    @Override
    public void run() {
        if (alarmState == RingState.PLAYING) {
            stopAlarm();
        }
    }

}
