/*
 * Gson model of the status list reply: the base paths that prefix each status's file names, and
 * the statuses themselves.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The reply of the status list: base paths and one page of statuses. */
public class StatusResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Static so Gson can build it without an outer instance.
     */
    public static class Data {

        /** Base URL of the status images. */
        @SerializedName("image_path")
        private String imagePath;
        @SerializedName("video_path")
        private String videoPath;
        @SerializedName("video_thumb_path")
        private String videoThumbPath;
        @SerializedName("statuses")
        private List<StatusItem> statuses;

        public String getImagePath() {
            return imagePath;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public String getVideoThumbPath() {
            return videoThumbPath;
        }

        /**
         * Null when the reply has no statuses key.
         */
        public List<StatusItem> getStatuses() {
            return statuses;
        }
    }
}
