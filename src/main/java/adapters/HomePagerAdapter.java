/*
 * Builds the five home pages on demand. Positions 3 and 4 get their own fragments, while positions
 * 0 to 2 share RecentStatusFragment, told through its arguments which folder to read and whether
 * to show videos.
 */
package adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import fragments.PostsFragment;
import fragments.RecentStatusFragment;
import fragments.SavedStatusFragment;

/**
 * HomeActivity's pages, in the order its commands and AppConfig's notify calls use: 0 WhatsApp
 * statuses, 1 WhatsApp Business statuses, 2 WhatsApp videos, 3 saved statuses, 4 the user's posts.
 */
public class HomePagerAdapter extends FragmentStateAdapter {

    public HomePagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 3) {
            return new SavedStatusFragment();
        }
        if (position == 4) {
            return new PostsFragment();
        }
        Bundle args = new Bundle();
        // Position 1 gets the Business folder name, and positions 0 and 2 share the other one.
        args.putString("path", position == 1 ? "WhatsApp Business" : "WhatsApp");
        // Only position 2 shows videos; positions 0 and 1 show the other status files.
        args.putBoolean("video", position == 2);
        RecentStatusFragment fragment = new RecentStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        // Must match the cases above; any position other than 3 or 4 falls through to a status
        // page.
        return 5;
    }
}
