/*
 * Shared settings for the app: the server and sign-in base addresses (overridable through system
 * properties), relative API paths, sign-in endpoint paths, local map file locations, user-facing
 * message texts and key names used with the web view. API_BASE is the root for REST calls.
 * RestClient and EventActivity build request URLs by appending one of the relative paths to it.
 * Paths declared without final are plain static fields, so any code can reassign them while the
 * app runs.
 */
package com.drasatia.map.util;

public class Constants {
    // The server and sign-in addresses come from the system properties "map.server" and
    // "map.auth", so that a run can point them at other hosts.
    public static final String API_SERVER = System.getProperty("map.server", "https://map-api.example");
    /**
     * The server value followed by the /tool_eil_al prefix, so every relative path below resolves
     * under that prefix. For example, appending API_LIST_EVENT gives the event-list URL that
     * EventActivity requests.
     */
    public static final String API_BASE = API_SERVER + "/tool_eil_al";
    /**
     * The socket endpoint is the bare server address, without the REST prefix.
     */
    public static final String API_SOCKET = API_SERVER;

    /**
     * In milliseconds, as AsyncHttpClient.setTimeout expects, so requests give up after 10
     * seconds.
     */
    public static final int API_TIMEOUT = 10000;
    /**
     * Same text as the suffix already inside API_BASE. Each relative path starts with "/", so
     * plain concatenation yields a well-formed URL.
     */
    public static final String PREFIX_URL = "/tool_eil_al";
    /**
     * Path RestClientUsage.getMapsList requests through RestClient.
     */
    public static String API_GET_ROOM = "/label/all";

    public static String API_BUILDING_FLOOR = "/building/floor";
    public static String API_VERSION_MAP = "/activeVersion";
    public static String API_SEARCH_NEAR = "/label/searchNear";
    public static String API_TYPE_SEARCH = "/typeSearch";
    public static String API_SEARCH_BYTYPE = "/label/searchbyType";
    public static String API_SEARCH_PATH = "/searchPath";
    public static final String PREFIX_SEARCH_NEAR = "near";



    //Login
    public static final String BASE_SERVICE_URL = System.getProperty("map.auth", "https://auth.example");
    /**
     * OpenID Connect authorization, token and user-info endpoint paths of one realm on the sign-in
     * server.
     */
    public static final String AUTH_SERVICE_PATH = "/auth/realms/XOne/protocol/openid-connect/auth";
    public static final String TOKENT_SERVICE_PATH = "/auth/realms/XOne/protocol/openid-connect/token";
    public static final String USER_SERVICE_PATH = "/auth/realms/XOne/protocol/openid-connect/userinfo";
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";



    /**
     * App-private directory path that ends with "/", so a file name such as DEFAULT_GUEST_MAP can
     * be appended directly.
     */
    public static final String DEFAULT_MAP_PATH = "/data/data/com.drasatia.map/files/mapSvg/Maps/";
    public static final String DEFAULT_GUEST_MAP = "9_HoaLacHightechPark.svg";

    public static String API_GET_BUILDING = "/building";

    public static String API_LIST_EVENT = "/events";

    public static String API_GET_FLOOR = "/floor";

    public static String API_LIST_USER = "/users";

    //download file
    public static final String URL_DOWNLOAD_FILE =  "https://files.example/tool_eil/eil_microservice/api/version-maps/download/";

    /**
     * Two distinct mode codes.
     */
    public static final int EVENT_MODE_UPDATE = 1;
    public static final int EVENT_MODE_RESEARCH = 2;

    public static final String USER_GUEST = "userdemo";

    //Notification
    public static final String MESS_LOGGED_OUT = "You have logged out. Please log in again";
    public static final String MESS_CURRENT_LOCATION = "Current location not found";
    public static final String MESS_DUPLICATE_LOCATION = "Same location! Pls select orther location";
    public static final String MESS_FEATURE_MAINTENANCE = "Feature has maintenance";
    public static final String MESS_DETERMINED_CURRENT = "The current location has not been determined";
    public static final String MESS_ERROR= "Error";
    public static final String YOUR_PLACE= "Your Place";
    public static final String EVENT_OS = "android";
    /**
     * Format pattern with one %s slot, filled by String.format with a floor name.
     */
    public static final String END_NOTE_CHANGE_FLOOR = "Move to %s";
    public static final String END_NOTE_CHANGE_IN_BUILDING = "Move in building";
    public static final String END_NOTE_CHANGE_OUT_BUILDING = "Move out building";
    public static final String BUS_NAME_PREFIX = "Bus ";
    public static final String BUS_PREFIX_NAME = "Bus Station";
    public static final String POSITION_X = "positionX";
    public static final String POSITION_Y = "positionY";
    public static final String EMAIL = "email";
    /**
     * Prefix for a javascript: URL, followed by the script text to run in the web view.
     */
    public static final String JAVASCRIPT = "javascript: ";
    public static final String FLOOR_NAME = "floor_name";
    public static final String JAVASCRIPT_OBJ = "AndroidInterface";

    /**
     * Page inside the app's assets folder.
     */
    public static final String URL_HTML_WEBVIEW = "file:///android_asset/www/map.html";
    public static final String URL_SCHEMA = "eilmap://user_agent_flow";

}
