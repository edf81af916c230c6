// Stands in for the app's servers: the REST API and settings under
// http://api.example/restapi_status_new/ and the media files behind the URLs it hands out. A small
// loopback HTTP server; start() points the JVM's http proxy at it, so the app's http:// addresses
// reach it unchanged. Everything it is sent is kept in memory.
package com.evvovik.statusaver.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class LocalServer {
    /** Settings: the base URL the app calls (localserver.base) and the port (localserver.port, 0 takes a free one). */
    private static final String BASE_URL = System.getProperty("localserver.base", "http://api.example/restapi_status_new/");
    private static final String BASE_PATH = java.net.URI.create(BASE_URL).getPath();
    private static final String MEDIA_URL = BASE_URL + "media/";
    private static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final File media;
    private final JSONObject settings = new JSONObject();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> languages = new ArrayList<>();
    private final List<JSONObject> categories = new ArrayList<>();
    private final List<JSONObject> videos = new ArrayList<>();
    private final List<JSONObject> statuses = new ArrayList<>();
    private final Map<Integer, Set<String>> likes = new HashMap<>();
    private final Set<String> follows = new HashSet<>();
    private int lastId;

    private LocalServer(HttpServer http, File media) {
        this.http = http;
        this.media = media;
    }

    /** Starts the server with its seed data and sets http.proxyHost/http.proxyPort to it. */
    public static LocalServer start() throws IOException {
        File media = Files.createTempDirectory("localserver").toFile();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("localserver.port", 0)), 0);
        LocalServer server = new LocalServer(http, media);
        try {
            server.seed();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "localserver");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        return server;
    }

    /** Stops serving and clears the proxy settings start() made. */
    public void stop() {
        http.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The live "data" object of get_settings; a test or the start puts values into it. */
    public JSONObject settings() {
        return settings;
    }

    /** The parameters of every request sent to the endpoint (e.g. "video_status_report"), in order. */
    public synchronized List<Map<String, String>> received(String endpoint) {
        return new ArrayList<>(received.getOrDefault(endpoint, new ArrayList<>()));
    }

    private void seed() throws IOException, JSONException {
        settings.put("ads_application_ids", "app-id").put("splash_ads_flag", true)
                .put("splash_ads_id", "splash-ad").put("splash_ads_ratio", "3")
                .put("banner_ads_flag", true).put("inter_ads_flag", true)
                .put("app_close_ads_id", "app-open-ad").put("app_close_ads_flag", true)
                .put("app_close_ads_ratio", 3).put("gift_ads_id", "gift-ad").put("gift_ads_flag", false)
                .put("maintenance_mode_flag", false)
                .put("maintenance_mode_description", "<b>We are improving the app.</b><br>Please come back soon.")
                .put("maintenance_mode_link", "http://api.example/")
                .put("maintenance_mode_link_text", "Learn more")
                .put("rate_us_flag", true).put("inter_ads_ratio", 3).put("rate_us_ratio", 3)
                .put("download_ads_flag", true).put("more_apps_display_flag", false)
                .put("inter_ads_multiple_ids_array", new JSONArray().put("interstitial-ad"))
                .put("banner_ads_multiple_ids_array", new JSONArray().put("banner-ad"));
        String[] names = {"English", "Hindi", "Gujarati"};
        for (int i = 0; i < names.length; i++) {
            languages.add(new JSONObject().put("id", i + 1).put("name", names[i]));
        }
        for (String name : new String[]{"Ann", "Raj"}) addUser(name, name.toLowerCase(Locale.US) + "@example.com");
        String[] tags = {"love", "travel", "funny", "birthday", "motivation"};
        for (String tag : tags) category(tag);
        for (int i = 0; i < tags.length * 2; i++) {
            int id = ++lastId;
            String thumb = image("clip" + id + ".jpg", 90, 160);
            videos.add(0, video(id, users.get(i % 2).getInt("id"), "Clip " + id + " #" + tags[i / 2],
                    1 + i % languages.size(), clip("clip" + id + ".mp4"), thumb, 720, 1280,
                    new JSONArray().put(categories.get(i / 2).getInt("id"))));
        }
        for (int i = 1; i <= 6; i++) {
            boolean isImage = i % 3 != 0;
            statuses.add(new JSONObject().put("id", String.valueOf(i)).put("type", isImage ? "Image" : "Video")
                    .put("image", isImage ? image("status" + i + ".jpg", 120, 160) : "")
                    .put("image_size", "120X160").put("image_name", "Status " + i)
                    .put("video_url", isImage ? "" : clip("status" + i + ".mp4"))
                    .put("video_thumb", isImage ? "" : image("status" + i + "_thumb.jpg", 90, 160))
                    .put("video_thumb_size", "90X160").put("video_name", isImage ? "" : "Status " + i)
                    .put("author", "Ann").put("description", "<b>Status " + i + "</b> of the day")
                    .put("download_count", 0));
        }
    }

    private JSONObject addUser(String name, String email) throws IOException, JSONException {
        int id = users.size() + 1;
        JSONObject user = new JSONObject().put("id", id).put("email", email).put("name", name)
                .put("profile_picture", JSONObject.NULL)
                .put("profile_picture_link", MEDIA_URL + image("avatar" + id + ".png", 64, 64));
        users.add(user);
        return user;
    }

    /** The category (hashtag) with this name, made when there is none yet. */
    private JSONObject category(String name) throws IOException, JSONException {
        for (JSONObject c : categories) {
            if (c.getString("name").equalsIgnoreCase(name)) return c;
        }
        int id = categories.size() + 1;
        JSONObject c = new JSONObject().put("id", id).put("name", name)
                .put("thumbnail_url", MEDIA_URL + image("category" + id + ".jpg", 100, 150))
                .put("width", 100).put("height", 150);
        categories.add(c);
        return c;
    }

    private JSONObject video(int id, int userId, String caption, int languageId, String file, String thumb,
                             int width, int height, JSONArray categoryIds) throws JSONException {
        likes.put(id, new HashSet<>());
        return new JSONObject().put("id", id).put("user_id", userId).put("caption", caption)
                .put("language_id", languageId).put("category_ids", categoryIds)
                .put("video_url", MEDIA_URL + file).put("thumbnail_url", MEDIA_URL + thumb)
                .put("width", width).put("height", height).put("share_count", 0).put("view_count", 0)
                .put("download_count", 0).put("created_at", now());
    }

    /** Writes a solid-colour image into the media folder and returns its name. */
    private String image(String name, int width, int height) throws IOException {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) picture.setRGB(x, y, rgb);
        }
        ImageIO.write(picture, name.endsWith(".png") ? "png" : "jpeg", new File(media, name));
        return name;
    }

    /** A stand-in clip: an MP4 file-type box only, enough for downloads and sharing, not for playback. */
    private String clip(String name) throws IOException {
        Files.write(new File(media, name).toPath(), new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p',
                'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'});
        return name;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : path;
            if (name.startsWith("media/")) {
                serveFile(exchange, new File(media, new File(name).getName()));
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(exchange, params, files);
            JSONObject reply;
            synchronized (this) {
                received.computeIfAbsent(name, k -> new ArrayList<>()).add(params);
                reply = answer(name, params, files);
            }
            byte[] body = (reply != null ? reply : fail("Unknown endpoint " + name)).toString()
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply != null ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String name, Map<String, String> p, Map<String, byte[]> files)
            throws IOException, JSONException {
        String me = p.getOrDefault("user_id", "");
        switch (name) {
            case "get_settings":
                return ok().put("data", new JSONObject(settings.toString()));
            case "get_status_all": {
                JSONArray page = new JSONArray();
                int from = number(p.get("page"), 0) * PAGE_SIZE;
                for (int i = from; i < Math.min(from + PAGE_SIZE, statuses.size()); i++) page.put(statuses.get(i));
                return ok().put("data", new JSONObject().put("image_path", MEDIA_URL)
                        .put("video_path", MEDIA_URL).put("video_thumb_path", MEDIA_URL).put("statuses", page));
            }
            case "status_download":
                for (JSONObject s : statuses) {
                    if (s.getString("id").equals(p.get("status_wall_id"))) {
                        s.put("download_count", s.getInt("download_count") + 1);
                        return ok();
                    }
                }
                return fail("No such status");
            case "video_status_by_category":
                return videoPage(p, me, v -> contains(v.getJSONArray("category_ids"), p.get("category_id")));
            case "video_status_search": {
                String text = p.getOrDefault("search_text", "").toLowerCase(Locale.US);
                Set<String> wanted = new HashSet<>();
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (e.getKey().startsWith("languageIds[") && !e.getValue().isEmpty()) wanted.add(e.getValue());
                }
                return videoPage(p, me, v -> (wanted.isEmpty() || wanted.contains(v.getString("language_id")))
                        && (v.getString("caption") + " " + user(v.getString("user_id")).getString("name"))
                        .toLowerCase(Locale.US).contains(text));
            }
            case "video_status_by_user":
                return videoPage(p, "", v -> v.getString("user_id").equals(me));
            case "my_video_status":
                return videoPage(p, me, v -> v.getString("user_id").equals(me));
            case "video_status_like": {
                JSONObject v = video(p.get("video_like_id"));
                if (v == null) return fail("No such video");
                Set<String> by = likes.get(v.getInt("id"));
                String user = p.getOrDefault("like_by_user_id", "");
                boolean liked = by.add(user) || !by.remove(user);
                return ok().put("liked", liked).put("like_count", by.size());
            }
            case "video_status_follow": {
                String pair = me + ">" + p.get("followers_id");
                boolean following = follows.add(pair) || !follows.remove(pair);
                return ok().put("following", following);
            }
            case "video_status_download":
            case "video_status_share":
            case "video_status_view": {
                JSONObject v = video(p.get("video_id"));
                if (v == null) return fail("No such video");
                String counter = name.substring("video_status_".length()) + "_count";
                v.put(counter, v.getInt(counter) + 1);
                return ok().put(counter, v.getInt(counter));
            }
            case "video_status_report":
                return video(p.get("report_video_id")) != null ? ok().put("message", "Reported") : fail("No such video");
            case "video_status_delete": {
                JSONObject v = video(p.get("video_id"));
                if (v == null) return fail("No such video");
                videos.remove(v);
                likes.remove(v.getInt("id"));
                return ok().put("message", "Deleted");
            }
            case "language_api":
                return ok().put("data", new JSONArray(languages));
            case "category_api": {
                JSONArray tags = new JSONArray();
                for (JSONObject c : categories) tags.put(new JSONObject().put("id", c.getInt("id")).put("name", "#" + c.getString("name")));
                return ok().put("data", tags);
            }
            case "category_more_api": {
                JSONArray page = new JSONArray();
                int from = (number(p.get("page_number"), 1) - 1) * PAGE_SIZE;
                for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, categories.size()); i++) page.put(categories.get(i));
                return ok().put("data", page);
            }
            case "login_api": {
                JSONObject user = null;
                for (JSONObject u : users) {
                    if (u.getString("email").equalsIgnoreCase(p.getOrDefault("email", ""))) user = u;
                }
                if (user == null) user = addUser("", p.getOrDefault("email", ""));
                user.put("name", p.getOrDefault("name", user.getString("name")));
                if (p.containsKey("profile_picture_link")) user.put("profile_picture_link", p.get("profile_picture_link"));
                return ok().put("message", "Login successfully").put("data", new JSONArray().put(user));
            }
            case "add_post":
                return addPost(p, files);
            case "in_app_purchase":
            case "qureka_add_click":
                return ok();
            default:
                return null;
        }
    }

    private JSONObject addPost(Map<String, String> p, Map<String, byte[]> files) throws IOException, JSONException {
        if (!files.containsKey("status_video") || !files.containsKey("video_thumb") || user(p.get("user_id")) == null) {
            return fail("A signed-in user, a video and its thumbnail are needed");
        }
        int id = ++lastId;
        Files.write(new File(media, "post" + id + ".mp4").toPath(), files.get("status_video"));
        Files.write(new File(media, "post" + id + ".jpg").toPath(), files.get("video_thumb"));
        StringBuilder caption = new StringBuilder(p.getOrDefault("title", ""));
        JSONArray categoryIds = new JSONArray();
        for (int i = 0; p.containsKey("tags[" + i + "]"); i++) {
            String tag = p.get("tags[" + i + "]").replace("#", "").trim();
            if (tag.isEmpty()) continue;
            caption.append(" #").append(tag);
            categoryIds.put(category(tag).getInt("id"));
        }
        JSONObject v = video(id, number(p.get("user_id"), 0), caption.toString().trim(),
                number(p.get("language_id"), 1), "post" + id + ".mp4", "post" + id + ".jpg",
                number(p.get("video_thumb_width"), 0), number(p.get("video_thumb_height"), 0), categoryIds);
        videos.add(0, v);
        return ok().put("message", "Post added successfully").put("data", itemFor(v, ""));
    }

    private interface Filter {
        boolean accept(JSONObject video) throws JSONException;
    }

    /** The page_number-th page (from 1) of the newest-first videos the filter accepts, as seen by viewer. */
    private JSONObject videoPage(Map<String, String> p, String viewer, Filter filter) throws JSONException {
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject v : videos) {
            if (filter.accept(v)) matches.add(v);
        }
        JSONArray page = new JSONArray();
        int from = (number(p.get("page_number"), 1) - 1) * PAGE_SIZE;
        for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, matches.size()); i++) {
            page.put(itemFor(matches.get(i), viewer));
        }
        return ok().put("data", page);
    }

    private JSONObject itemFor(JSONObject v, String viewer) throws JSONException {
        JSONObject owner = user(v.getString("user_id"));
        Set<String> by = likes.get(v.getInt("id"));
        return new JSONObject(v.toString()).put("user_name", owner != null ? owner.getString("name") : "")
                .put("user_image", owner != null ? owner.get("profile_picture_link") : JSONObject.NULL)
                .put("user_avatar", owner != null ? owner.get("profile_picture_link") : JSONObject.NULL)
                .put("like_count", by.size()).put("liked", by.contains(viewer))
                .put("following", follows.contains(viewer + ">" + v.getString("user_id")));
    }

    private JSONObject user(String id) throws JSONException {
        for (JSONObject u : users) {
            if (u.getString("id").equals(id)) return u;
        }
        return null;
    }

    private JSONObject video(String id) throws JSONException {
        for (JSONObject v : videos) {
            if (v.getString("id").equals(id)) return v;
        }
        return null;
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) return true;
        }
        return false;
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true).put("message", "ok");
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("success", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "video/mp4");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** Reads the query string and a form-encoded or multipart body into params and files. */
    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
        }
        byte[] body = buffer.toByteArray();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
            return;
        }
        byte[] delimiter = ("\r\n--" + attribute(type, "boundary")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(data, delimiter, start);
            if (next < 0 || data[start - 2] == '-') break;
            int split = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = "";
            for (String line : new String(data, start, split - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase(Locale.US).startsWith("content-disposition:")) headers = line;
            }
            String field = attribute(headers, "name");
            byte[] content = java.util.Arrays.copyOfRange(data, split + 4, next);
            if (attribute(headers, "filename") != null) files.put(field, content);
            else params.put(field, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static void decodeForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The value of name="..." or name=... in a header, or null. */
    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) return piece.substring(name.length() + 1).replace("\"", "").trim();
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
