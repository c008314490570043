/*
 * Returns four string settings from the Firebase Remote Config singleton, each read by its own
 * fixed key; no fetch is started here. Each value is whatever the singleton holds at call time:
 * either fetched and activated values or the in-app defaults.
 */
package app.battery;

import com.normetor.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigHelper {

    /**
     * Called anew by every getter, so R.xml.remote_config_defaults is passed to setDefaultsAsync before any key
     * is read.
     */
    private static FirebaseRemoteConfig getRemoteConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        return firebaseRemoteConfig;
    }

    public static String getMoreAppsUrl() {
        return getRemoteConfig().getString("more_apps");
    }

    public static String getRetentionUrl() {
        return getRemoteConfig().getString("retention_url");
    }

    public static String getPostbackOrganicUrl() {
        return getRemoteConfig().getString("postback_organic_url");
    }

    public static String getPostbackReferrerUrl() {
        return getRemoteConfig().getString("postback_referrer_url");
    }
}
