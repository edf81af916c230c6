/*
 * Gson fills the fields by their JSON names, and a Parcel carries them between screens. A Parcel
 * has no keys, so the parcel constructor must read fields in exactly the order writeToParcel
 * writes them. A new field must go at the same position in both. Several getters return one field
 * under another name: getTitle returns name, getThumbnail returns thumbnailUrl, and getUsername
 * and getImageUrl return userName and userImage.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One server list item: a video status, a category, a hashtag or a language. Each list fills the
 * fields it has. It crosses screens as a Parcelable.
 */
public class Language implements Parcelable {

    @SerializedName("id")
    private int id;
    /**
     * Boxed Integer fields stay null when the JSON lacks them. The int and boolean fields default
     * to 0 and false instead.
     */
    @SerializedName("user_id")
    private Integer userId;
    @SerializedName("name")
    private String name;
    @SerializedName("caption")
    private String caption;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private Integer height;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("user_image")
    private String userImage;
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("like_count")
    private Integer likeCount;
    @SerializedName("share_count")
    private Integer shareCount;
    @SerializedName("view_count")
    private Integer viewCount;
    @SerializedName("liked")
    private boolean liked;
    @SerializedName("following")
    private boolean following;
    @SerializedName("created_at")
    private String createdAt;

    /**
     * Gson can use this no-argument constructor; every field keeps its default until the JSON
     * fills it.
     */
    public Language() {
    }

    protected Language(Parcel in) {
        id = in.readInt();
        // readValue matches the writeValue call in writeToParcel and returns null as null, which
        // readInt could not.
        userId = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        caption = in.readString();
        videoUrl = in.readString();
        thumbnailUrl = in.readString();
        width = in.readInt();
        height = (Integer) in.readValue(Integer.class.getClassLoader());
        userName = in.readString();
        userImage = in.readString();
        userAvatar = in.readString();
        likeCount = (Integer) in.readValue(Integer.class.getClassLoader());
        shareCount = (Integer) in.readValue(Integer.class.getClassLoader());
        viewCount = (Integer) in.readValue(Integer.class.getClassLoader());
        // Each boolean travels as one byte: 1 for true, 0 for false.
        liked = in.readByte() != 0;
        following = in.readByte() != 0;
        createdAt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // writeValue tags the value's type, so a null Integer survives the round trip.
        dest.writeValue(userId);
        dest.writeString(name);
        dest.writeString(caption);
        dest.writeString(videoUrl);
        dest.writeString(thumbnailUrl);
        dest.writeInt(width);
        dest.writeValue(height);
        dest.writeString(userName);
        dest.writeString(userImage);
        dest.writeString(userAvatar);
        dest.writeValue(likeCount);
        dest.writeValue(shareCount);
        dest.writeValue(viewCount);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeString(createdAt);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android calls this to rebuild parcelled items, for example one taken out of a bundle extra.
     */
    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    public int getId() {
        return id;
    }

    /** The poster's id. */
    public Integer getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A category's title is its name. */
    public String getTitle() {
        return name;
    }

    public String getCaption() {
        return caption;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getThumbnail() {
        return thumbnailUrl;
    }

    public int getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getUserName() {
        return userName;
    }

    public String getUsername() {
        return userName;
    }

    /** The poster's profile image. */
    public String getUserImage() {
        return userImage;
    }

    public String getImageUrl() {
        return userImage;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isFollowing() {
        return following;
    }

    /**
     * Returns the same value as isFollowing.
     */
    public boolean getFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    /** UTC time as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. */
    public String getCreatedAt() {
        return createdAt;
    }
}
