package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evvovik.statusaver.stub.LocalServer;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import entity.Language;
import entity.LanguageResponse;
import models.StatusResponse;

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

    private JSONObject call(ApiClient client, String endpoint, String... params) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) map.put(params[i], params[i + 1]);
        events.clear();
        client.request(endpoint, "tag", map, false);
        return awaitReply();
    }

    private Language mine(ApiClient client) throws Exception {
        JSONObject reply = call(client, ApiEndpoints.MY_STATUSES, "user_id", "1", "page_number", "1");
        return new Gson().fromJson(reply.toString(), LanguageResponse.class).getItems().get(0);
    }

    @Test
    public void serverKeepsWhatItIsSentAndTheModelsReadIt() throws Exception {
        ApiClient client = new ApiClient(Robolectric.buildActivity(Activity.class).setup().get(), callback);
        client.addHeader("Api-Key", "YOUR_API_KEY");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("title", "Sunset");
        fields.put("tags[0]", "#sea");
        fields.put("user_id", "1");
        ArrayList<UploadPart> parts = new ArrayList<>();
        for (String name : new String[]{"status_video", "video_thumb"}) {
            UploadPart part = new UploadPart();
            part.setFieldName(name);
            part.setFile(File.createTempFile(name, ".bin"));
            parts.add(part);
        }
        client.postMultipart(ApiEndpoints.ADD_POST, "add_post", fields, UploadPartsBuilder.build(parts));
        assertTrue(awaitReply().getBoolean("success"));
        Language posted = mine(client);
        assertEquals("Sunset #sea", posted.getCaption());
        assertFalse(posted.isLiked());
        String id = String.valueOf(posted.getId());
        call(client, ApiEndpoints.LIKE, "video_like_id", id, "like_by_user_id", "1");
        Language liked = mine(client);
        assertTrue(liked.isLiked());
        assertEquals(1, (int) liked.getLikeCount());
        call(client, ApiEndpoints.LIKE, "video_like_id", id, "like_by_user_id", "1");
        assertEquals(0, (int) mine(client).getLikeCount());
        StatusResponse.Data statuses = new Gson().fromJson(call(client, ApiEndpoints.GET_STATUS_ALL, "page", "0")
                .toString(), StatusResponse.class).getData();
        assertEquals("http://api.example/restapi_status_new/media/", statuses.getVideoThumbPath());
        assertEquals("Image", statuses.getStatuses().get(0).getType());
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
