package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evvovik.statusaver.stub.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final List<Object> events = new ArrayList<>();
    private final ApiCallback callback = new ApiCallback() {
        @Override
        public void onResponse(Object tag, JSONObject json) {
            events.add(Looper.myLooper() == Looper.getMainLooper() ? json : "not on main thread");
        }

        @Override
        public void onError(Object tag, Throwable t) {
            events.add(t);
        }

        @Override
        public void onLoadingChanged(boolean loading) {
            events.add(loading);
        }
    };
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private JSONObject awaitReply() throws InterruptedException {
        Object last = null;
        for (int i = 0; i < 500 && !(last instanceof JSONObject) && !(last instanceof Throwable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            last = events.isEmpty() ? null : events.get(events.size() - 1);
        }
        assertTrue(String.valueOf(last), last instanceof JSONObject);
        return (JSONObject) last;
    }

    @Test
    public void likeReachesTheServerAndTheReplyArrivesOnTheMainThread() throws Exception {
        ApiClient client = new ApiClient(Robolectric.buildActivity(Activity.class).setup().get(), callback);
        client.addHeader("Api-Key", "YOUR_API_KEY");
        HashMap<String, String> params = new HashMap<>();
        params.put("video_like_id", "1");
        params.put("like_by_user_id", "7");
        client.request(ApiEndpoints.LIKE, "video_status_like", params, false);
        JSONObject reply = awaitReply();
        assertTrue(reply.getBoolean("liked"));
        assertEquals(1, reply.getInt("like_count"));
        assertEquals("7", server.received("video_status_like").get(0).get("like_by_user_id"));
    }

    @Test
    public void settingsSetByATestAreServedBehindTheLoader() throws Exception {
        server.settings().put("maintenance_mode_flag", true);
        ApiClient client = new ApiClient(Robolectric.buildActivity(Activity.class).setup().get(), callback);
        client.request("http://api.example/restapi_status_new/get_settings", "settings", true);
        JSONObject reply = awaitReply();
        assertTrue(reply.getJSONObject("data").getBoolean("maintenance_mode_flag"));
        assertEquals(true, events.get(0));
        assertEquals(false, events.get(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
