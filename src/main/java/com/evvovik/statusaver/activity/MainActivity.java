package com.evvovik.statusaver.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evvovik.statusaver.R;
import com.evvovik.statusaver.adapters.DownloadedAdapter;
import com.evvovik.statusaver.adapters.ImageAdapter;
import com.evvovik.statusaver.adapters.VideoAdapter;
import com.evvovik.statusaver.fragment.DownlodedFragment;
import com.evvovik.statusaver.fragment.ImageFragment;
import com.evvovik.statusaver.fragment.VideoFragment;
import com.evvovik.statusaver.interfaces.OnFragmentItemClickListener;
import com.google.android.material.tabs.TabLayout;

/**
 * Main screen: a toolbar over three tabs (images, videos, downloads). It listens to the grids'
 * clicks and keeps each tab's notifyListner, in tab order, to refresh the tabs.
 */
public class MainActivity extends AppCompatActivity implements OnFragmentItemClickListener {

    /**
     * Refresh callbacks every tab implements.
     */
    public interface notifyListner {
        void notifyData();

        void imageNotifyData();

        void videoNotifyData();

        void downloadeNotifyData();
    }

    private static final int[] TAB_TITLES = {R.string.tab_images, R.string.tab_videos, R.string.tab_downloads};

    private final notifyListner[] tabListners = new notifyListner[TAB_TITLES.length];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        viewPager.setAdapter(new TabsAdapter());
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        // The adapters keep one static listener per class, shared by all their instances.
        new ImageAdapter(this).setOnItemClickListener(this);
        new VideoAdapter(this).setOnItemClickListener(this);
        new DownloadedAdapter(this).setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position, String PostionName) {
    }

    @Override
    public void onItemLongClick(View view, int position, String PostionName) {
    }

    @Override
    public void onItemScanData(String fPath) {
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return ImageFragment.newInstance();
            }
            return position == 1 ? VideoFragment.newInstance() : DownlodedFragment.newInstance();
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }

        /**
         * Also runs for fragments the manager restored, so the kept listeners are always the live
         * tabs.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            tabListners[position] = (notifyListner) fragment;
            return fragment;
        }
    }
}
