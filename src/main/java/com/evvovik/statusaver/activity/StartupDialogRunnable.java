/*
 * Runs a startup step on Android 11 and later. The first time it shows DownloadingDialogFragment;
 * later runs refresh the tabs or build them, and every run stores the dialog preference as false.
 */
package com.evvovik.statusaver.activity;

import android.content.SharedPreferences;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import dialogs.DownloadingDialogFragment;

import utils.AppConfig;
import utils.StoragePermissionHelper;

class StartupDialogRunnable implements Runnable {
    final HomeActivity.ActivityResultLaunchers launchers;

    StartupDialogRunnable(HomeActivity.ActivityResultLaunchers launchersRef) {
        this.launchers = launchersRef;
    }

    @Override
    public void run() {
        // On Android 10 and earlier nothing happens, and the dialog flag is never cleared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (HomeActivity.getPrefs(launchers.host).getBoolean("dialog", true)) {
                DownloadingDialogFragment.newInstance().show(((FragmentActivity) launchers.host.context).getSupportFragmentManager(), "DownloadingFragment");
            } else if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                AppConfig.notifyWhatsAppFragment(launchers.host, "first_refresh", "WhatsApp");
            } else {
                launchers.host.loadHomeTabs();
                StoragePermissionHelper.checkPermission(HomeActivity.getViewPager(launchers.host), launchers.host);
            }
            // Writing false after every branch means the dialog appears only on the first
            // qualifying run; apply saves asynchronously.
            SharedPreferences.Editor prefsEditor = HomeActivity.getPrefs(launchers.host).edit();
            prefsEditor.putBoolean("dialog", false);
            prefsEditor.apply();
        }
    }
}
