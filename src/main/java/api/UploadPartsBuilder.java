/*
 * Copies the given parts into a new list and wraps it read-only, so later changes to the caller's
 * list never reach the upload.
 */
package api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Fixes the files of a multipart upload as the list {@link ApiClient#postMultipart} sends. */
public class UploadPartsBuilder {
    public static List<UploadPart> build(ArrayList<UploadPart> parts) {
        return Collections.unmodifiableList(new ArrayList<>(parts));
    }
}
