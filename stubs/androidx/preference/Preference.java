// Stand-in for AndroidX Preference: wraps a framework Preference inflated from the preferences XML.
package androidx.preference;

import android.preference.PreferenceGroup;

public class Preference {
    private final android.preference.Preference preference;

    Preference(android.preference.Preference preference) {
        this.preference = preference;
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        preference.setOnPreferenceClickListener(listener == null ? null
                : p -> listener.onPreferenceClick(this));
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        preference.setOnPreferenceChangeListener(listener == null ? null
                : (p, newValue) -> listener.onPreferenceChange(this, newValue));
    }

    /**
     * Hiding removes the preference from its parent for good and showing does nothing, unlike
     * AndroidX, which toggles visibility.
     */
    public void setVisible(boolean visible) {
        PreferenceGroup parent = preference.getParent();
        if (!visible && parent != null) {
            parent.removePreference(preference);
        }
    }

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }
}
