/*
 * Registers a ViewPager2 page-change callback that forwards only page selections to the listener.
 * The callback is never unregistered, so it lasts as long as the pager.
 */
package utils;

import androidx.viewpager2.widget.ViewPager2;

/** Tells a listener which page of a pager is selected. */
public class PageTracker {

    public interface PageTrackerListener {
        void onPageSelected(int position);
    }

    public static void attach(ViewPager2 pager, PageTrackerListener listener) {
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
    }
}
