package listeners;

/**
 * Outcome of an ad gate. Either way the caller goes on to what the ad was guarding.
 */
public interface AdCallback {

    /** An ad was shown and closed. */
    void onAdClosed();

    /** No ad was shown: the SDK's error code when one failed to show, else 0. */
    void onAdFailed(int code);
}
