/*
 * Wraps a VideoView in a FrameLayout built in code, with a MediaController for play and seek
 * controls. onResume starts playback and onPause pauses it, so only a resumed page plays.
 */
package fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

/** One page of the status viewer: the video at the "link" argument's URL, playing while the page shows. */
public class VideoFragment extends Fragment {
    /**
     * Set in onCreateView; onResume and onPause assume it exists.
     */
    private VideoView video;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireContext());
        video = new VideoView(requireContext());
        video.setMediaController(new MediaController(requireContext()));
        video.setVideoPath(requireArguments().getString("link"));
        // Wrap-content with center gravity keeps the video at its own size, centered in the page.
        frame.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        video.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        video.pause();
    }
}
