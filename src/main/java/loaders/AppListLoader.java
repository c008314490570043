package loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.battery.RemoteConfigHelper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import model.AdItem;

/**
 * Loads the more-apps feed, a JSON array of apps at the remote config's more_apps address, as a
 * list of AdItem.
 */
public class AppListLoader extends AsyncTaskLoader<List<Object>> {

    public AppListLoader(Context context) {
        super(context);
    }

    @Override
    public List<Object> loadInBackground() {
        return readApps();
    }

    /**
     * Null when the feed cannot be read or parsed.
     */
    public static List<Object> readApps() {
        try (InputStream in = new URL(RemoteConfigHelper.getMoreAppsUrl()).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            JSONArray entries = new JSONArray(body.toString("UTF-8"));
            List<Object> apps = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                apps.add(new AdItem(entries.getJSONObject(i)));
            }
            return apps;
        } catch (Exception e) {
            return null;
        }
    }
}
