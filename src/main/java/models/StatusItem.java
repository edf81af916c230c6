/*
 * One type serves both server statuses, filled by Gson from the JSON names, and local files, built
 * with the path constructor. It is Serializable, so it can travel in bundles and intents.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A status: a server status (read through Gson; file names are relative to the paths of
 * {@link StatusResponse.Data}) or a local one, which carries its source.
 */
public class StatusItem implements Serializable {

    @SerializedName("id")
    private String id;
    /** "Image" or "Video". */
    @SerializedName("type")
    private String type;
    /** HTML. */
    @SerializedName("description")
    private String description;
    @SerializedName("author")
    private String author;
    @SerializedName("image")
    private String image;
    /** "WxH", for example "720X1280". */
    @SerializedName("image_size")
    private String imageSize;
    @SerializedName("image_name")
    private String imageName;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("video_name")
    private String videoName;
    @SerializedName("video_thumb")
    private String videoThumb;
    @SerializedName("video_thumb_size")
    private String videoThumbSize;
    /**
     * Not read from JSON: null for server statuses and recent local files, DOWNLOAD for saved
     * ones.
     */
    private SourceType sourceType;
    /** The file of a local status. */
    private String path;

    /**
     * No-arg constructor for Gson; every field starts null.
     */
    public StatusItem() {
    }

    /**
     * Local items set only path and source; the server fields stay null.
     */
    public StatusItem(String path, SourceType sourceType) {
        this.path = path;
        this.sourceType = sourceType;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getImageUrl() {
        return image;
    }

    public String getImageSize() {
        return imageSize;
    }

    public String getImageName() {
        return imageName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getThumbUrl() {
        return videoThumb;
    }

    public String getVideoThumbSize() {
        return videoThumbSize;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public String getPath() {
        return path;
    }
}
