// Stand-in for AndroidX PreferenceFragmentCompat: a framework PreferenceFragment host shows the preferences XML.
package androidx.preference;

import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

public abstract class PreferenceFragmentCompat extends Fragment {
    private final Host preferenceHost;

    public PreferenceFragmentCompat() {
        this(new Host());
    }

    private PreferenceFragmentCompat(Host host) {
        super(host);
        preferenceHost = host;
        host.target = this;
    }

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    public void setPreferencesFromResource(int xmlRes, String rootKey) {
        // rootKey is ignored in this stub, where AndroidX shows only the screen under that key.
        preferenceHost.addPreferencesFromResource(xmlRes);
    }

    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        android.preference.Preference preference = preferenceHost.findPreference(key);
        // A fresh plain wrapper on each call, where AndroidX returns the inflated Preference
        // object itself.
        return preference == null ? null : (T) new Preference(preference);
    }

    /** The framework fragment behind a PreferenceFragmentCompat. */
    public static class Host extends android.preference.PreferenceFragment {
        PreferenceFragmentCompat target;

        public Host() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (target != null) {
                // rootKey is always null here, where AndroidX passes the fragment's root key
                // argument.
                target.onCreatePreferences(savedInstanceState, null);
            }
            forward(Lifecycle.Event.ON_CREATE, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (target != null) {
                target.onViewCreated(view, savedInstanceState);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            forward(Lifecycle.Event.ON_START, null);
        }

        @Override
        public void onResume() {
            super.onResume();
            forward(Lifecycle.Event.ON_RESUME, null);
        }

        @Override
        public void onPause() {
            forward(Lifecycle.Event.ON_PAUSE, null);
            super.onPause();
        }

        @Override
        public void onStop() {
            forward(Lifecycle.Event.ON_STOP, null);
            super.onStop();
        }

        @Override
        public void onDestroy() {
            forward(Lifecycle.Event.ON_DESTROY, null);
            super.onDestroy();
        }

        private void forward(Lifecycle.Event event, Bundle savedInstanceState) {
            if (target != null) {
                target.performLifecycleEvent(event, savedInstanceState);
            }
        }
    }
}
