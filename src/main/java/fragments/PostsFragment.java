/*
 * Lists the signed-in user's post captions in a plain ListView. onResume goes through
 * onTabAction("refresh"), which clears the list and, when a user id exists, requests MY_STATUSES
 * with this fragment as the callback. onResponse then fills the adapter, and onError puts the
 * failure message in the empty text.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvovik.statusaver.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import api.ApiCallback;
import api.ApiClient;
import api.ApiEndpoints;
import session.UserSession;
import utils.AppConfig;

/** The captions of the video statuses the signed-in user posted, read from the server on every return. */
public class PostsFragment extends Fragment implements AppConfig.TabListener, ApiCallback {
    /**
     * Null until onCreateView runs, which is why onTabAction checks it before touching the views.
     */
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posts, container, false);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.posts_list);
        list.setAdapter(adapter);
        emptyText = view.findViewById(R.id.posts_empty);
        // As the list's empty view, this text shows only while the adapter holds no rows, so the
        // messages set on it below matter only then.
        list.setEmptyView(emptyText);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        onTabAction("refresh");
    }

    @Override
    public void onTabAction(String action) {
        if (adapter == null) {
            return;
        }
        // Cleared before the request so old captions do not linger while waiting or after a
        // sign-out.
        adapter.clear();
        // An empty id means no one is signed in, and no request is sent.
        if (UserSession.getUserId().isEmpty()) {
            emptyText.setText(R.string.sign_in_to_post);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", UserSession.getUserId());
        new ApiClient(requireContext(), this).request(ApiEndpoints.MY_STATUSES, "my_video_status", params, false);
    }

    @Override
    public void onResponse(Object tag, JSONObject json) {
        // A reply without a "data" array leaves the list empty, with the no-posts text showing.
        JSONArray posts = json.optJSONArray("data");
        adapter.clear();
        for (int i = 0; posts != null && i < posts.length(); i++) {
            adapter.add(posts.optJSONObject(i).optString("caption"));
        }
        emptyText.setText(R.string.no_posts);
    }

    @Override
    public void onError(Object tag, Throwable t) {
        // The list was cleared before the request, so after a failure this message is what shows.
        emptyText.setText(t.getMessage());
    }
}
