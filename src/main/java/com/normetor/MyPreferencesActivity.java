/*
 * Hosts SettingsFragment and carries out the actions it asks for: picking an alarm ringtone,
 * setting the volume and buying ad removal. Choices are written to the default SharedPreferences
 * under "sound" and "volume". Picking a ringtone first needs READ_EXTERNAL_STORAGE, so
 * onRingtoneClick either opens the picker or shows a dialog whose tag decides, in onPositiveClick,
 * whether to request the permission or open the app's system settings page. The
 * "ReadSdNeverAskAgain" preference records a permanent denial so later clicks go to the settings
 * dialog. Billing state from BillingClientLifecycle updates the premium flag and can restart
 * MainActivity once a purchase succeeds.
 */
package com.normetor;

import app.battery.AlertDialogHelper;
import app.battery.LocaleUtils;
import app.battery.AppUtils;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.ui.SettingsFragment;
import app.ui.VolumeDialogFragment;

import com.normetor.common.billing.BillingClientLifecycle;
import com.google.android.material.snackbar.Snackbar;

public class MyPreferencesActivity extends AppCompatActivity implements View.OnClickListener,
        AlertDialogHelper.AlertDialogListener, SettingsFragment.SettingsListener,
        VolumeDialogFragment.VolumeListener, SettingsFragment.SettingsCallbacks {

    private BillingClientLifecycle billingClientLifecycle;
    private CoordinatorLayout coordinatorLayout;
    private boolean premium;
    private ActivityResultLauncher<Intent> ringtonePickerLauncher;

    /**
     * Asks the shown SettingsFragment to redraw its settings; anything that goes wrong, such as a
     * fragment of another type, is silently ignored.
     */
    private void refreshPreferences() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            if (fragment != null)
                ((SettingsFragment) fragment).refreshSettings();
        } catch (Exception ignored) {}
    }

    /**
     * The billing helper observes this activity's lifecycle, and both LiveData observers stop when
     * the activity is destroyed.
     */
    private void observeBilling() {
        billingClientLifecycle = ((MyApplication)getApplication()).getBillingClientLifecycle();
        getLifecycle().addObserver(billingClientLifecycle);
        billingClientLifecycle.removeAdsPurchased.observe(this, this::onPremiumChanged);
        billingClientLifecycle.purchaseRetryNeeded.observe(this, this::onPurchaseResult);
    }

    private void onPremiumChanged(Boolean isPremium) {
        // A switch from not premium to premium restarts MainActivity and closes this screen. Any
        // other value just updates the flag, and a premium value also refreshes the settings.
        if (!premium && isPremium) {
            // start main activity
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
            finish();
        }
        else {
            premium = isPremium;
            if (premium)
                refreshPreferences();
        }
    }

    /**
     * A true value from purchaseRetryNeeded (the billing client had to reconnect) shows the
     * purchase error message.
     */
    private void onPurchaseResult(Boolean purchaseError) {
        if (purchaseError) {
            Snackbar.make(coordinatorLayout,
                    getString(R.string.error_purchase_remove_ads), Snackbar.LENGTH_LONG).show();
        }
    }

    private void onRingtonePicked(ActivityResult result) {
        // A cancelled picker, or one returning no data, leaves the stored sound unchanged.
        if (result == null || result.getData() == null || result.getResultCode() != RESULT_OK)
            return;

        Uri ringtone = result.getData().getParcelableExtra(
                RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

        // A null picked URI is stored as the system default alarm sound, so "sound" always holds a
        // URI string after a successful pick.
        if (ringtone == null) {
            ringtone = Settings.System.DEFAULT_ALARM_ALERT_URI;
        }

        String ringtoneUri = ringtone.toString();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("sound", ringtoneUri);
        editor.apply();
    }

    private void launchRingtonePicker () {
        try {
            // Get ringtone from preferences
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The picker opens with the current choice selected; with nothing stored yet, the
            // system default alarm is preselected. It lists alarm sounds, offers a default entry
            // and hides the silent entry.
            String currentRingtone = sharedPrefs.getString("sound",
                    Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(currentRingtone));
            ringtonePickerLauncher.launch(intent);
        }
        catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.error_ringtone_selection),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Lets the settings fragment read string array resources through this activity.
     */
    public String[] getStringArrayRes(int arrayResId) {
        return getResources().getStringArray(arrayResId);
    }

    public String getStringRes(int stringResId) {
        return getResources().getString(stringResId);
    }

    @Override
    public void onVolumeSelected(boolean ok, int newVolume) {
        if (ok) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor preferences = sharedPrefs.edit();
            preferences.putInt("volume", newVolume);
            preferences.apply();
        }
    }

    /**
     * Opens the volume dialog at the given percent; onVolumeSelected receives the result.
     */
    public void showVolumeDialog(int volumePercent) {
        VolumeDialogFragment dialogFragment = VolumeDialogFragment.newInstance(volumePercent);
        dialogFragment.setListener(this);
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * "extra" is the tag passed to AlertDialogHelper. Request code 2 must match the case in
     * onRequestPermissionsResult. RINGTONE opens this app's system settings page, where the
     * permission can still be granted after a permanent denial.
     */
    @Override
    public void onPositiveClick(String extra, String message) {
        if (extra.equals("READ_PERMISSION")) {
            // Request permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2);
        }
        else if (extra.equals("RINGTONE")) {
            // Any failure to open the settings page is swallowed.
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
            catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onNegativeClick(String extra, String message) {

    }

    @Override
    public void onNeutralClick(String extra, String message) {

    }

    @Override
    public void onRemoveAdsClick() {
        if (AppUtils.isNetworkAvailable(this)) {
            billingClientLifecycle.launchPurchaseFlow(this, "remove_ads");
        }
        else {
            Snackbar.make(coordinatorLayout,
                    getString(R.string.no_internet), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fix language
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        LocaleUtils.setLocale(this, sharedPreferences.getString(getResources().getString(R.string.key_preference_language), "en"));

        setContentView(R.layout.activity_preference);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra defaults to premium here, unlike MoreAppsActivity; SettingsFragment gets
        // the value through its arguments.
        premium = getIntent().getBooleanExtra("premium", true);
        Bundle bundle = new Bundle();
        bundle.putBoolean("premium", premium);

        Fragment fragment = new SettingsFragment();
        fragment.setArguments(bundle);
        // The fragment is placed before billing is observed, so refreshPreferences can find it
        // when a premium value arrives.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();

        observeBilling();

        // registerForActivityResult must run while the activity is being created, before it
        // reaches the started state, which is why the launcher is registered in onCreate.
        ringtonePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onRingtonePicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the billing connection along with this screen.
        billingClientLifecycle.endConnection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Request code 2 comes from the READ_PERMISSION branch of onPositiveClick.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchRingtonePicker();
                }
                else {
                    // After a denial, shouldShowRequestPermissionRationale returns false when the
                    // user chose not to be asked again. The flag is then saved with commit, which
                    // writes it at once, so the next ringtone click shows the settings dialog
                    // instead of another request.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        sharedPrefs.edit().putBoolean("ReadSdNeverAskAgain", true).commit();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onRingtoneClick() {
        // With permission granted the picker opens directly. Otherwise a yes/no dialog is shown
        // whose tag routes the positive answer in onPositiveClick.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            launchRingtonePicker();
        }
        else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (!sharedPreferences.getBoolean("ReadSdNeverAskAgain", false)) {
                new AlertDialogHelper(this, "", getResources()
                        .getString(R.string.storage_permission_message),
                        getResources().getString(android.R.string.yes),
                        getResources().getString(android.R.string.no),
                        "", "READ_PERMISSION");
            }
            else {
                new AlertDialogHelper(this, "", getResources()
                        .getString(R.string.settings_permission),
                        getResources().getString(android.R.string.yes),
                        getResources().getString(android.R.string.no),
                        "", "RINGTONE");
            }
        }
    }
}
