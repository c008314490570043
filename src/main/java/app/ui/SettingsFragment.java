package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.normetor.R;

/**
 * Shows the settings of R.xml.preferences. List and check box settings are stored by the
 * preferences themselves; sound, volume and remove ads are handed to the host activity.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        final SettingsListener listener = (SettingsListener) getActivity();
        final SettingsCallbacks callbacks = (SettingsCallbacks) getActivity();

        findPreference("sound").setOnPreferenceClickListener(preference -> {
            listener.onRingtoneClick();
            return true;
        });
        findPreference("volume").setOnPreferenceClickListener(preference -> {
            callbacks.showVolumeDialog(PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getInt("volume", 100));
            return true;
        });
        findPreference("removeAds").setOnPreferenceClickListener(preference -> {
            listener.onRemoveAdsClick();
            return true;
        });
        // The new language is stored once this returns true; the screen is then built again in
        // it.
        findPreference(getResources().getString(R.string.key_preference_language))
                .setOnPreferenceChangeListener((preference, newValue) -> {
                    new Handler(Looper.getMainLooper()).post(getActivity()::recreate);
                    return true;
                });

        Bundle args = getArguments();
        if (args != null && args.getBoolean("premium")) {
            refreshSettings();
        }
    }

    /**
     * Applies the premium state: the remove-ads entry goes.
     */
    public void refreshSettings() {
        Preference removeAds = findPreference("removeAds");
        if (removeAds != null) {
            removeAds.setVisible(false);
        }
    }

    public interface SettingsListener {
        void onRingtoneClick();

        void onRemoveAdsClick();
    }

    public interface SettingsCallbacks {
        void showVolumeDialog(int volumePercent);
    }
}
