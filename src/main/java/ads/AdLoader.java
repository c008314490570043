package ads;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

import loaders.AppListLoader;
import model.AdItem;

/**
 * Loads the app promoted on the main screen's card: the first app of the more-apps feed that is
 * not this one. Null when there is none or the feed cannot be read.
 */
public class AdLoader extends AsyncTaskLoader<AdItem> {

    public AdLoader(Context context) {
        super(context);
    }

    @Override
    public AdItem loadInBackground() {
        List<Object> apps = AppListLoader.readApps();
        if (apps == null) {
            return null;
        }
        for (Object app : apps) {
            AdItem item = (AdItem) app;
            if (!item.getPackageName().equals(getContext().getPackageName())) {
                return item;
            }
        }
        return null;
    }
}
