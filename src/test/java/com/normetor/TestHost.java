package com.normetor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normetor.common.billing.BillingClientLifecycle;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: the device's battery, a server on 127.0.0.1 that the app's
 * addresses are pointed at, and waiting for work that the app does off the main thread.
 */
public final class TestHost implements AutoCloseable {

    private final HttpServer server;
    /** Each request the server got, as "METHOD path?query body". */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    public TestHost() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Answers the path with the status and body, and records each request to it. */
    public TestHost serve(String path, int status, String body) {
        server.createContext(path, exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + (query == null ? "" : "?" + query) + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        return this;
    }

    /** Serves the remote config values and lets the app fetch and activate them. */
    public void activateRemoteConfig(Map<String, String> values) {
        serve("/config", 200, new JSONObject(values).toString());
        System.setProperty("firebase.remoteconfig.url", url("/config"));
        AtomicBoolean done = new AtomicBoolean();
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> done.set(true));
        waitFor(done::get);
    }

    @Override
    public void close() {
        System.clearProperty("firebase.remoteconfig.url");
        server.stop(0);
    }

    /** Clears the billing state that outlives a test: the app's holder and the store's purchases. */
    public static void resetBilling() {
        BillingClientLifecycle.instance = null;
        BillingClient.addPurchaseForTest(null);
    }

    /** Sets the sticky battery broadcast and the capacity property, as the device would. */
    public static void setBattery(int percent, int plugged) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
