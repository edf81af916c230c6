/*
 * Progress callbacks of one file fetch, from start to finish.
 */
package listeners;

/** Hears from {@link utils.Downloader} while a file is fetched. */
public interface DownloadListener {
    /** The fetch of the file at dPath has started. */
    void onPreviewReady(String dPath);

    /** Percent done of the fetch of link. */
    void onProgress(String link, int progress);

    void onDownloadFinished(String folder, String path, String name, String action);
}
