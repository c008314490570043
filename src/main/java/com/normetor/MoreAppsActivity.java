/*
 * Shows a list of other apps produced by AppListLoader and opens the chosen one on the Play Store.
 * onCreate binds the views, reads the "premium" extra and starts loadApps. When the loader
 * delivers its list, the progress bar is hidden, the adapter and RecyclerView are set up, and the
 * banner ad is requested unless the premium extra was true. The premium flag and the views are
 * fields because the loader callbacks run after onCreate has returned.
 */
package com.normetor;

import app.battery.ConfigStore;
import app.battery.AppUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import adapters.AppListAdapter;
import decorations.DividerDecoration;
import loaders.AppListLoader;

public class MoreAppsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AppListAdapter adapter;
    private List<Object> appList;
    private boolean premium;
    private AdView adView;

    /**
     * Colors the spinner with the primary color; any failure is swallowed and the bar keeps its
     * default look.
     */
    private void tintProgressBar() {
        try {
            progressBar.getIndeterminateDrawable().setColorFilter(getResources()
                    .getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        } catch (Exception ignored) {}
    }

    /**
     * Reads "aPriority" from ConfigStore, falling back to 7 when no value is stored, so a missing
     * value counts as the default.
     */
    private long getAdPriority() {
        ConfigStore configStore = new ConfigStore(this);
        return configStore.getLong("aPriority", 7L);
    }

    private void loadBannerAd() {
        try {
            // The banner is only shown with the default ad priority
            if (getAdPriority() != 7)
                return;

            // The banner stays at whatever visibility the layout gives it until onAdLoaded makes
            // it visible; a failed load changes nothing. Any exception in this method is
            // swallowed.
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception ignored) {}
    }

    private void loadApps() {
        // Loader id 1 ties this request to the activity's LoaderManager, so a later initLoader
        // call with the same id reuses the existing loader and its result instead of creating a
        // new one.
        LoaderManager.getInstance(this).initLoader(1, null,
                new LoaderManager.LoaderCallbacks<List<Object>>() {
            @Override
            public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
                // The progress bar only appears when a new loader is created, not when an existing
                // one is reused.
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);

                return new AppListLoader(MoreAppsActivity.this);
            }

            @Override
            public void onLoadFinished(Loader<List<Object>> loader, List<Object> data) {
                // A null list counts as a load failure and only shows a toast; the progress bar is
                // left visible in that case.
                if (data != null) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);

                    appList = data;
                    // Ads are requested only after the list arrives, and only for non-premium
                    // users.
                    if (!premium) {
                        loadBannerAd();
                    }

                    adapter = new AppListAdapter(MoreAppsActivity.this, appList);
                    adapter.setOnAppClickListener(new AppListAdapter.OnAppClickListener() {
                        @Override
                        public void onAppClick(String appId) {
                            try {
                                // Builds the store link from the clicked id plus a referrer tag
                                // holding the app name. For example, id "a.b" gives
                                // details?id=a.b&referrer=utm_source%3D followed by the app name,
                                // where %3D is an encoded "=".
                                String uriString = "https://play.google.com/store/apps/details?id=" +
                                        appId + "&referrer=utm_source%3D" + getResources().
                                        getString(R.string.app_name);

                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(uriString)));
                            } catch (ActivityNotFoundException anfe) {
                                Toast.makeText(MoreAppsActivity.this,
                                        getResources().getString(R.string.no_apps_to_open),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    recyclerView.setLayoutManager(new LinearLayoutManager(MoreAppsActivity.this));
                    recyclerView.addItemDecoration(new DividerDecoration(recyclerView.getContext(),
                            R.drawable.divider));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                }
                else {
                    Toast.makeText(MoreAppsActivity.this,
                            getResources().getString(R.string.error_loading_apps), Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onLoaderReset(Loader<List<Object>> loader) { }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_apps);

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressView);
        adView = findViewById(R.id.mBannerAdView);

        // Missing extra means not premium, so the ad path is taken by default.
        premium = getIntent().getBooleanExtra("premium", false);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.more_apps));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The warning snackbar stays until dismissed, but loading still starts so the loader can
        // report its own result.
        if (!AppUtils.isNetworkAvailable(this)) {
            Snackbar.make(findViewById(R.id.coordinatorLayout),
                    getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE).show();
        }

        tintProgressBar();
        loadApps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner's web content and listener must not outlive this screen.
        adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
