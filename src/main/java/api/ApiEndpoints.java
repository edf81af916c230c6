/*
 * Builds every REST address by appending an endpoint name to one shared base, so all endpoints
 * move together when the base changes. Callers such as MyProfileActivity pass these strings to
 * ApiClient.request.
 */
package api;

/**
 * Addresses of the REST endpoints, one name for each.
 */
public class ApiEndpoints {
    /**
     * Ends with a slash, so each constant below is the base followed directly by its endpoint
     * name. The constants are computed from it once, when the class loads.
     */
    private static final String BASE = "http://api.example/restapi_status_new/";

    public static final String GET_STATUS_ALL = BASE + "get_status_all";
    public static final String STATUS_DOWNLOAD = BASE + "status_download";

    public static final String VIDEO_STATUS_BY_CATEGORY = BASE + "video_status_by_category";
    public static final String SEARCH = BASE + "video_status_search";
    /**
     * MyProfileActivity sends user_id and page_number to this endpoint, and also hands it to
     * VideoStatusFullActivity under "api".
     */
    public static final String PROFILE = BASE + "video_status_by_user";
    public static final String MY_STATUSES = BASE + "my_video_status";

    public static final String VIDEO_STATUS_REPORT = BASE + "video_status_report";
    public static final String VIDEO_STATUS_LIKE = BASE + "video_status_like";
    public static final String VIDEO_STATUS_FOLLOW = BASE + "video_status_follow";
    public static final String VIDEO_STATUS_DOWNLOAD = BASE + "video_status_download";
    public static final String VIDEO_STATUS_SHARE = BASE + "video_status_share";
    public static final String VIEW = BASE + "video_status_view";
    public static final String VIDEO_STATUS_DELETE = BASE + "video_status_delete";

    public static final String LANGUAGES = BASE + "language_api";
    public static final String CATEGORY_LIST = BASE + "category_api";
    public static final String CATEGORY_MORE = BASE + "category_more_api";
    public static final String ADD_POST = BASE + "add_post";
    public static final String LOGIN = BASE + "login_api";

    public static final String IN_APP_PURCHASE = BASE + "in_app_purchase";
    public static final String QUREKA_ANALYTICS = BASE + "qureka_add_click";
}
