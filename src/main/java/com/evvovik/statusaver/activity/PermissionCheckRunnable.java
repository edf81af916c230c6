/*
 * Refreshes one of HomeActivity's fragments once storage access is granted. It picks the
 * permission pair by Android version and asks HomeActivity whether those permissions are held. It
 * then tests four HomeActivity flags in a fixed order, and only the first flag that is set
 * triggers a notification. Each notification is skipped while the view pager or its adapter is
 * still null.
 */
package com.evvovik.statusaver.activity;

import android.os.Build;

import utils.AppConfig;

class PermissionCheckRunnable implements Runnable {
    final HomeActivity.ActivityResultLaunchers launchers;

    PermissionCheckRunnable(HomeActivity.ActivityResultLaunchers launchersRef) {
        this.launchers = launchersRef;
    }

    @Override
    public void run() {
        // Below Android 13 the legacy external storage pair is checked; from Android 13 on, the
        // READ_MEDIA_IMAGES and READ_MEDIA_VIDEO pair below is checked instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (launchers.host.checkStoragePermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // The order matters: with several flags set, for example both isStorageDenied and
                // isMediaDenied, only the WhatsApp fragment is refreshed.
                if (HomeActivity.isStorageDenied(launchers.host)) {
                    if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                        AppConfig.notifyWhatsAppFragment(launchers.host, "refresh", "WhatsApp");
                    }
                } else if (HomeActivity.isReadDenied(launchers.host)) {
                    if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                        // Both WhatsApp-side notifications send the same "refresh" action and
                        // "WhatsApp" label; this one goes to the business fragment instead.
                        AppConfig.notifyBusinessFragment(launchers.host, "refresh", "WhatsApp");
                    }
                } else if (HomeActivity.isMediaDenied(launchers.host)) {
                    if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                        // The Saved and Video tabs get "first_refresh" while the WhatsApp tabs get "refresh".
                        // Keep this branch and its copy below in step.
                        AppConfig.notifySavedFragment(launchers.host, "first_refresh");
                    }
                } else if (HomeActivity.isWriteDenied(launchers.host)) {
                    if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                        AppConfig.notifyVideoFragment(launchers.host, "first_refresh");
                    }
                }
            }
        } else if (launchers.host.checkStoragePermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")) {
            // The same four-way choice as above, repeated for Android 13 and later.
            if (HomeActivity.isStorageDenied(launchers.host)) {
                if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                    AppConfig.notifyWhatsAppFragment(launchers.host, "refresh", "WhatsApp");
                }
            } else if (HomeActivity.isReadDenied(launchers.host)) {
                if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                    AppConfig.notifyBusinessFragment(launchers.host, "refresh", "WhatsApp");
                }
            } else if (HomeActivity.isMediaDenied(launchers.host)) {
                if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                    AppConfig.notifySavedFragment(launchers.host, "first_refresh");
                }
            } else if (HomeActivity.isWriteDenied(launchers.host)) {
                if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                    AppConfig.notifyVideoFragment(launchers.host, "first_refresh");
                }
            }
        }
    }
}
