package com.evvovik.statusaver.activity;

import android.os.Build;

import util.AppUtils;

/**
 * Refreshes one status list once media access checks pass. The four HomeActivity flags are tested
 * in order, and only the first true one triggers a refresh.
 */
class PermissionCheckRunnable implements Runnable {
    final HomeActivity.ActivityResultLaunchers launchers;

    PermissionCheckRunnable(HomeActivity.ActivityResultLaunchers launchersRef) {
        this.launchers = launchersRef;
    }

    @Override
    public void run() {
        // Below API 33 the legacy storage pair is checked. From 33 on, the image and video media
        // permissions take their place.
        if (Build.VERSION.SDK_INT < 33) {
            if (launchers.host.checkStoragePermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (HomeActivity.isStorageDenied(launchers.host)) {
                    // Every refresh in this chain is skipped while the pager or its adapter is
                    // still null.
                    if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                        AppUtils.refreshStatuses(launchers.host, "refresh", "WhatsApp");
                    }
                } else if (HomeActivity.isDeniedG(launchers.host)) {
                    if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                        AppUtils.refreshSavedStatuses(launchers.host, "refresh", "WhatsApp");
                    }
                } else if (HomeActivity.isMediaDenied(launchers.host)) {
                    if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                        // Business lists pass "first_refresh" while WhatsApp lists pass "refresh".
                        // Keep this branch and its copy below in step.
                        AppUtils.refreshBusinessStatuses(launchers.host, "first_refresh");
                    }
                } else if (HomeActivity.isDeniedH(launchers.host)) {
                    if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                        AppUtils.refreshSavedBusinessStatuses(launchers.host, "first_refresh");
                    }
                }
            }
        } else if (launchers.host.checkStoragePermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")) {
            if (HomeActivity.isStorageDenied(launchers.host)) {
                if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                    AppUtils.refreshStatuses(launchers.host, "refresh", "WhatsApp");
                }
            } else if (HomeActivity.isDeniedG(launchers.host)) {
                if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                    AppUtils.refreshSavedStatuses(launchers.host, "refresh", "WhatsApp");
                }
            } else if (HomeActivity.isMediaDenied(launchers.host)) {
                if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                    AppUtils.refreshBusinessStatuses(launchers.host, "first_refresh");
                }
            } else if (HomeActivity.isDeniedH(launchers.host)) {
                if (HomeActivity.getViewPager(launchers.host) != null && HomeActivity.getPagerAdapter(launchers.host) != null) {
                    AppUtils.refreshSavedBusinessStatuses(launchers.host, "first_refresh");
                }
            }
        }
    }
}
