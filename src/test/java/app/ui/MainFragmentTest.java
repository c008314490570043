/*
 * Robolectric tests of MainActivity's main screen against a TestHost that serves given paths.
 * Remote-config values decide the toolbar's update item and the stored priority, a served app feed
 * fills the promotion card, and a billing purchase hides the card. setUp resets billing, fixes the
 * battery and opens the host, and tearDown closes the host. Results that arrive later are polled
 * for with TestHost.waitFor, and the menu is read only after idling the main looper.
 */
package app.ui;

import android.content.DialogInterface;
import android.graphics.drawable.LayerDrawable;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.android.billingclient.api.*;
import com.normetor.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;

import app.battery.ConfigStore;
import badge.BadgeDrawable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private TestHost host;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Billing is reset for each test, since removeAdsPurchaseHidesAppsCard adds a purchase.
        TestHost.resetBilling();
        TestHost.setBattery(50, BatteryManager.BATTERY_PLUGGED_USB);
        host = new TestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void start() {
        // Each call builds a new activity through full setup and runs its posted main-thread work;
        // noUpdateUnlessNewer calls it twice.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MenuItem updateItem() {
        // Idles first so a pending menu rebuild has run before the item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.actionUpdate);
    }

    private long priority() {
        // Reads the stored "aPriority" value, or 0 when it is absent.
        return new ConfigStore(activity).getLong("aPriority", 0);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    // A newer version_update shows the badged update item; its dialog opens the store; a_priority is kept.
    @Test
    public void newerVersionOffersUpdate() {
        // version_update 2 must count as newer and show the item, while 1, in noUpdateUnlessNewer,
        // must not.
        host.activateRemoteConfig(Map.of("version_update", "2", "a_priority", "3"));
        start();
        TestHost.waitFor(() -> updateItem().isVisible());
        LayerDrawable icon = (LayerDrawable) updateItem().getIcon();
        assertTrue(icon.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);
        assertEquals(3, priority());
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionUpdate, 0);
        // Confirming the dialog must start a store-page view for this app's own package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.normetor",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // An equal version offers nothing; an unreadable config keeps the default a_priority 7.
    @Test
    public void noUpdateUnlessNewer() {
        // A 500 at the config path makes the fetch fail; the stored priority must then become 7
        // and the update item stay hidden.
        host.serve("/bad", 500, "");
        System.setProperty("firebase.remoteconfig.url", host.url("/bad"));
        start();
        TestHost.waitFor(() -> priority() == 7);
        assertFalse(updateItem().isVisible());
        // A valid config then replaces 7 with 3 on the next start, even though no update is
        // offered.
        host.activateRemoteConfig(Map.of("version_update", "1", "a_priority", "3"));
        start();
        TestHost.waitFor(() -> priority() == 3);
        assertFalse(updateItem().isVisible());
    }

    // The first feed entry that is not this app fills the card; its button opens the store with the referrer.
    @Test
    public void promotedAppFillsCard() {
        // The icon is a file URI of a bundled image, so it loads without a network request.
        String icon = new File("src/main/res/mipmap-mdpi/full_battery.png").toURI().toString();
        // The first entry has this app's package and must be skipped, so the second entry fills
        // the card.
        host.serve("/apps", 200, "[{\"title\":\"Self\",\"package\":\"com.normetor\"},"
                + "{\"title\":\"Torch\",\"attribution\":\"Ad\",\"package\":\"com.torch\",\"icon\":\"" + icon + "\"}]");
        host.activateRemoteConfig(Map.of("more_apps", host.url("/apps")));
        start();
        // Waits for the icon because it arrives last; by then the text fields must already be set.
        TestHost.waitFor(() -> ((ImageView) view(R.id.ad_icon)).getDrawable() != null);
        assertEquals("Torch", ((TextView) view(R.id.native_ad_title)).getText().toString());
        assertEquals("Ad", ((TextView) view(R.id.ad_attribution)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.relBottom).getVisibility());
        view(R.id.ad_call_to_action).performClick();
        // The referrer is utm_source=<app name> Front, with its '=' percent-encoded as %3D.
        assertEquals("https://play.google.com/store/apps/details?id=com.torch&referrer=utm_source%3D"
                        + activity.getString(R.string.app_name) + " Front",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // An unreadable feed (404) or one with only this app hides the card's app and more-apps rows.
    @Test
    public void noEntryHidesPromotion() {
        // With nothing served at /feed the first pass gets a 404, and the second pass serves a
        // feed whose only entry is this app.
        host.activateRemoteConfig(Map.of("more_apps", host.url("/feed")));
        for (String feed : new String[]{null, "[{\"title\":\"Self\",\"package\":\"com.normetor\"}]"}) {
            if (feed != null) {
                host.serve("/feed", 200, feed);
            }
            start();
            // Both the card's app row and the more-apps row must end GONE in both cases.
            TestHost.waitFor(() -> view(R.id.relBottom).getVisibility() == View.GONE);
            assertEquals(View.GONE, view(R.id.relMoreApps).getVisibility());
        }
    }

    // A remove-ads purchase hides the apps card once billing answers.
    @Test
    public void removeAdsPurchaseHidesAppsCard() throws Exception {
        // A purchased remove_ads product (purchaseState 1); once billing reports it, the card must
        // become GONE.
        BillingClient.addPurchaseForTest(new Purchase("{\"productIds\":[\"remove_ads\"],\"purchaseState\":1,"
                + "\"purchaseToken\":\"t\",\"acknowledged\":false}", ""));
        start();
        TestHost.waitFor(() -> view(R.id.cardApps).getVisibility() == View.GONE);
    }
}
