/*
 * Builds its view in code rather than from a layout file: a single drawee view created on the spot
 * is the fragment's whole view.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

/** One page of the status viewer: the image at the "image" argument's URL. */
public class ImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SimpleDraweeView image = new SimpleDraweeView(requireContext());
        // requireArguments throws when the fragment has no arguments, so the "image" key must be
        // set before the fragment is shown.
        image.setImageURI(requireArguments().getString("image"));
        return image;
    }
}
