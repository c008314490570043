/*
 * Fetches remote config once the observed lifecycle reaches onCreate, then turns two of its values
 * into app state. The constructor registers the object as an observer, so onCreate runs with no
 * separate call. When the fetch completes, a_priority is saved to ConfigStore and version_update
 * is compared with the installed version code, and the result is published through
 * updateAvailable.
 */
package com.normetor.common;

import app.battery.ConfigStore;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.normetor.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.google.android.gms.tasks.Task;

public class RemoteConfigLifecycle implements DefaultLifecycleObserver {

    /**
     * Holds true when the remote version is strictly greater than the installed one, for example
     * remote 42 against installed 41, and false when they are equal; it stays unset until a fetch
     * completes and the package lookup succeeds.
     */
    public MutableLiveData<Boolean> updateAvailable = new MutableLiveData<>();

    private final Context context;

    public RemoteConfigLifecycle(Context context, Lifecycle lifecycle) {
        this.context = context;
        lifecycle.addObserver(this);
    }

    private void storePriority(Context context, Long aPriority) {
        ConfigStore configStore = new ConfigStore(context);
        configStore.putLong("aPriority", aPriority);
    }

    /**
     * Runs on success and on failure because task is not checked, so the values read are whatever
     * config is active, defaults included.
     */
    private void onConfigFetched(@NonNull FirebaseRemoteConfig remoteConfig, Task task) {
        storePriority(context, remoteConfig.getLong("a_priority"));
        checkVersionUpdate(remoteConfig.getLong("version_update"));
    }

    private void checkVersionUpdate(long remoteVersion) {
        try {
            long installedVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            updateAvailable.setValue(remoteVersion > installedVersion);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> onConfigFetched(remoteConfig, task));
    }
}
