/*
 * Robolectric tests for the settings screen, MyPreferencesActivity, whose framework
 * PreferenceFragment sits in frameLayout. Helpers build the activity with a premium extra, reach
 * preferences by key, click or choose them through reflection as a user would, press dialog
 * buttons and look for snackbar text. Assertions read the results back through AlarmSettings,
 * BatteryUtils and default shared preferences, covering the sound picker and its storage
 * permission flow, the volume dialog, language switching and the remove-ads purchase paths.
 */
package com.normetor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.battery.AlarmSettings;
import app.battery.BatteryUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.normetor.common.billing.BillingClientLifecycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Locale;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Default shared preferences, shared by the settings screen and the app's readers; tests seed
     * them before opening the screen.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Billing state outlives a test, so it is cleared before each one.
        TestHost.resetBilling();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * setup creates and shows the activity; idle then runs posted main-looper work, such as the
     * fragment transaction, before preferences are looked up.
     */
    private ActivityController<MyPreferencesActivity> start(Intent intent) {
        ActivityController<MyPreferencesActivity> c =
                Robolectric.buildActivity(MyPreferencesActivity.class, intent).setup();
        idle();
        return c;
    }

    private Intent screen(boolean premium) {
        return new Intent(app, MyPreferencesActivity.class).putExtra("premium", premium);
    }

    private MyPreferencesActivity open(boolean premium) {
        return start(screen(premium)).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The framework android.preference fragment, found by its container id.
     */
    private static PreferenceFragment host(Activity a) {
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static Preference pref(Activity a, String key) {
        return host(a).findPreference(key);
    }

    /**
     * Preference.performClick(PreferenceScreen) is not public in the framework API, so it is
     * called by reflection with the fragment's own screen, taking the same path as a tap.
     */
    private static void click(Activity a, String key) {
        ReflectionHelpers.callInstanceMethod(pref(a, key), "performClick",
                ClassParameter.from(PreferenceScreen.class, host(a).getPreferenceScreen()));
        idle();
    }

    /**
     * Mirrors a user's pick: the value is stored only if the change listener accepts it. The cast
     * assumes the key belongs to a ListPreference.
     */
    private static void choose(Preference p, String value) {
        if (ReflectionHelpers.<Boolean>callInstanceMethod(p, "callChangeListener",
                ClassParameter.from(Object.class, value)))
            ((ListPreference) p).setValue(value);
        idle();
    }

    /**
     * Returns the dialog that was pressed, so a caller can check the message of the dialog that
     * caused what follows.
     */
    private static AlertDialog press(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        idle();
        return d;
    }

    /**
     * Looks only at direct children of coordinatorLayout for a TextView showing the string.
     */
    private static boolean snackbar(Activity a, int text) {
        ViewGroup bar = a.findViewById(R.id.coordinatorLayout);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof TextView
                    && a.getString(text).contentEquals(((TextView) bar.getChildAt(i)).getText()))
                return true;
        return false;
    }

    // The main menu opens settings with every preference; changes reach the app's readers
    @Test
    public void mainMenuOpensSettingsWhoseChangesReachReaders() {
        // Gives MainActivity a battery state before it starts; 0 means unplugged.
        TestHost.setBattery(50, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.actionSettings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyPreferencesActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true means this only passes if premium was put explicitly as false.
        assertFalse(intent.getBooleanExtra("premium", true));
        MyPreferencesActivity a = start(intent).get();
        // Each key must resolve, with keys spelled as the screen defines them.
        for (String key : new String[]{"maxBatteryAlarm", "minBatteryAlarm", "repeatAlarm",
                "riningTime", "vibrationMode", "silentMode", "nightMode", "doNotDisturb", "sound",
                "volume", a.getString(R.string.key_preference_language), "removeAds"})
            assertNotNull(key, pref(a, key));
        // List values are chosen as strings ("80", "60"); the readers below must return them as
        // ints.
        choose(pref(a, "maxBatteryAlarm"), "80");
        choose(pref(a, "riningTime"), "60");
        // From a fresh preference store one click is expected to turn night mode on.
        click(a, "nightMode");
        assertEquals(80, BatteryUtils.getMaxThreshold(a));
        AlarmSettings settings = new AlarmSettings(a);
        assertEquals(60, settings.getRingingTime());
        assertTrue(settings.isNightMode());
    }

    // With storage permission "sound" opens the alarm picker; the picked sound is stored
    @Test
    public void soundPickerStoresPickedSound() {
        // With the read permission granted, tapping sound skips the permission dialog.
        shadowOf(app).grantPermissions(READ);
        MyPreferencesActivity a = open(false);
        click(a, "sound");
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.TYPE_ALARM, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // receiveResult delivers onActivityResult for the picker intent recorded above.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), new AlarmSettings(a).getSoundUri());
    }

    // A cancelled pick keeps the sound; a pick without a URI stores the default alarm
    @Test
    public void pickerResultWithoutSoundKeepsOrDefaults() {
        shadowOf(app).grantPermissions(READ);
        // commit writes synchronously, so the screen sees the stored sound when it opens.
        prefs.edit().putString("sound", "content://media/internal/audio/media/3").commit();
        MyPreferencesActivity a = open(false);
        click(a, "sound");
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // The same recorded picker intent serves both results: first a cancel, then OK with no
        // picked URI.
        shadowOf(a).receiveResult(picker, Activity.RESULT_CANCELED, new Intent());
        assertEquals("content://media/internal/audio/media/3", new AlarmSettings(a).getSoundUri());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals(Settings.System.DEFAULT_ALARM_ALERT_URI.toString(), new AlarmSettings(a).getSoundUri());
    }

    // Without permission a dialog asks; a final denial turns it into the settings offer
    @Test
    public void soundWithoutPermissionAsksThenOffersAppSettings() {
        // No permission is granted here, so tapping sound shows the explanation dialog first.
        MyPreferencesActivity a = open(false);
        click(a, "sound");
        // press returns the dialog whose positive button was pressed, so its message identifies it
        // as the storage permission dialog.
        assertEquals(a.getString(R.string.storage_permission_message),
                shadowOf(press(BUTTON_POSITIVE)).getMessage());
        // The permission request is recorded as a start for result with request code 2, the code
        // fed back below.
        assertEquals(2, shadowOf(a).getNextStartedActivityForResult().requestCode);
        assertArrayEquals(new String[]{READ}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // While the rationale still shows, a denial is not final and the never-ask flag stays
        // false.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        a.onRequestPermissionsResult(2, new String[]{READ}, new int[]{PERMISSION_DENIED});
        assertFalse(prefs.getBoolean("ReadSdNeverAskAgain", false));
        // Denied with no rationale to show counts as final, so the flag is stored.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, false);
        a.onRequestPermissionsResult(2, new String[]{READ}, new int[]{PERMISSION_DENIED});
        assertTrue(prefs.getBoolean("ReadSdNeverAskAgain", false));
        // With the flag set, the next tap offers the app's settings page instead of asking again.
        click(a, "sound");
        assertEquals(a.getString(R.string.settings_permission),
                shadowOf(press(BUTTON_POSITIVE)).getMessage());
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        // A result of 0 is PackageManager.PERMISSION_GRANTED, after which the picker must open.
        a.onRequestPermissionsResult(2, new String[]{READ}, new int[]{0});
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER,
                shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    // The volume dialog starts at the stored volume; OK stores the new one, Cancel keeps it
    @Test
    public void volumeDialogStoresOnOkOnly() {
        // Volume is stored as an int; the dialog must start its SeekBar at 40.
        prefs.edit().putInt("volume", 40).commit();
        MyPreferencesActivity a = open(false);
        click(a, "volume");
        // The dialog's custom view is the SeekBar itself.
        SeekBar bar = (SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(40, bar.getProgress());
        bar.setProgress(70);
        press(BUTTON_POSITIVE);
        assertEquals(70, new AlarmSettings(a).getVolume());
        // Reopening shows 70, the value the OK press stored; Cancel below must leave it.
        click(a, "volume");
        bar = (SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(70, bar.getProgress());
        bar.setProgress(10);
        press(BUTTON_NEGATIVE);
        assertEquals(70, new AlarmSettings(a).getVolume());
    }

    // Choosing a language stores its code and the screen is recreated in it
    @Test
    public void languageChoiceRecreatesScreenInIt() {
        // The controller is kept because recreating swaps the activity it holds; c.get() then
        // returns the new instance.
        ActivityController<MyPreferencesActivity> c = start(screen(false));
        MyPreferencesActivity old = c.get();
        String key = old.getString(R.string.key_preference_language);
        choose(pref(old, key), "fr");
        assertNotSame(old, c.get());
        assertEquals("fr", prefs.getString(key, null));
        assertEquals("fr", c.get().getResources().getConfiguration().locale.getLanguage());
        // Locale.getDefault is process-wide, so choosing a language changes it beyond this
        // activity.
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    // A purchase restarts a non-premium screen into MainActivity; premium hides remove ads
    @Test
    public void purchaseRestartsIntoMainAndPremiumHidesRemoveAds() throws Exception {
        // Puts an unacknowledged remove_ads purchase, with an empty signature, into the test
        // billing client's store.
        BillingClient.addPurchaseForTest(new Purchase("{\"productIds\":[\"remove_ads\"],"
                + "\"purchaseState\":1,\"purchaseToken\":\"t\",\"acknowledged\":false}", ""));
        MyPreferencesActivity a = open(false);
        // A non-premium screen that finds the purchase finishes and starts MainActivity.
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        MyPreferencesActivity premium = open(true);
        assertFalse(premium.isFinishing());
        // On the premium screen the removeAds preference is removed, so the lookup returns null.
        assertNull(pref(premium, "removeAds"));
    }

    // Offline shows no-internet; a cancelled flow changes nothing; disconnected shows the error
    @Test
    public void removeAdsErrorPaths() {
        MyPreferencesActivity a = open(false);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The online network info is kept so it can be restored after the offline check.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(a, "removeAds");
        assertTrue(snackbar(a, R.string.no_internet));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the flow ends without a purchase: the screen stays open, nothing starts and
        // no error shows.
        click(a, "removeAds");
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(snackbar(a, R.string.error_purchase_remove_ads));
        // Ends the connection of the shared billing holder, so the next click must show the
        // purchase error.
        BillingClientLifecycle.instance.endConnection();
        click(a, "removeAds");
        assertTrue(snackbar(a, R.string.error_purchase_remove_ads));
    }
}
