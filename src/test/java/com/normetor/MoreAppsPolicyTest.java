/*
 * Robolectric tests for the More Apps list and the privacy policy screen. A TestHost local HTTP
 * server serves the app feed and the remote config that points at it; connectivity is switched off
 * through the shadow ConnectivityManager. Each test builds its screens either directly or through
 * the intent that MainActivity starts, waits for off-thread loading with TestHost.waitFor, and
 * checks views, toasts, drawn dividers and started intents.
 */
package com.normetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsPolicyTest {

    /**
     * A fresh server per test; tearDown closes it, which stops the server and clears the remote
     * config URL property.
     */
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        // Billing state outlives a test, so it is cleared before any activity starts.
        TestHost.resetBilling();
        TestHost.setBattery(50, BatteryManager.BATTERY_PLUGGED_USB);
        host = new TestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Uses 0 to mean the More Apps button and any other value as a menu item id; generated
     * resource ids are never 0. Returns the intent MainActivity started.
     */
    private Intent fromMain(int menuItem) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (menuItem == 0) {
            main.findViewById(R.id.btnMoreApps).performClick();
        } else {
            shadowOf(main).clickMenuItem(menuItem);
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * A null active network is how the shadow reports being offline.
     */
    private static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Depth-first search of the view tree; contentEquals compares the text as a CharSequence, so
     * styled text still matches a plain String.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The instanceof check in the loop condition makes a plain view end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    // The feed is listed with dividers, a row opens its store page, the banner stays hidden on no fill.
    @Test
    public void moreAppsListsFeedAndOpensStorePage() {
        // Two entries: Torch has an attribution and an icon URL that answers 404, Notes has
        // neither, so rows must render without an icon.
        host.serve("/apps", 200, "[{\"title\":\"Torch\",\"attribution\":\"A\",\"package\":\"org.torch\","
                + "\"icon\":\"" + host.url("/torch.png") + "\"},{\"title\":\"Notes\",\"package\":\"org.notes\"}]")
                .serve("/torch.png", 404, "");
        host.activateRemoteConfig(Map.of("more_apps", host.url("/apps")));
        Intent intent = fromMain(0);
        assertEquals(MoreAppsActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true means this only passes if the extra was put explicitly as false.
        assertFalse(intent.getBooleanExtra("premium", true));

        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        ViewGroup list = activity.findViewById(R.id.recyclerView);
        // A bottom above 0 shows the second row has been laid out, not only added.
        TestHost.waitFor(() -> list.getChildCount() == 2 && list.getChildAt(1).getBottom() > 0);
        assertEquals("Torch", ((TextView) list.getChildAt(0).findViewById(R.id.txtAppTitle)).getText());
        assertEquals("Notes", ((TextView) list.getChildAt(1).findViewById(R.id.txtAppTitle)).getText());
        // The icon request reaching the server confirms the 404 path was actually taken.
        TestHost.waitFor(() -> host.requests.stream().anyMatch(r -> r.startsWith("GET /torch.png")));
        assertEquals(View.GONE, activity.findViewById(R.id.mBannerAdView).getVisibility());

        // Draws the list into a Canvas subclass that records each drawRect(RectF, Paint) call;
        // with two rows exactly one divider is expected, at the first row's bottom edge.
        List<RectF> rects = new ArrayList<>();
        list.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                rects.add(new RectF(rect));
            }
        });
        assertEquals(1, rects.size());
        assertEquals(list.getChildAt(0).getBottom(), rects.get(0).top, 0);

        list.getChildAt(1).performClick();
        // Clicking the second row must open the store details page for its package with the
        // referrer parameter.
        assertEquals("https://play.google.com/store/apps/details?id=org.notes&referrer=utm_source%3DBattery Alarm",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // Error paths: offline shows the no-internet bar on both screens; an unreadable feed toasts the error.
    @Test
    public void offlineAndUnreadableFeed() {
        // A 200 answer whose body is not JSON, so the feed download succeeds but parsing fails.
        host.serve("/apps", 200, "not json");
        host.activateRemoteConfig(Map.of("more_apps", host.url("/apps")));
        // The config is activated first while the network is still up; the no-internet bar and the
        // error toast are then both expected.
        goOffline();
        String noInternet = RuntimeEnvironment.getApplication().getString(R.string.no_internet);

        Activity apps = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        assertTrue(shows(apps.getWindow().getDecorView(), noInternet));
        String error = apps.getString(R.string.error_loading_apps);
        TestHost.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // Neither the offline state nor the bad feed may leave rows in the list.
        assertEquals(0, ((ViewGroup) apps.findViewById(R.id.recyclerView)).getChildCount());

        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertTrue(shows(policy.getWindow().getDecorView(), noInternet));
        // Offline, the WebView is expected never to be asked to load a URL.
        assertNull(shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    // The privacy policy loads online with a progress bar from page start to finish.
    @Test
    public void privacyPolicyLoadsWithProgress() {
        Intent intent = fromMain(R.id.actionPrivacyPolicy);
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        WebView web = policy.findViewById(R.id.webView);
        View progress = policy.findViewById(R.id.progressBar);
        // The address the policy screen is expected to load when online.
        assertEquals("https://policy.example/home", shadowOf(web).getLastLoadedUrl());
        assertFalse(shows(policy.getWindow().getDecorView(), policy.getString(R.string.no_internet)));

        // The shadow WebView does not run page loads, so the client's start and finish callbacks
        // are called by hand.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://policy.example/home", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://policy.example/home");
        assertEquals(View.GONE, progress.getVisibility());
    }
}
