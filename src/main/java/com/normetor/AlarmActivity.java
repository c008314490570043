/*
 * Shows a full-screen full-battery or low-battery alert and rings and vibrates for the configured
 * time, unless settings, permissions or phone state prevent it. The launch intent picks the mode.
 * A receiver stops the alert when the charger state resolves it, and pauses or resumes the ringing
 * around phone calls. The field alarmState is shared by the ringing, call and stop paths, and each
 * path checks it before acting. Stopping goes through the stop button, which may show an
 * interstitial ad before opening the main screen, while billing updates decide whether ads load at
 * all.
 */
package com.normetor;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import app.battery.AlarmSettings;
import app.battery.AlertDialogHelper;
import app.battery.AppUtils;

import com.normetor.common.RingState;
import com.normetor.common.billing.BillingClientLifecycle;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AlarmActivity extends AppCompatActivity implements View.OnClickListener
        , AlertDialogHelper.AlertDialogListener, Runnable {

    private LinearLayout parentLayout;
    private TextView batteryStatusText, noAlarmReasonText, stopButton;
    private ImageView batteryImage;
    /**
     * Filled and registered in onCreate only when the activity was not launched from history.
     */
    private IntentFilter intentFilter = new IntentFilter();
    private boolean isFullBattery = false, launchedFromHistory = false;
    private AudioManager audioManager;
    /**
     * STREAM_MUSIC volume captured before it is raised to maximum, and written back by stopAlarm.
     */
    private int savedVolume;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * The delayed run() stop is posted here; stopAlarm nulls it, so pauseForCall creates a new one
     * for the next startAlarm.
     */
    private Handler handler = new Handler();
    private AlarmSettings settings;
    /**
     * Moves from NO_RING or CALL to PLAYING in startAlarm, from PLAYING to CALL in pauseForCall,
     * and from PLAYING to RELEASED in stopAlarm.
     */
    private RingState alarmState = RingState.NO_RING;
    private InterstitialAd interstitialAd;
    private BillingClientLifecycle billingClientLifecycle;
    /**
     * Written from the billing LiveData; when false, banner and interstitial ads are loaded.
     */
    private boolean hasRemovedAds;
    private AdView adView;

    /**
     * Adds one to every char, so "abc" gives "bcd".
     */
    public static String shiftUp(String encu) {
        StringBuilder sb = new StringBuilder();
        for (char c : encu.toCharArray())
            sb.append((char) (c + 1));
        return sb.toString();
    }

    /**
     * Subtracts one from every char, so "bcd" gives "abc".
     */
    public static String shiftDown(String encu) {
        StringBuilder sb = new StringBuilder();
        for (char c : encu.toCharArray())
            sb.append((char) (c - 1));
        return sb.toString();
    }

    public static String reverse2(String encu) {
        return new StringBuilder(encu).reverse().toString();
    }

    private void setupBilling() {

        String p1 = "NJJCJkBOChlriljH:x1CBRFGBBPDBR9BNJJCDhLDBRFBtYesd7dQotIXZJHKD1ULKnp,sJZBtqDcVqdhbIG1fdtzc5c9vjwtXr0";
        p1 = shiftDown(p1);

        String p2= "pbcTpHxQ.jmpkr5.KS5yQE/iteiI*30TV4imwK@6ooYCgvV@@PeltCwfXosQH3vPNV3ns1YSsx@13t*n3TKuxJQHt3walDKS";
        p2 = shiftUp(p2);

        String p3 = "5M592mfdrQq8xrt6kQmK1w/G5Bv+ILJriCbJHJy9DgQ6uypdang+0QenTV6g16e7/Q0zTrXkeNmRXwAYVEYghmtA+jN";
        p3 = reverse2(p3);

        String p4 = "VwLvEIHlUeIdv7WxnHn{kVPDGvL5ymCXo6XkLcxeXJXJsldqMbgut";
        p4 = shiftDown(p4);
 
        String p5 = "@qUVSrIqjUwo0/LU@X78hiBuRDFh/YU.p/wIxLlyNpkt8wPHC@P@A";
        p5 = shiftUp(p5);

        String base64EncodedPublicKey = p1 + p2 + p3 + p4 + p5;

        // Takes the shared billing object from the application and ties it to this activity's
        // lifecycle, so purchase state is pushed to removeAdsListener.
        billingClientLifecycle = ((MyApplication) getApplication()).getBillingClientLifecycle();
        getLifecycle().addObserver(billingClientLifecycle);
        billingClientLifecycle.removeAdsPurchased.observe(this, removeAdsListener);
    }

    /**
     * Each check that blocks the alarm shows its reason in noAlarmReasonText and returns. The
     * checks run in order: do-not-disturb, storage permission, then night mode.
     */
    private void startAlarm() {

        if (settings.isDoNotDisturb()) {
            noAlarmReasonText.setText(getResources().getString(R.string.no_alarm_dnd));
            noAlarmReasonText.setVisibility(View.VISIBLE);
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            noAlarmReasonText.setText(getResources().getString(R.string.no_alarm_storage_permission));
            noAlarmReasonText.setVisibility(View.VISIBLE);

            // The dialog is skipped once the user has picked never ask again, which
            // onRequestPermissionsResult records in the same preference key.
            if (!isFinishing()) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                boolean isPermissionNeverAskAgain = pref.getBoolean("ReadSdNeverAskAgain", false);

                if (!isPermissionNeverAskAgain)
                    new AlertDialogHelper(this, "", this.getResources()
                            .getString(R.string.storage_permission_message), this.getResources().
                                    getString(android.R.string.yes), this.getResources().getString(android.R.string.no),
                            "", "");
            }

            return;
        }

        if (settings.isNightMode() && AppUtils.isNightTime()) {
            noAlarmReasonText.setText(getResources().getString(R.string.no_alarm_night_mode));
            noAlarmReasonText.setVisibility(View.VISIBLE);
            return;
        }

        // Vibration starts before the silent-mode check, so a silent phone still vibrates and
        // still gets its scheduled stop even though the sound path returns early.
        if (settings.isVibrate()) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            if (vibrator.hasVibrator()) {
                // Waits 0 ms, vibrates 100 ms, pauses 1000 ms; repeat index 0 loops the whole
                // pattern until cancel().
                long pattern[] = {0, 100, 1000};
                vibrator.vibrate(pattern, 0);
                alarmState = RingState.PLAYING;

                // Stop after configured time
                handler.postDelayed(this, settings.getRingingTime() * 1000);
            }
        }

        if (settings.isSilentMode()) {
            if (AppUtils.isPhoneSilent(this)) {
                noAlarmReasonText.setText(getResources().getString(R.string.no_alarm_silent_mode));
                noAlarmReasonText.setVisibility(View.VISIBLE);
                return;
            }
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Max Volume
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stream is raised to maximum and the player gain below sets the loudness, so the
        // alarm does not depend on the user's media volume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

        // Volume Value
        double gain = 1 - (Math.log(Math.max(1, 100 - settings.getVolume())) / Math.log(100));
        float vol = (float) gain;

        // Vibration may already have set PLAYING and posted the stop; this guard keeps the stop
        // from being posted twice.
        if (alarmState != RingState.PLAYING) {
            alarmState = RingState.PLAYING;

            // Stop after configured time
            handler.postDelayed(this, settings.getRingingTime() * 1000);
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Looping keeps the sound going until stopAlarm releases the player at the end of the
        // ringing time.
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(vol, vol);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });

        try {
            mediaPlayer.setDataSource(this, Uri.parse(settings.getSoundUri()));
            // prepare() runs synchronously; if the URI cannot be opened or prepared, the failure
            // and URI are logged while any vibration and scheduled stop continue.
            mediaPlayer.prepare();
        } catch (Exception ex) {
            AppUtils.log(settings.getSoundUri());
            AppUtils.logException(ex);
        }
    }

    /**
     * Acts only while ringing; setting CALL afterwards marks the alarm for restart by
     * resumeAfterCall, since stopAlarm had set RELEASED.
     */
    private void pauseForCall() {
        if (alarmState == null || alarmState != RingState.PLAYING)
            return;

        noAlarmReasonText.setText(getResources().getString(R.string.no_alarm_call_started));
        noAlarmReasonText.setVisibility(View.VISIBLE);

        stopAlarm();
        alarmState = RingState.CALL;
        handler = new Handler();
    }

    /**
     * Only an alarm paused by a call, or started during one in onCreate, is restarted. It re-runs
     * every startAlarm check.
     */
    private void resumeAfterCall() {
        if (alarmState == null || alarmState != RingState.CALL) {
            return;
        }

        noAlarmReasonText.setVisibility(View.GONE);
        startAlarm();
    }

    /**
     * Charger and phone-state events arrive here. A full-battery alert is dismissed by unplugging,
     * a low-battery alert by plugging in, both through the stop button's click path.
     */
    BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            switch (action) {
                case Intent.ACTION_POWER_DISCONNECTED:
                    if (isFullBattery) stopButton.performClick();
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    if (!isFullBattery) stopButton.performClick();
                    break;
                case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                    String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    // Ringing and off-hook both pause, and only idle resumes, so the alarm stays
                    // silent for the whole call.
                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
                        pauseForCall();
                    } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
                        pauseForCall();
                    } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {
                        resumeAfterCall();
                    }
                    break;
            }
        }
    };

    /**
     * Does nothing unless PLAYING, so the timer, onPause and the stop button can all call it
     * without repeating work. RELEASED afterwards makes later calls no-ops too.
     */
    private void stopAlarm() {
        try {
            if (alarmState == null || alarmState != RingState.PLAYING) {
                return;
            }

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }

            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                audioManager = null;
            }

            if (handler != null) {
                // Cancels the pending timed stop so run() does not fire after a manual stop.
                handler.removeCallbacks(this);
                handler = null;
            }

            alarmState = RingState.RELEASED;
        } catch (Exception ex) {
        }
    }

    /**
     * Skipped when AppUtils.canShowAds returns false. The banner is made visible only once an ad
     * has loaded.
     */
    private void loadBannerAd() {
        try {
            if (!AppUtils.canShowAds(this))
                return;

            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                    AppUtils.trackEvent("Banner", "Impression", null, 0L);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    AppUtils.trackEvent("Banner", "Failed", String.valueOf(errorCode), 0L);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Ignores updates after onDestroy has cleared billingClientLifecycle. Ads are loaded only when
     * the remove-ads purchase is reported as false.
     */
    Observer<Boolean> removeAdsListener = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean removeAdsPurchased) {
            if (billingClientLifecycle == null) {
                return;
            }

            hasRemovedAds = removeAdsPurchased;

            if (!hasRemovedAds) {
                loadBannerAd();
                showInterstitialAd();
            }
        }
    };

    private void openMainAndFinish() {
        // Sends the callPermission extra to MainActivity, then closes this alert.
        startActivity(new Intent(this, MainActivity.class).putExtra("callPermission", true));
        finish();
    }

    /**
     * A new interstitial is built and loaded on each call. Its onAdClosed opens the main screen,
     * so when the ad is shown the navigation waits until the user closes it.
     */
    public void showInterstitialAd() {
        if (!AppUtils.canShowAds(this))
            return;

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                AppUtils.trackEvent("Interstitial", "Impression", null, 0L);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                openMainAndFinish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppUtils.trackEvent("Interstitial", "Failed", String.valueOf(errorCode), 0L);
            }
        });
    }

    @Override
    public void onPositiveClick(String extra, String message) {
        // Request code 1 matches the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                1);
    }

    @Override
    public void onNegativeClick(String extra, String message) {
    }

    @Override
    public void onNeutralClick(String extra, String message) {
    }

    /**
     * Shows a loaded interstitial and leaves navigation to its close callback. Without ads, or
     * with no ad loaded yet, it opens the main screen at once.
     */
    public void showAdThenOpenMain() {
        if (!AppUtils.canShowAds(this)) {
            openMainAndFinish();
            return;
        }

        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                return;
            }
        }

        openMainAndFinish();
    }

    @Override
    public void onBackPressed() {
        stopButton.performClick();
    }

    @Override
    public void onClick(View view) {
        if (alarmState != null && alarmState == RingState.PLAYING)
            stopAlarm();
        showAdThenOpenMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and inflation, so the status extra is read
        // first. A missing extra means a low-battery alert.
        isFullBattery = getIntent().getBooleanExtra("status", false);
        setTheme(isFullBattery ? R.style.AppThemeFullBattery : R.style.AppThemeLowBattery);
        super.onCreate(savedInstanceState);
        MyApplication.setAlarmActivityVisible(true);
        // Lets the alert appear over the lock screen and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_alarm);
        // Reopening from recents shows the screen only: no receiver, no settings load and no
        // alarm.
        launchedFromHistory = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        parentLayout = findViewById(R.id.linParent);
        batteryStatusText = findViewById(R.id.txtBatteryStatus);
        noAlarmReasonText = findViewById(R.id.txtNoBatteryAlertReason);
        stopButton = findViewById(R.id.txtStop);
        batteryImage = findViewById(R.id.imgBatteryStatus);

        if (isFullBattery) {
            parentLayout.setBackgroundColor(getResources().getColor(R.color.full_battery_bg));
            batteryImage.setImageResource(R.mipmap.full_battery);
            batteryStatusText.setText(getResources().getString(R.string.full_battery));
        } else {
            parentLayout.setBackgroundColor(getResources().getColor(R.color.low_battery_bg));
            batteryImage.setImageResource(R.mipmap.low_battery);
            batteryStatusText.setText(getResources().getString(R.string.low_battery));
        }

        stopButton.setOnClickListener(this);

        if (!launchedFromHistory) {
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(powerReceiver, intentFilter);
            // Settings are created only on this path, which is the only one that reaches
            // startAlarm.
            settings = new AlarmSettings(this);

            // If a call is already in progress the alarm is held in CALL, and the receiver's idle
            // event starts it later.
            if (AppUtils.isCallActive(this)) {
                alarmState = RingState.CALL;
                noAlarmReasonText.setText(getResources().getString(R.string.no_alarm_call_alert));
                noAlarmReasonText.setVisibility(View.VISIBLE);
            } else startAlarm();
        }

        setupBilling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.setAlarmActivityVisible(false);
        // Unregisters under the same condition used for registering in onCreate, so the receiver
        // is never unregistered without being registered.
        if (!launchedFromHistory) unregisterReceiver(powerReceiver);
        if (adView != null) adView.destroy();

        if (billingClientLifecycle != null) {
            billingClientLifecycle.endConnection();
            billingClientLifecycle = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ringing stops only when the activity is finishing or being recreated; an ordinary pause,
        // such as the screen turning off, keeps it ringing.
        if ((isFinishing() || isChangingConfigurations()) && alarmState == RingState.PLAYING)
            stopAlarm();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A denial where no rationale should be shown means never ask again was chosen, so
                // the flag is saved and startAlarm stops offering the dialog.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE))
                        PreferenceManager.getDefaultSharedPreferences(this).edit().
                                putBoolean("ReadSdNeverAskAgain", true).commit();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tracking runs on every resume, so returning to this screen logs the screen and event
        // again.
        if (isFullBattery) {
            AppUtils.trackScreen("Full Battery");
            AppUtils.trackEvent("Battery Alert", "Full Battery", null, 0L);
        } else {
            AppUtils.trackScreen("Low Battery");
            AppUtils.trackEvent("Battery Alert", "Low Battery", null, 0L);
        }
    }

    @Override
    public void run() {
        if (alarmState == null || alarmState != RingState.PLAYING) {
            return;
        }

        stopAlarm();
    }
}
