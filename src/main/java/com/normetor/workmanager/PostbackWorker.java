/*
 * WorkManager job that reads a raw install referrer and a timestamp from its input, parses the
 * referrer into key/value pairs and posts a form-style report to one of two remote URLs from
 * RemoteConfigHelper. When the referrer has a non-empty aff_sub, that value is stored in
 * ConfigStore and sent as transaction_id to the referrer postback URL. Otherwise "ORGANIC" is
 * stored, and utm_source and utm_medium are sent to the organic URL. Any exception on the way ends
 * the job with failure.
 */
package com.normetor.workmanager;

import app.battery.ConfigStore;
import app.battery.RemoteConfigHelper;
import util.Requester;
import util.RootDetector;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class PostbackWorker extends Worker {

    private final Context appContext;

    public PostbackWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.appContext = appContext;
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            Data inputData = getInputData();
            // If rawReferrer is absent it is null, parseReferrer throws on split, and the catch
            // below returns failure.
            String rawReferrer = inputData.getString("rawReferrer");
            // A missing timestamp is sent as 0.
            long timestamp = inputData.getLong("timestamp", 0L);

            String deviceId = getAndroidId();
            String country = getSimCountry();
            String appName = appContext.getPackageName();
            HashMap<String, String> map = parseReferrer(rawReferrer);

            String aff_sub = map.get("aff_sub");
            String utm_source = map.get("utm_source");
            String utm_medium = map.get("utm_medium");

            ConfigStore config = new ConfigStore(appContext);
            String url;
            String data;

            // The branch needs aff_sub both present and non-empty. An empty value counts as
            // organic.
            if (aff_sub != null && !aff_sub.equalsIgnoreCase("")) {
                config.put("aff_sub", aff_sub);
                // Only the referrer-derived values are URL-encoded. The device id, country and app
                // name are appended as they are.
                data = "transaction_id=" + URLEncoder.encode(aff_sub, "UTF-8")
                        + "&device_id=" + deviceId
                        + "&country=" + country
                        + "&app_name=" + appName
                        + "&is_rooted=" + RootDetector.isRooted()
                        + "&timestamp=" + timestamp
                        + "&os=" + Build.VERSION.SDK_INT;
                url = RemoteConfigHelper.getPostbackReferrerUrl();

            } else {
                // No affiliate id in the referrer: report as an organic install
                if (utm_source == null) utm_source = "";
                if (utm_medium == null) utm_medium = "";

                config.put("aff_sub", "ORGANIC");

                data = "&device_id=" + deviceId
                        + "&country=" + country
                        + "&app_name=" + appName
                        + "&is_rooted=" + RootDetector.isRooted()
                        + "&source=" + URLEncoder.encode(utm_source, "UTF-8")
                        + "&medium=" + URLEncoder.encode(utm_medium, "UTF-8")
                        + "&timestamp=" + timestamp
                        + "&os=" + Build.VERSION.SDK_INT;
                url = RemoteConfigHelper.getPostbackOrganicUrl();
            }

            // Success is reported only after send returns without throwing. Otherwise the catch
            // turns the error into failure.
            Requester.send(url, data);
            return ListenableWorker.Result.success();

        } catch (Exception ignored) {
            return ListenableWorker.Result.failure();
        }
    }

    private String getSimCountry() {
        try {
            TelephonyManager tm =
                    (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception while reading the SIM country, such as a missing service, gives an
            // empty string instead.
            return tm.getSimCountryIso();
        } catch (Exception e) {
            return "";
        }
    }

    private String getAndroidId() {
        try {
            // Any exception while reading ANDROID_ID gives an empty string instead of failing the
            // job.
            return Settings.Secure.getString(
                    appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Splits on '&' and URL-decodes each key and value. Example: "aff_sub=ab%3D1&utm_source=g+x"
     * gives {aff_sub: "ab=1", utm_source: "g x"}.
     */
    public HashMap<String, String> parseReferrer(String referrer) throws UnsupportedEncodingException {
        HashMap<String, String> map = new HashMap<>();
        String[] parts = referrer.split("&");

        for (String part : parts) {
            // Only the first '=' splits a part, so values may contain '='. A part without one,
            // including an empty referrer, is skipped.
            int idx = part.indexOf("=");
            if (idx == -1) continue;
            String key = URLDecoder.decode(part.substring(0, idx), "UTF-8");
            String val = URLDecoder.decode(part.substring(idx + 1), "UTF-8");
            // A repeated key keeps the value of its last occurrence.
            map.put(key, val);
        }
        return map;
    }
}
