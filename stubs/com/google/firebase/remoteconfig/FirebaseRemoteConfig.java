// Stand-in for Firebase Remote Config: XML defaults, overridden by values fetched as a JSON object
// from the address in the system property firebase.remoteconfig.url.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Application application = ActivityThread.currentApplication();
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private volatile Map<String, String> activated = new ConcurrentHashMap<>();

    // One per application (a test host makes a new application for each test).
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null || instance.application != ActivityThread.currentApplication()) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    // Reads <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>.
    public Task<Void> setDefaultsAsync(int xmlResId) {
        try (XmlResourceParser parser =
                     application.getResources().getXml(xmlResId)) {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText().trim();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())
                        && key != null) {
                    defaults.put(key, parser.nextText().trim());
                    key = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the defaults resource " + xmlResId, e);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            // An activated value that is not a number gives 0 here; Firebase then falls back to
            // the default.
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        String address = System.getProperty("firebase.remoteconfig.url");
        if (address == null || address.isEmpty()) {
            source.setResult(false);
            return source.getTask();
        }
        // Each call fetches afresh on its own thread; Firebase reuses cached values within a
        // minimum fetch interval.
        new Thread(() -> {
            try {
                activated = fetch(address);
                // Any successful fetch reports true; Firebase reports true only when the fetched
                // values were newly activated.
                source.setResult(true);
            } catch (Exception e) {
                // A failed fetch completes with false; in Firebase the task fails instead.
                source.setResult(false);
            }
        }, "remote-config-fetch").start();
        return source.getTask();
    }

    private static Map<String, String> fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> values = new ConcurrentHashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, String.valueOf(json.get(key)));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }
}
