// Stand-in for AndroidX LoaderManager: one per owner; keeps loaders by id and hands their results to the callbacks.
package androidx.loader.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.loader.content.Loader;
import java.util.HashMap;
import java.util.Map;

public class LoaderManager {
    private static final Map<LifecycleOwner, LoaderManager> MANAGERS = new HashMap<>();

    private final Map<Integer, Entry<?>> entries = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    private LoaderManager() {
    }

    /**
     * Managers are kept in a static map by owner, so unlike AndroidX, which keeps loaders in a
     * ViewModel, they do not outlive a configuration change.
     */
    public static LoaderManager getInstance(LifecycleOwner owner) {
        LoaderManager manager = MANAGERS.get(owner);
        if (manager == null) {
            LoaderManager created = new LoaderManager();
            MANAGERS.put(owner, created);
            owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    MANAGERS.remove(owner);
                    created.destroy();
                }
            });
            manager = created;
        }
        return manager;
    }

    @SuppressWarnings("unchecked")
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        Entry<D> entry = (Entry<D>) entries.get(id);
        if (entry != null) {
            entry.callbacks = callbacks;
            if (entry.hasResult) {
                main.post(() -> entry.deliver(callbacks));
            }
            return entry.loader;
        }
        Entry<D> created = new Entry<>(callbacks.onCreateLoader(id, args), callbacks);
        entries.put(id, created);
        // A loader delivers on the main thread (AsyncTaskLoader posts its result there).
        created.loader.registerListener(id, (loader, data) -> {
            created.result = data;
            created.hasResult = true;
            created.deliver(created.callbacks);
        });
        // Loads at once and delivers whatever the owner's state, where AndroidX starts loaders
        // through startLoading and delivers only while the owner is started.
        created.loader.forceLoad();
        return created.loader;
    }

    private void destroy() {
        destroyed = true;
        for (Entry<?> entry : entries.values()) {
            entry.reset();
        }
        entries.clear();
    }

    private class Entry<D> {
        final Loader<D> loader;
        LoaderCallbacks<D> callbacks;
        D result;
        boolean hasResult;

        Entry(Loader<D> loader, LoaderCallbacks<D> callbacks) {
            this.loader = loader;
            this.callbacks = callbacks;
        }

        void deliver(LoaderCallbacks<D> to) {
            if (!destroyed && to == callbacks) {
                to.onLoadFinished(loader, result);
            }
        }

        /**
         * Calls onLoaderReset even if no data was delivered, unlike AndroidX.
         */
        void reset() {
            callbacks.onLoaderReset(loader);
        }
    }

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }
}
