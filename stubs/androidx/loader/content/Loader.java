// Stand-in for AndroidX Loader: loads data and hands it to its LoaderManager.
package androidx.loader.content;

import android.content.Context;

public class Loader<D> {
    private final Context context;
    private OnLoadCompleteListener<D> listener;

    public Loader(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void registerListener(int id, OnLoadCompleteListener<D> listener) {
        // Replaces any earlier listener, where AndroidX throws if one is already registered.
        this.listener = listener;
    }

    public void deliverResult(D data) {
        if (listener != null) {
            listener.onLoadComplete(this, data);
        }
    }

    public void forceLoad() {
    }

    public interface OnLoadCompleteListener<D> {
        void onLoadComplete(Loader<D> loader, D data);
    }
}
