/*
 * Gathers app-wide constants in an interface, so every field is implicitly public static final and
 * classes read them by name or by implementing it. They cover screen labels, bundle and JSON keys,
 * status and error codes, loader ids, intent names and unit factors. The two projections list
 * column names taken from DBConstant, so renaming a column there changes these queries as well.
 */
package com.lantarel.constant;

import com.lantarel.db.DBConstant;

public interface Constant {
    /**
     * Main constant File
     */
    String ROUTE_OVERVIEW = "Route OverView";
    String ROUTE_LIST = "Route List";
    String GENERAL_INFO = "General Info";
    String ROUTE_INFO = "Route Info";
    String ROUTE_VIEW = "Route View";
    String YOUTUBE = "YouTube";
    String USER_SETTINGS = "User Settings";
    String CONTENT_CODE = "Content Code";
    String ENTER_CODE = "Enter Code";
    String IMAGE = "Image";
    String ROUTE_SEARCH = "Route Search";
    String ROUTE_POI_CLICK = "Click POI";

    /**
     * Keys for Bundle arguments; the sending and receiving screens must use the same string.
     */
    String BUNDLE_PARAM_ROUTE_ID = "route_id";
    String BUNDLE_PARAM_VIDEO_ID = "video_id";
    String BUNDLE_LANGUAGE = "language";
    String SEND_PARENT_NAME = "subtype_name";
    String SEND_PARENT_NAME_ID = "parent_id";
    /**
     * SQL sort-order keywords, placed after a column in an ORDER BY clause.
     */
    String ASCENDING = "ASC";
    String DESCENDING = "DESC";

    String TILE_DOWNLOAD_KEY = "YOUR_TILE_API_KEY";
    String TILE_FOLDER = "Tiles";
    int NOT_LOGGED_IN_CLICK_UPGRADE = 2;
    int NO_PRIVILEGE_HAS_FREE_QUOTA = 1;
    int LOGGED_IN_CLICK_UPGRADE = 3;
    int  NOT_LOGGED_IN_NO_FREE_QUOTA = 4;
    int TOP_GRAPHIC_MAP = 5;
    int SUBSCRIPTION_CANCEL = 5;
    int SUBSCRIPTION_SUCCESS = 6;
    int OPEN_STREET_MAP = 4;
    /**
     * Error Code
     */
    int ERROR_INVALID_CONTENT_CODE = 4000;
    int ERROR_NO_NETWORK = 1026;
    int ERROR_PERMISSION_DENIED = 7401;
    int ERROR_SDCARD_NOT_WRITABLE = 8000;
    int ERROR_SDCARD_NO_SPACE = 8002;


    /**
     * Json Constant Tag
     */
    String JSON_LAT_LONG_START = "POINT";
    String JSON_LAT_LONG_BOUND = "BOX";
    /**
     * Matches either the literal POINT( or a closing parenthesis; removing every match from
     * POINT(4.35 50.85) leaves 4.35 50.85.
     */
    String POINT_REGULAR_EXPRESSION = "(POINT\\()|(\\))";
    /**
     * Matches BOX followed by any number of ( characters, or a lone ); removing every match from
     * BOX(1 2,3 4) leaves 1 2,3 4.
     */
    String BOX_REGULAR_EXPRESSION = "(BOX)(\\(*)|(\\))";
    /**
     * In-App Product Ids
     */
    String ONE_YEAR = "myrouteyou_plus_1_year";
    String ONE_MONTH = "myrouteyou_plus_1_month";

    /**
     * Projections
     */
    String[] ROUTE_OVERVIEW_PROJECTION = {
            DBConstant.RO_ROUTE_ID, DBConstant.RO_ROUTE_NAME, DBConstant.RO_ROUTE_OVERVIEW_OBJECT,
            DBConstant.RO_START_LATITUDE, DBConstant.RO_START_LONGITUDE, DBConstant.RO_BOUND_MIN_LATITUDE,
            DBConstant.RO_BOUND_MIN_LONGITUDE, DBConstant.RO_BOUND_MAX_LATITUDE, DBConstant.RO_BOUND_MAX_LONGITUDE
    };
    /**
     * Narrower column set for list rows: id, name, type, length, score and start point, without
     * the overview blob or the bounds.
     */
    String[] ROUTE_OVERVIEW_LIST_PROJECTION = {
            DBConstant.RO_ROUTE_ID, DBConstant.RO_ROUTE_NAME, DBConstant.RO_TYPE, DBConstant.RO_LENGTH,
            DBConstant.RO_SCORE, DBConstant.RO_START_LATITUDE, DBConstant.RO_START_LONGITUDE
    };

    /**
     * Route Type
     */
    int LATEST_ROUTES = 0;
    int ALL_ROUTES = 1;
    int LATEST_VIEWED_ROUTES = 2;


    /**
     * KEY
     */
    String KEY_USER_ID = "id";
    String KEY_ID = "id";
    String KEY_LENGTH = "length";
    String KEY_OWNER_ID = "owner.id";
    String KEY_USER_NAME = "name";
    String KEY_USER_EMAIL = "email";
    String KEY_SCORE = "score";
    String KEY_USER_PRIVILEGES = "privileges";
    String KEY_USER_PREFERRED_LANGUAGE = "preferredLanguage";
    String KEY_VIEW_COUNT_THIS_MONTH = "viewCountThisMonth";
    String KEY_VIEW_COUNT = "viewCount";
    /**
     * Loader ID's
     */
    int LOADER_ROUTE_OVERVIEW = 100;
    /**
     * Loader ids run from 100 to 108 and must stay distinct within one LoaderManager, because
     * initLoader with an id already in use returns the existing loader instead of creating a new
     * one.
     */
    int LOADER_MARKER_INFO = 101;
    int LOADER_ROUTE_INFO = 102;
    int LOADER_ROUTE_LIST = 103;
    int LOADER_ROUTE_VIEW = 104;
    int LOADER_ROUTE_VIEW_POI = 105;
    int LOADER_ROUTE_VIEW_CLUSTER = 106;
    int LOADER_CONTENT_CODE = 107;
    int LOADER_ROUTE_DOWNLOADED = 108;

    /**
     * Location Service
     */
    String LOCATION_DATA_EXTRA = "com.lantarel.startup.LOCATION_DATA_EXTRA";
    /**
     * Full package-prefixed names; senders and receivers must use these exact strings.
     */
    String LOCATION_RECEIVER = "com.lantarel.startup.RECEIVER";
    String ACTION_RESET_TRAVEL_STATS = "com.lantarel.action.RESET_TRAVEL_STATS";

    /**
     * Location Result Codes
     */
    int LOCATION_SUCCESS_RESULT = 0;
    int LOCATION_FAILURE_RESULT = 1;

    String LOCATION_RESULT_DATA_KEY = "com.lantarel.startup.RESULT_DATA_KEY";

    /**
     * Distance Units
     */
    double ONE_METER_IN_MILES = 0.00062137119;
    /**
     * Multiply a distance in metres by the matching factor: 1500 m gives 1.5 km, or about 0.932
     * miles.
     */
    double ONE_METER_IN_KILOMETER = 0.001;

    /**
     * GO to Round Trip
     */
    int FULL_PRIVILEGE = 0;
    int GO_TO_ROUND_TRIP_PRIVILEGE = 30;
    int GO_TO_ROUND_TRIP_PRIVILEGE_FREE_TIME = 10;

}
