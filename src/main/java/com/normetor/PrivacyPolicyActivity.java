/*
 * Shows the privacy policy page in a WebView with a spinner. The WebViewClient shows the spinner
 * when each page starts loading and hides it when the page finishes. Without a network connection,
 * onCreate shows a lasting snackbar and returns early, so the page is never loaded.
 */
package com.normetor;

import app.battery.AppUtils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    private void loadPrivacyPolicy() {
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is driven only by these page events, so each page load both shows
                // and then hides it.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        // JavaScript is turned on so the page's scripts can run inside the WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://policy.example/home");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.privacy_policy));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!AppUtils.isNetworkAvailable(this)) {
            Snackbar.make(findViewById(R.id.coordinatorLayout),
                    getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE).show();
            // Returning here skips both finding the progress bar and loading the page, so the
            // screen stays empty apart from the snackbar.
            return;
        }

        progressBar = findViewById(R.id.progressBar);

        loadPrivacyPolicy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
