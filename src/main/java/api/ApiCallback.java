/*
 * For each request, ApiClient posts exactly one of onResponse or onError to the main thread,
 * carrying back the request's tag.
 */
package api;

import org.json.JSONObject;

/**
 * Replies of {@link ApiClient}, delivered on the main thread with the tag the request was sent
 * under.
 */
public interface ApiCallback {
    void onResponse(Object tag, JSONObject json);

    void onError(Object tag, Throwable t);

    /** True when a request that shows the loader starts, false when the last such one ends. */
    default void onLoadingChanged(boolean loading) {
    }
}
