/*
 * Drives the home screen: an animated battery percentage, an options menu, and a promotional card
 * with its more-apps panel. While resumed, the fragment posts itself to handler. Each run reads
 * the sticky battery broadcast, animates the circular bar only when the percentage has changed,
 * and reposts itself. Remote config, fetched when a network is up, may set showUpdateItem and
 * invalidate the menu so onPrepareOptionsMenu reveals a badged update item. The billing status in
 * premium hides the apps card and is passed on to the settings and more-apps screens.
 */
package app.ui;

import app.battery.AlertDialogHelper;
import app.battery.AppUtils;
import app.battery.BatteryStatus;
import app.battery.ConfigStore;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.preference.PreferenceManager;

import com.normetor.MoreAppsActivity;
import com.normetor.MyApplication;
import com.normetor.MyPreferencesActivity;
import com.normetor.PrivacyPolicyActivity;
import com.normetor.R;
import com.normetor.common.RemoteConfigLifecycle;
import com.normetor.view.CircularProgressBar;
import com.bumptech.glide.Glide;

import ads.AdLoader;
import badge.BadgeDrawable;
import androidx.loader.content.Loader;
import model.AdItem;
import transition.ImageTransitions;

public class MainFragment extends Fragment implements Runnable {

    private CircularProgressBar progressBar;
    /**
     * Created in onViewCreated or onResume; it carries the repeating refresh ticks.
     */
    private Handler handler;
    private TextView txtBatteryPercent;
    /**
     * showUpdateItem is a one-shot flag set by onUpdateAvailable and cleared once the menu shows
     * the item. premium mirrors the billing LiveData and stays false until that delivers a value.
     */
    private boolean showUpdateItem = false, premium = false;
    private TextView adTitle, adAttribution;
    private Button adCallToAction;
    private ImageView adIcon;
    private RelativeLayout relBottom, relMoreApps;
    private CardView cardApps;

    public MainFragment() {
        // Required empty public constructor
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        super.onOptionsItemSelected(item);
        if (isActivityGone()) {
            return super.onOptionsItemSelected(item);
        }
        // Every handled item returns true. Settings and more apps receive the current premium flag
        // as an extra.
        if (item.getItemId() == R.id.actionSettings) {
            Intent intent = new Intent(getActivity(),
                    MyPreferencesActivity.class);
            intent.putExtra("premium", premium);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.actionPrivacyPolicy) {

            startActivity(new Intent(getActivity(),
                    PrivacyPolicyActivity.class));
            return true;
        } else if (item.getItemId() == R.id.actionUpdate) {
            new AlertDialogHelper(getActivity(),
                    getResources().getString(R.string.update_title),
                    getResources().getString(R.string.update_message),
                    getResources().getString(R.string.update_yes),
                    getResources().getString(R.string.update_not_now),
                    "", "",
                    new AlertDialogHelper.AlertDialogListener() {
                        @Override
                        public void onNegativeClick(String extra, String message) {
                        }

                        @Override
                        public void onPositiveClick(String extra, String message) {
                            // The dialog can outlive the fragment, so attachment is checked again
                            // when the button is pressed.
                            if (!isActivityGone()) {
                                AppUtils.openStorePage(getActivity());
                            }
                        }

                        @Override
                        public void onNeutralClick(String extra, String message) {
                        }
                    });
            return true;
        } else if (item.getItemId() == R.id.actionMoreApps) {
            Intent intent = new Intent(getActivity(),
                    MoreAppsActivity.class);
            intent.putExtra("premium", premium);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        // With readAgain false, the XML defaults are written only if they were never applied
        // before, so choices the user already made are kept.
        PreferenceManager.setDefaultValues(activity,
                R.xml.preferences, false);

        new ConfigStore(activity);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        progressBar = view.findViewById(R.id.circularProgressBar);
        adIcon = view.findViewById(R.id.ad_icon);
        adTitle = view.findViewById(R.id.native_ad_title);
        adAttribution = view.findViewById(R.id.ad_attribution);
        txtBatteryPercent = view.findViewById(R.id.txtBatteryPercent);
        adCallToAction = view.findViewById(R.id.ad_call_to_action);
        Button btnMoreApps = view.findViewById(R.id.btnMoreApps);
        relBottom = view.findViewById(R.id.relBottom);
        relMoreApps = view.findViewById(R.id.relMoreApps);
        cardApps = view.findViewById(R.id.cardApps);
        // Remote config is requested only when a network is available at view creation. Otherwise
        // this view never shows the update item.
        if (AppUtils.isNetworkAvailable(activity)) {
            loadRemoteConfig();
        }

        // Makes the toolbar the action bar, where the menu requested in onCreate appears.
        activity.setSupportActionBar(toolbar);
        handler = new Handler();
        btnMoreApps.setOnClickListener(view1 -> onMoreAppsClicked(activity, view1));
        adCallToAction.setOnClickListener(view1 -> onRateClicked(activity, view1));
        loadNativeAd();
        // observe premium status to toggle the apps card
        MyApplication application = (MyApplication) activity.getApplication();
        // The fragment is the LiveData owner, and each delivered value goes to onPremiumChanged.
        application.getBillingClientLifecycle().removeAdsPurchased.observe(this, this::onPremiumChanged);
    }

    /**
     * Uses the activity's LoaderManager with id 1. initLoader reuses a loader already registered
     * under that id and delivers its last result; otherwise onCreateLoader builds an AdLoader.
     */
    private void loadNativeAd() {

        if (isActivityGone()) {
            return;
        }

        LoaderManager.getInstance(getActivity()).initLoader(1,
                null,
                new LoaderManager.LoaderCallbacks<AdItem>() {
                    @NonNull
                    @Override
                    public Loader<AdItem> onCreateLoader(int id, Bundle args) {
                        return new AdLoader(getActivity());
                    }

                    @Override
                    public void onLoadFinished(@NonNull Loader<AdItem> loader,
                                               AdItem data) {

                        // With no item, both the ad row and the more-apps panel are hidden. With
                        // an item, only relBottom is shown, and relMoreApps keeps whatever
                        // visibility it had.
                        if (data == null) {
                            relBottom.setVisibility(View.GONE);
                            relMoreApps.setVisibility(View.GONE);
                        } else {
                            adTitle.setText(data.getTitle());
                            adAttribution.setText(data.getAttribution());
                            // The package name kept as the tag is what onRateClicked builds the
                            // store link from; while it is null the button does nothing.
                            adCallToAction.setTag(data.getPackageName());
                            relBottom.setVisibility(View.VISIBLE);
                            Glide.with(getActivity())
                                    .load(data.getIconUrl())
                                    .centerCrop()
                                    .transition(ImageTransitions.create())
                                    .into(adIcon);
                        }
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<AdItem> loader) {
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isActivityGone()) {
            return;
        }
        // Clearing the flag first makes the badged item appear once per update notice.
        if (showUpdateItem) {
            showUpdateItem = false;
            MenuItem item = menu.findItem(R.id.actionUpdate);
            item.setVisible(true);
            LayerDrawable icon = (LayerDrawable) item.getIcon();
            // Marks the update icon with a fixed badge of "1".
            setBadgeCount(getActivity(), icon, "1");
        }
    }

    /**
     * Puts the count into the ic_badge layer, reusing a BadgeDrawable already there or creating
     * one. mutate gives this icon its own drawable state, so the change does not spread to other
     * drawables loaded from the same resource.
     */
    public static void setBadgeCount(Context context,
                                     LayerDrawable icon,
                                     String count) {

        Drawable d = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;
        // Reuse drawable if possible
        if (d != null && d instanceof BadgeDrawable) {
            badge = (BadgeDrawable) d;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    private boolean isActivityGone() {
        return !isAdded() || getActivity() == null;
    }

    /**
     * Passes premium on so the next screen knows the billing status.
     */
    private void onMoreAppsClicked(AppCompatActivity activity, View view) {

        startActivity(new Intent(activity,
                MoreAppsActivity.class).putExtra("premium", premium));
    }

    private void onRateClicked(AppCompatActivity activity, View view) {

        if (isActivityGone()) {
            return;
        }

        try {
            if (adCallToAction.getTag() == null) {
                return;
            }
            // Joins the store details address, the tagged package name, and a referrer made of the
            // app name followed by " Front".
            String uri = "https://play.google.com/store/apps/details?id="
                    + adCallToAction.getTag()
                    + "&referrer=utm_source%3D"
                    + getResources().getString(R.string.app_name) + " Front";
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri)));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(activity,
                    getResources().getString(R.string.no_apps_to_open),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The value is unboxed. true hides the apps card, and false shows it.
     */
    private void onPremiumChanged(Boolean value) {
        this.premium = value;
        if (value) {
            cardApps.setVisibility(View.GONE);
        } else {
            cardApps.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // handler can still be null when onViewCreated returned early for lack of a host.
        if (handler == null) {
            handler = new Handler();
        }
        // post runs the first tick at once, and run then reposts every 5000 ms.
        handler.post(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every posted tick, stopping the refresh loop until onResume posts again.
        if (handler != null) {
            // remove callbacks
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void loadRemoteConfig() {

        if (isActivityGone()) {
            return;
        }

        // The config helper follows the fragment's lifecycle, and its updateAvailable LiveData
        // reports whether an update exists.
        new RemoteConfigLifecycle(getActivity(),
                getLifecycle())
                .updateAvailable.observe(this, this::onUpdateAvailable);
    }

    private void onUpdateAvailable(Boolean value) {
        // Only true acts; false leaves any earlier flag unchanged. invalidateOptionsMenu makes the
        // menu run onPrepareOptionsMenu again.
        if (value) {
            showUpdateItem = true;
            getActivity().invalidateOptionsMenu();
        }
    }

    private void updateBatteryProgress() {

        if (isActivityGone()) {
            return;
        }

        IntentFilter ifilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the last sticky battery broadcast without registering anything,
        // so nothing has to be unregistered.
        Intent batteryIntent = getActivity().registerReceiver(
                null, ifilter);
        BatteryStatus battery = new BatteryStatus(
                batteryIntent);
        int currentPercent = progressBar.getProgress();
        final int percentage = battery.getPercent();
        // Equal values skip the animation, so most ticks change nothing on screen.
        if (currentPercent == percentage) {
            return;
        }
        // Animates from the bar's current value to the new one, writing each step to the text. For
        // example, 57 to 60 shows "58%", "59%" and "60%" as it goes.
        progressBar.animateProgress(currentPercent, percentage,
                new CircularProgressBar.ProgressListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onProgressChanged(int progress) {
                        txtBatteryPercent.setText(progress + "%");
                    }

                    @Override
                    public void onAnimationEnd() {
                    }

                });
    }

    @Override
    public void run() {
        // update battery progress
        updateBatteryProgress();
        // Refreshes the battery percentage every 5000 ms until onPause removes the callbacks.
        handler.postDelayed(this, 5000);
    }

}
