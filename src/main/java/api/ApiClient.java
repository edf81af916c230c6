/*
 * All clients share one pool of daemon threads, while each client keeps its own headers, loader
 * dialog and count of requests showing it. A call copies the headers, posts the loader's start,
 * and runs the connection on the pool. It then posts the loader's end and the callback as one
 * main-thread task, so the counter and the dialog are touched only on the main thread.
 */
package api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's REST client. Each call POSTs its parameters form-encoded (or multipart) with the added
 * headers on a background thread, parses the reply as JSON and hands it, or the failure, to the
 * callback on the main thread under the caller's tag. Calls asked to show the loader keep a
 * blocking progress dialog up, and report the loading state, until their reply arrives.
 */
public class ApiClient {
    /**
     * The cached pool starts a thread for each concurrent request and reuses idle ones. Daemon
     * threads don't keep the process alive.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "api-client");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final ApiCallback callback;
    /**
     * Keeps headers in insertion order; adding a name again replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog loader;
    /**
     * Number of requests that asked for the loader and have not replied yet.
     */
    private int loading;

    /**
     * Writes the request body into the connection stream, letting the form and multipart calls
     * share send.
     */
    private interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    public ApiClient(Context context, ApiCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void request(String endpoint, String tag, boolean showLoader) {
        request(endpoint, tag, new HashMap<>(), showLoader);
    }

    public void request(String endpoint, String tag, HashMap<String, String> params, boolean showLoader) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                // E.g. q = "a b" and n = null give "q=a+b&n=". Pairs follow HashMap order, so
                // their order in the body is not fixed.
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // URLEncoder throws only for an unknown charset name, and UTF-8 is always present.
            throw new IllegalStateException(e);
        }
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
        send(endpoint, tag, "application/x-www-form-urlencoded", out -> out.write(body), showLoader);
    }

    public void callApiWithParams(String endpoint, String tag, HashMap<String, String> params, boolean showLoader) {
        request(endpoint, tag, params, showLoader);
    }

    /** Sends the fields as text parts and each part's file under its field name; the loader shows. */
    public void postMultipart(String endpoint, String tag, HashMap<String, String> fields, List<UploadPart> parts) {
        String boundary = "ApiClient" + System.nanoTime();
        send(endpoint, tag, "multipart/form-data; boundary=" + boundary, out -> {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Each text part is the boundary line, a Content-Disposition header, a blank line
                // and the value. The closing line below is the boundary followed by "--".
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (UploadPart part : parts) {
                String name = part.getFile().getName();
                // The type is guessed from the file name, e.g. "a.png" gives image/png; an unknown
                // extension falls back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(name);
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getFieldName()
                        + "\"; filename=\"" + name + "\"\r\nContent-Type: "
                        + (type != null ? type : "application/octet-stream") + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                // Files are read on the worker thread while sending; a missing file fails the
                // request through onError.
                try (InputStream in = new FileInputStream(part.getFile())) {
                    copy(in, out);
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }, true);
    }

    private void send(String endpoint, Object tag, String contentType, Body body, boolean showLoader) {
        // Copied now, so headers added after this call don't affect this request.
        Map<String, String> sentHeaders = new LinkedHashMap<>(headers);
        // Posted before the work starts, so the loader's start always reaches the main queue
        // before the end posted when the reply arrives.
        if (showLoader) mainHandler.post(() -> setLoading(true));
        POOL.execute(() -> {
            JSONObject reply = null;
            Throwable failure = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
                // 15 s to connect and 60 s between reads, after which the request fails through
                // onError.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(60000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Chunked streaming sends multipart bodies, which may hold large files, without
                // buffering them whole to learn their length.
                if (contentType.startsWith("multipart")) connection.setChunkedStreamingMode(0);
                connection.setRequestProperty("Content-Type", contentType);
                for (Map.Entry<String, String> header : sentHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeTo(out);
                }
                int code = connection.getResponseCode();
                // A 4xx or 5xx status becomes an IOException; the error body is not read.
                if (code >= 400) {
                    connection.disconnect();
                    throw new IOException("HTTP " + code + " from " + endpoint);
                }
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    copy(in, text);
                }
                // The reply must be a JSON object; an array or any other text throws and goes to
                // onError.
                reply = new JSONObject(text.toString("UTF-8"));
            } catch (Exception e) {
                failure = e;
            }
            JSONObject json = reply;
            Throwable error = failure;
            mainHandler.post(() -> {
                // The loader ends before the callback runs, so onResponse or onError sees the
                // loading state already updated.
                if (showLoader) setLoading(false);
                if (error == null) callback.onResponse(tag, json);
                else callback.onError(tag, error);
            });
        });
    }

    private void setLoading(boolean on) {
        loading += on ? 1 : -1;
        // Acts only on the step from 0 to 1 or from 1 to 0. E.g. with two loader requests, the
        // first start gives 1 and shows the dialog, and the second gives 2 and returns. The first
        // reply gives 1 and returns, and the second gives 0 and dismisses.
        if (loading != (on ? 1 : 0)) return;
        // The dialog is shown only for an Activity that is not finishing; otherwise
        // onLoadingChanged still reports the state without a dialog.
        if (on && context instanceof Activity && !((Activity) context).isFinishing()) {
            loader = new ProgressDialog(context);
            loader.setMessage("Loading...");
            loader.setCancelable(false);
            loader.show();
        } else if (!on && loader != null) {
            if (loader.isShowing()) loader.dismiss();
            loader = null;
        }
        callback.onLoadingChanged(on);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream; otherwise n bytes, up to 8192, are copied.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
