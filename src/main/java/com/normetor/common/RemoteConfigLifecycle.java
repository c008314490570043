package com.normetor.common;

import app.battery.ConfigStore;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.c_2;
import androidx.lifecycle.h_2;
import androidx.lifecycle.n_2;
import androidx.lifecycle.s_2;

import com.normetor.R;
import com.google.firebase.remoteconfig.a_2;

import t4.g_2;

/**
 * Observes the given lifecycle and publishes whether the remote config names a newer version code
 * than the one installed.
 */
public class RemoteConfigLifecycle implements c_2 {

    public s_2<Boolean> remoteConfigReady = new s_2<>();

    private final Context context;

    /**
     * The constructor registers this object with the lifecycle, so the lifecycle callbacks reach
     * it.
     */
    public RemoteConfigLifecycle(Context context, h_2 lifecycle) {
        this.context = context;
        lifecycle.a(this);
    }

    private void storePriority(Context context, Long aPriority) {
        ConfigStore configStore = new ConfigStore(context);
        configStore.putLong("aPriority", aPriority);
    }

    private void onConfigFetched(@NonNull a_2 mFirebaseRemoteConfig, g_2 task) {
        storePriority(context, mFirebaseRemoteConfig.k("a_priority"));
        checkVersionUpdate(mFirebaseRemoteConfig.k("version_update"));
    }

    /**
     * Publishes true only when the remote value is strictly greater than the installed
     * versionCode, so an equal value counts as no update. If the package lookup fails, nothing is
     * published.
     */
    private void checkVersionUpdate(long remoteVersion) {
        try {
            long installedVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            remoteConfigReady.l(remoteVersion > installedVersion);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    @Override
    public void c(@NonNull n_2 owner) {
        final a_2 mFirebaseRemoteConfig = a_2.i();
        mFirebaseRemoteConfig.s(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.h()
                .c(task -> onConfigFetched(mFirebaseRemoteConfig, task));
    }
}
