// Stand-in for AndroidX Fragment: a framework "host" fragment, driven by the framework FragmentManager, forwards its callbacks here.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class Fragment implements LifecycleOwner {
    private static final Map<android.app.Fragment, WeakReference<Fragment>> OWNERS = new WeakHashMap<>();

    final android.app.Fragment host;
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private Bundle arguments;

    public Fragment() {
        this(new Host());
        ((Host) host).target = this;
    }

    /** For fragments whose host is another framework fragment kind (PreferenceFragmentCompat). */
    protected Fragment(android.app.Fragment host) {
        this.host = host;
        OWNERS.put(host, new WeakReference<>(this));
    }

    static Fragment ofHost(android.app.Fragment host) {
        WeakReference<Fragment> ref = host == null ? null : OWNERS.get(host);
        return ref == null ? null : ref.get();
    }

    /** Runs the callback of a lifecycle event and moves getLifecycle() with it; called by the hosts. */
    protected final void performLifecycleEvent(Lifecycle.Event event, Bundle savedInstanceState) {
        boolean up = event == Lifecycle.Event.ON_CREATE || event == Lifecycle.Event.ON_START
                || event == Lifecycle.Event.ON_RESUME;
        if (!up) {
            lifecycle.handleLifecycleEvent(event);
        }
        switch (event) {
            case ON_CREATE: onCreate(savedInstanceState); break;
            case ON_START: onStart(); break;
            case ON_RESUME: onResume(); break;
            case ON_PAUSE: onPause(); break;
            case ON_STOP: onStop(); break;
            case ON_DESTROY: onDestroy(); break;
            default: break;
        }
        if (up) {
            lifecycle.handleLifecycleEvent(event);
        }
    }

    public void onCreate(Bundle savedInstanceState) { }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) { }
    public void onStart() { }
    public void onResume() { }
    public void onPause() { }
    public void onStop() { }
    public void onDestroy() { }
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { }
    public void onPrepareOptionsMenu(Menu menu) { }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    /**
     * Arguments are only kept in this field, with no check, unlike AndroidX. AndroidX throws
     * IllegalStateException once the fragment is added and its state saved, and it keeps the
     * arguments across recreation.
     */
    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final Resources getResources() {
        return host.getResources();
    }

    public final boolean isAdded() {
        return host.isAdded();
    }

    public final boolean isRemoving() {
        return host.isRemoving();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        host.setHasOptionsMenu(hasMenu);
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    /** The framework fragment behind an androidx Fragment; shows the dialog of a DialogFragment. */
    public static class Host extends android.app.DialogFragment {
        Fragment target;

        /**
         * When the framework recreates a Host from saved state, it uses this constructor, so
         * target stays null and no androidx Fragment gets the callbacks. AndroidX instead builds a
         * new instance of the fragment's own class.
         */
        public Host() { }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setShowsDialog(target instanceof DialogFragment);
            if (target != null) {
                target.performLifecycleEvent(Lifecycle.Event.ON_CREATE, savedInstanceState);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return target instanceof DialogFragment
                    ? ((DialogFragment) target).onCreateDialog(savedInstanceState)
                    : super.onCreateDialog(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return target == null ? null : target.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            if (target != null) {
                target.onViewCreated(view, savedInstanceState);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            forward(Lifecycle.Event.ON_START);
        }

        @Override
        public void onResume() {
            super.onResume();
            forward(Lifecycle.Event.ON_RESUME);
        }

        @Override
        public void onPause() {
            forward(Lifecycle.Event.ON_PAUSE);
            super.onPause();
        }

        @Override
        public void onStop() {
            forward(Lifecycle.Event.ON_STOP);
            super.onStop();
        }

        @Override
        public void onDestroy() {
            forward(Lifecycle.Event.ON_DESTROY);
            super.onDestroy();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            if (target != null) {
                target.onCreateOptionsMenu(menu, inflater);
            }
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            if (target != null) {
                target.onPrepareOptionsMenu(menu);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return target != null && target.onOptionsItemSelected(item);
        }

        private void forward(Lifecycle.Event event) {
            if (target != null) {
                target.performLifecycleEvent(event, null);
            }
        }
    }
}
