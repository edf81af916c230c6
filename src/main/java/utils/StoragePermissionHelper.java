/*
 * Asks for storage permissions as the user swipes a ViewPager2. On each selected page that has an
 * entry in the codes array, it checks the permission set for the running Android version. If any
 * permission is missing, it requests the whole set with that page's request code; if all are
 * granted, it notifies the listener at once. The per-page request code is what tells the pages
 * apart when the permission result reaches the activity.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Watches a status pager: each page it lands on that reads storage gets the storage (API 33 on:
 * image and video) permissions asked under the page's request code, or, when they are granted,
 * is reported to the listener.
 */
public class StoragePermissionHelper {

    public interface PermissionListener {
        void onPermissionGranted(int position);
    }

    /** HomeActivity's request codes: WhatsApp, Business, Video and Saved pages. */
    private static final int[] HOME_CODES = {136, 879, 627, 569};

    public static void checkPermission(ViewPager2 viewPager, PermissionListener listener) {
        checkPermission(viewPager, listener, HOME_CODES);
    }

    /** codes[i] is the request code of page i; later pages need no permission. */
    public static void checkPermission(ViewPager2 viewPager, PermissionListener listener, int... codes) {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Pages beyond the end of codes ask for nothing and are never reported to the
                // listener.
                if (position >= codes.length) {
                    return;
                }
                // This requires the pager to have been created with an Activity context, or the
                // cast fails.
                Activity activity = (Activity) viewPager.getContext();
                String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                        : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                for (String permission : permissions) {
                    // One missing permission is enough to request the whole set, so a single
                    // system dialog covers both permissions.
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, permissions, codes[position]);
                        return;
                    }
                }
                listener.onPermissionGranted(position);
            }
        });
    }
}
