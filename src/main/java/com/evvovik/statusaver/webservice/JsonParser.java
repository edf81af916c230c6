/*
 * Runs one HTTP request per instance on an AsyncTask that the constructor starts, so creating the
 * object is what sends it. doInBackground returns either the parsed JSONObject or the exception it
 * caught. onPostExecute sorts that single Object into one listener call on the UI thread: timeout,
 * no connection, or onResponce with the object or null. A JSONException thrown by the listener is
 * printed and goes no further.
 */
package com.evvovik.statusaver.webservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Scanner;

/**
 * Requests a JSON object in the background: a GET, or a form POST when params are given. The
 * request starts in the constructor; the listener hears the result on the UI thread.
 */
public class JsonParser {
    private static final int TIMEOUT_MS = 10000;

    private final onResponceListener listener;
    private final String url;
    private final Map<String, String> params;

    public interface onResponceListener {
        /**
         * Gets null when the request failed otherwise (HTTP error, not JSON).
         */
        void onResponce(JSONObject jsonObject) throws JSONException;

        void onNoConnectionError();

        void onTimeOutError();
    }

    public JsonParser(Context context, onResponceListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        this.url = url;
        this.params = params;
        // The fields are assigned before execute because the background thread reads them.
        new Request().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class Request extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... voids) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // Writing a body makes HttpURLConnection send a POST; a null map leaves the
                // request a GET.
                if (params != null) {
                    Uri.Builder body = new Uri.Builder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        body.appendQueryParameter(param.getKey(), param.getValue());
                    }
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        // Uri.Builder percent-encodes each pair, so {a=1, b=x y} is sent as the
                        // form body a=1&b=x%20y.
                        out.write(body.build().getEncodedQuery().getBytes("UTF-8"));
                    }
                }
                try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole body as one token.
                    return new JSONObject(scanner.useDelimiter("\\A").next());
                }
            } catch (Exception e) {
                // Any failure comes back as a value for onPostExecute to sort. This includes an
                // HTTP error status, whose getInputStream throws, and a body that is not JSON.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof SocketTimeoutException) {
                listener.onTimeOutError();
            } else if (result instanceof UnknownHostException || result instanceof SocketException) {
                // An unresolved host and a socket failure both reach the listener as no
                // connection.
                listener.onNoConnectionError();
            } else {
                try {
                    listener.onResponce(result instanceof JSONObject ? (JSONObject) result : null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
