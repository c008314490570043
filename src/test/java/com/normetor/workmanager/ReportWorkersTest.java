/*
 * Robolectric tests that check the form bodies the app POSTs to a local TestHost, both after an
 * install-referrer broadcast and when RetentionWorker runs. setUp fixes the device id and SIM
 * country that every body carries. It also points three remote-config URL keys at host paths that
 * answer 200 with an empty body, and tearDown closes the host. Each test triggers the work and
 * then reads the request back through post, and installedAgo sets the first-install time that the
 * day counts are checked against.
 */
package com.normetor.workmanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.normetor.MainActivity;
import com.normetor.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.battery.ConfigStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportWorkersTest {

    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    private Application app;
    private ConfigStore store;
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        TestHost.resetBilling();
        app = RuntimeEnvironment.getApplication();
        store = new ConfigStore(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        host = new TestHost().serve("/ref", 200, "").serve("/org", 200, "").serve("/ret", 200, "");
        host.activateRemoteConfig(Map.of("postback_referrer_url", host.url("/ref"),
                "postback_organic_url", host.url("/org"), "retention_url", host.url("/ret")));
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Takes requests off the host queue until one starts with "POST ", the path and a space,
     * dropping the others, and returns what follows. path.length() + 6 covers "POST ", the path
     * and the space, so "POST /ref a=1" gives "a=1". Returns null if millis pass with no match.
     */
    private String post(String path, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each poll waits only for the time left to the shared deadline. Once that has passed, a
        // queued request is still taken, but an empty queue ends the loop.
        for (String r; (r = host.requests.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (r.startsWith("POST " + path + " ")) {
                return r.substring(path.length() + 6);
            }
        }
        return null;
    }

    private void sendReferrer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Running the main looper delivers the broadcast before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long installedAgo(long millis) {
        long install = System.currentTimeMillis() - millis;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = install;
        return install;
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(time));
    }

    // An install referrer with aff_sub stores it and posts the affiliate postback.
    @Test
    public void affiliateReferrerPostsToReferrerUrl() throws Exception {
        long before = System.currentTimeMillis();
        // %20 is decoded, so "abc d" is stored, and it is sent form-encoded as abc+d.
        sendReferrer("utm_source=ads&aff_sub=abc%20d");
        String body = post("/ref", 10000);
        Matcher m = Pattern.compile("transaction_id=abc\\+d&device_id=dev1&country=de&app_name=com\\.normetor"
                + "&is_rooted=(true|false)&timestamp=(\\d+)&os=35").matcher(body);
        assertTrue(body, m.matches());
        long sent = Long.parseLong(m.group(2));
        // The timestamp must fall between the start of the test and this check, so it is the send
        // time in milliseconds.
        assertTrue(sent >= before && sent <= System.currentTimeMillis());
        assertEquals("abc d", store.getString("aff_sub"));
    }

    // A part without '=' is skipped; an empty aff_sub is an organic install.
    @Test
    public void brokenPartSkippedAndEmptyAffSubIsOrganic() throws Exception {
        sendReferrer("utm_source=google&broken&utm_medium=cpc&aff_sub=");
        String body = post("/org", 10000);
        // The expected body starts with '&' and has no transaction_id; source and medium come from
        // utm_source and utm_medium.
        assertTrue(body, body.matches("&device_id=dev1&country=de&app_name=com\\.normetor&is_rooted=(true|false)"
                + "&source=google&medium=cpc&timestamp=\\d+&os=35"));
        assertEquals("ORGANIC", store.getString("aff_sub"));
    }

    // The main screen's start runs the retention ping with the stored aff_sub on a listed day.
    @Test
    public void mainActivityStartSendsRetentionPing() throws Exception {
        TestHost.setBattery(50, BatteryManager.BATTERY_PLUGGED_USB);
        store.put("aff_sub", "abc");
        // 7 days and 1 hour gives 7 whole days, so days_diff=7, and the extra hour keeps the age
        // off a day boundary.
        long install = installedAgo(7 * DAY + HOUR);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("transaction_id=abc&device_id=dev1&install_date=" + date(install) + "&active_date="
                + date(System.currentTimeMillis()) + "&days_diff=7&app_name=Battery+Alarm", post("/ret", 10000));
    }

    // Whole days are counted and only the listed days send a ping.
    @Test
    public void retentionOnlyOnListedDays() throws Exception {
        // Counting whole days, 47 h gives 1 and 30 d 1 h gives 30, and both post; 5 d 1 h gives 5
        // and 31 d 1 h gives 31, and neither posts.
        long[] ages = {47 * HOUR, 30 * DAY + HOUR, 5 * DAY + HOUR, 31 * DAY + HOUR};
        String[] days = {"1", "30", null, null};
        for (int i = 0; i < ages.length; i++) {
            installedAgo(ages[i]);
            WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(RetentionWorker.class)
                    .setInputData(new Data.Builder().putString("affSub", "x").build()).build());
            // Cases that must not post wait only 1.5 s, and a null body then means no POST to /ret
            // arrived in that time.
            String body = post("/ret", days[i] == null ? 1500 : 10000);
            assertEquals(days[i], body == null ? null : body.replaceAll(".*days_diff=(\\d+).*", "$1"));
        }
    }
}
