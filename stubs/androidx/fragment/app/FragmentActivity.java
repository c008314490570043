// Stand-in for AndroidX FragmentActivity: a framework Activity that is a LifecycleOwner, with fragments and activity results.
package androidx.fragment.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import java.util.HashMap;
import java.util.Map;

public class FragmentActivity extends Activity implements LifecycleOwner {
    private static final int FIRST_REQUEST_CODE = 0xF000;

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final Map<Integer, ActivityResultCallback<ActivityResult>> resultCallbacks = new HashMap<>();
    private FragmentManager fragmentManager;

    /**
     * Activity.registerActivityLifecycleCallbacks exists only from API 29, so this lifecycle needs
     * that level, while AndroidX FragmentActivity drives its lifecycle on older versions too.
     */
    public FragmentActivity() {
        // The framework calls these around this activity's own callbacks: ON_CREATE once onCreate
        // (where observers are added) has returned, the downward events before the framework's own.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity a, Bundle state) { lifecycle.handleLifecycleEvent(Event.ON_CREATE); }
            @Override
            public void onActivityPostStarted(Activity a) { lifecycle.handleLifecycleEvent(Event.ON_START); }
            @Override
            public void onActivityPostResumed(Activity a) { lifecycle.handleLifecycleEvent(Event.ON_RESUME); }
            @Override
            public void onActivityPrePaused(Activity a) { lifecycle.handleLifecycleEvent(Event.ON_PAUSE); }
            @Override
            public void onActivityPreStopped(Activity a) { lifecycle.handleLifecycleEvent(Event.ON_STOP); }
            @Override
            public void onActivityPreDestroyed(Activity a) { lifecycle.handleLifecycleEvent(Event.ON_DESTROY); }
            @Override
            public void onActivityCreated(Activity a, Bundle state) { }
            @Override
            public void onActivityStarted(Activity a) { }
            @Override
            public void onActivityResumed(Activity a) { }
            @Override
            public void onActivityPaused(Activity a) { }
            @Override
            public void onActivityStopped(Activity a) { }
            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override
            public void onActivityDestroyed(Activity a) { }
        });
    }

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager());
        }
        return fragmentManager;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * Registering after the activity has started raises no error here, unlike AndroidX, which
     * throws IllegalStateException then. Request codes simply count up, one per registration.
     */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        int requestCode = FIRST_REQUEST_CODE + resultCallbacks.size();
        resultCallbacks.put(requestCode, result ->
                callback.onActivityResult(contract.parseResult(result.getResultCode(), result.getData())));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                startActivityForResult(contract.createIntent(FragmentActivity.this, input), requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback<ActivityResult> callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(new ActivityResult(resultCode, data));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
