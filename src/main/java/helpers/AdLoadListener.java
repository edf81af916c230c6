/*
 * Lets callers go on once the ad flow ends, whatever its outcome.
 */
package helpers;

/**
 * Told when an app-open ad is done: closed, failed to show or failed to load.
 */
public interface AdLoadListener {
    void onComplete();
}
