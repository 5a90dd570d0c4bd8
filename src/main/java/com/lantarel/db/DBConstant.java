/*
 * Defines the local SQLite schema and how it is addressed through a content provider: table names,
 * column names, one content URI and one matcher code per table, and the CREATE TABLE statements.
 * Each CREATE string is built from the column constants, so renaming a column constant changes
 * both the table definition and every query that uses that constant. Each content URI is BASE_URI
 * followed by a table name, which puts every table under one provider authority. As an interface,
 * all fields are implicitly public static final, and the URIs are parsed once when the interface
 * is first loaded.
 */
package com.lantarel.db;

import android.net.Uri;

public interface DBConstant {

    String BASE_URI = "content://com.lantarel.startup.provider/";
    String AUTHORITY = "com.lantarel.startup.provider";
    String DB_NAME = "route_you";
    int DB_VERSION = 16;
    /**
     * Table Name
     */
    String TABLE_ROUTE_OVERVIEW = "route_overview";
    String TABLE_ACTIVE_ROUTES = "actieve_routes";
    String TABLE_POI = "point_of_interest";
    String TABLE_CONTENT_CODE = "content_code";
    String TABLE_TYPEHIERARCHY = "type_hierarchy";
    String TABLE_USER_PREFERENCE = "user_preference";
    String TABLE_RECORD_TRACK = "record_track";
    String TABLE_IN_APP = "in_app";
    String TABLE_CURRENT_TRIP_STATUS = "current_trip_status";
    String TABLE_RECORD_SYNC = "record_syncing_details";
    String TABLE_SUBSCRIPTION_DETAILS = "subscription_details";
    String TABLE_DESTINATION_HISTORY = "destination_history";
    /*---------- Content URI  ---------- */

    Uri RO_URI = Uri.parse(BASE_URI + TABLE_ROUTE_OVERVIEW);
    /**
     * Like RO_URI, each URI is BASE_URI plus one table name; for example, POI_URI ends in
     * /point_of_interest, and all twelve tables get one.
     */
    Uri ACTIVE_ROUTE_URI = Uri.parse(BASE_URI + TABLE_ACTIVE_ROUTES);
    Uri POI_URI = Uri.parse(BASE_URI + TABLE_POI);
    Uri CONTENT_CODE_URI = Uri.parse(BASE_URI + TABLE_CONTENT_CODE);
    Uri TYPEHIERARCHY_URI = Uri.parse(BASE_URI + TABLE_TYPEHIERARCHY);
    Uri USER_PREFERENCE_URI = Uri.parse(BASE_URI + TABLE_USER_PREFERENCE);
    Uri IN_APP_URI = Uri.parse(BASE_URI + TABLE_IN_APP);
    Uri RECORD_TRACK_URI = Uri.parse(BASE_URI + TABLE_RECORD_TRACK);
    Uri CURRENT_TRIP_STATUS_URI = Uri.parse(BASE_URI + TABLE_CURRENT_TRIP_STATUS);
    Uri RECORD_SYNC_URI = Uri.parse(BASE_URI + TABLE_RECORD_SYNC);
    Uri SUBSCRIPTION_DETAILS_URI = Uri.parse(BASE_URI + TABLE_SUBSCRIPTION_DETAILS);
    Uri DESTINATION_HISTORY_URI = Uri.parse(BASE_URI + TABLE_DESTINATION_HISTORY);

    /**
     * UriMatcher Code
     */
    int CODE_RO = 100;
    /**
     * Codes 100 to 111 give one value per table URI above; each must stay unique so that a
     * UriMatcher result identifies exactly one table.
     */
    int CODE_RVIEW = 101;
    int CODE_POI = 102;
    int CODE_CC = 103;
    int CODE_TYPEHIERARCHY = 104;
    int CODE_USER_PREFERENCE = 105;
    int CODE_IN_APP = 106;
    int CODE_RECORD_TRACK = 107;
    int CODE_CURRENT_TRIP_STATUS = 108;
    int CODE_RECORD_SYNC = 109;
    int CODE_SUBSCRIPTION_DETAILS = 110;
    int CODE_DESTINATION_HISTORY = 111;

    /**
     * Route Overview Table
     */
    String RO_ROUTE_ID = "_id";
    /**
     * RO_ROUTE_ID, like the other id columns named _id, uses the column name that Android's
     * CursorAdapter requires in any cursor it binds.
     */
    String RO_ROUTE_NAME = "name";
    String RO_LENGTH = "length";
    String RO_TYPE = "type";
    String RO_SCORE = "score";
    String RO_OWNER_ID = "ownerid";
    /**
     * Declared blob in the table definition, so the overview object is stored as raw bytes.
     */
    String RO_ROUTE_OVERVIEW_OBJECT = "ro_object";
    /**
     * Coordinates and bounds are declared varchar, which gives them TEXT affinity in SQLite, so
     * sorting or range filters on them compare text unless a query casts them.
     */
    String RO_START_LATITUDE = "latitude";
    String RO_START_LONGITUDE = "longitude";
    String RO_BOUND_MIN_LATITUDE = "min_latitude";
    String RO_BOUND_MIN_LONGITUDE = "min_longitude";
    String RO_BOUND_MAX_LATITUDE = "max_latitude";
    String RO_BOUND_MAX_LONGITUDE = "max_longitude";
    /**
     * Flag-style columns are declared INTEGER because SQLite has no separate boolean type.
     */
    String RO_ALL_ROUTE = "is_all_route";
    String RO_DOWNLOAD_COMPLETED = "isCompleted";
    /**
     * DATETIME is not a SQLite storage class; a column with this declared type gets NUMERIC
     * affinity.
     */
    String RO_LAST_VIEWED_TIME = "last_viewed_time";
    String RO_IS_VIEWED = "is_viewd";
    String RO_TRIP_TYPE = "trip_type";
    /**
     * Route View
     */

    String RVIEW_ROUTE_ID = "_id";
    /**
     * Several route-view column names (_id, name, length, type, trip_type) match route-overview
     * ones, but they belong to the active-routes table.
     */
    String RVIEW_ROUTE_NAME = "name";
    String RVIEW_ROUTE_DESC = "description";
    String RVIEW_GOOGLE = "google";
    String RVIEW_OWNER_ID = "owner_id";
    String RVIEW_OWNER_NAME = "owner_name";
    String RVIEW_ROUTE_LENGTH = "length";
    String RVIEW_ROUTE_TYPE = "type";
    String RVIEW_TRIP_TYPE = "trip_type";
    String RVIEW_SCORE = "scroe";
    String RVIEW_MIN_LAT = "minlat";
    String RVIEW_MIN_LON = "minlon";
    String RVIEW_MAX_LAT = "maxlat";
    String RVIEW_MAX_LON = "maxlon";
    String RVIEW_START_LAT = "startlat";
    String RVIEW_START_LON = "startlon";
    String RVIEW_END_LAT = "endlat";
    String RVIEW_END_LON = "endlon";
    String RVIEW_POIS = "poi_object";
    String RVIEW_TIMESTAMP = "timestamp";

    /**
     * POI Table
     */
    String POI_ID = "_id";
    /**
     * Ties a POI row to a route id; the table definition declares no foreign key, so SQLite does
     * not check that the route exists.
     */
    String POI_ROUTE_ID = "route_id";
    String POI_DESCRIPTION = "description";
    String POI_IMAGE_URL = "file_name";
    String POI_NAME = "name";
    String POI_FILE_TYPE = "file_type";
    String POI_TYPE = "type";
    String POI_LATITUDE = "latitude";
    String POI_LONGITUDE = "longitude";
    String POI_INFO_LINK = "info_link";
    String POI_OWNER_NAME = "owner_name";
    String POI_OWNER_ID = "owner_id";
    String POI_DISTANCE = "distance";
    String POI_SOURCE = "source";
    /**
     * Content Code
     */
    String CC_CONTENT_CODE = "code";
    String CC_RESPONSE = "user_content_code";


    /**
     * Type Hierarchy
     */
    String TYPEHIERARCHY_ID = "_id";
    String TYPEHIERARCHY_SUBTYPES = "subtypes";
    /**
     * User Preference
     */
    String UP_KEY = "key";
    /**
     * Key/value rows in a two-column table with no unique constraint, so inserting the same key
     * twice leaves two rows unless the writer updates the existing row.
     */
    String UP_VALUE = "value";

    /**
     * Record Track
     */


    String RT_ID = "RT_ID";
    /**
     * Every record-track column, including the date-time, is declared VARCHAR and stored as text.
     */
    String RT_LATITUDE = "RT_LATITUDE";
    String RT_LONGITUDE = "RT_LONGITUDE";
    String RT_ELEVATION = "RT_ELEVATION";
    String RT_DATE_TIME = "RT_DATE_TIME";

    /**
     * Current Trip Status
     */

    String CT_ID = "CT_ID";
    String CT_TRIP_DISTANCE = "CT_TRIP_DISTANCE";
    String CT_TOTAL_TRIP_DISTANCE_COVERED = "CT_TOTAL_TRIP_DISTANCE_COVERED";
    String CT_STARTED_TIME = "CT_STARTED_TIME";
    String CT_PAUSE_TIME = "CT_PAUSE_TIME";
    String CT_LATEST_PAUSE_TIME = "CT_LATEST_PAUSE_TIME";
    String CT_ACCUMULATED_SPEED = "CT_ACCUMULATED_SPEED";
    String CT_TOTAL_LOCATION_UPDATE_COUNT = "CT_TOTAL_LOCATION_UPDATE_COUNT";
    String CT_COVERED_DISTANCE_FROM_ROUTE = "CT_COVERED_DISTANCE_FROM_ROUTE";

    /**
     * Record Sync
     */
    String RS_ID = RT_ID;
    /**
     * RS_ID reuses the name RT_ID, and CREATE_TABLE_RECORD_SYNC declares RT_ID directly, so the
     * sync table and the record-track table have an id column with the same name and can be joined
     * on it.
     */
    String RS_RETRY_COUNT = "RETRY_COUNT";

    /**
     * In-App Product Details
     */
    String IA_PRODUCT_ID = "IA_PRODUCT_ID";
    String IA_NAME = "IA_NAME";
    String IA_USER_ID = "IA_USER_ID";
    String IA_START_DATE = "IA_START_DATE";
    String IA_END_DATE = "IA_END_DATE";
    String IA_LANGUAGE = "IA_LANGUAGE";
    String IA_PURCHASE_TOKEN = "IA_PURCHASE_TOKEN";
    String IA_PRICE = "IA_PRICE";
    String IA_AMOUNT = "IA_AMOUNT";
    String IA_CURRENCY = "IA_CURRENCY";
    String IA_SUBTYPE = "IA_SUBTYPE";
    String IA_TRANSACTION = "IA_TRANSACTION";

    /**
     * Subscription_details
     */
    String SD_ID = "SD_ID";
    String SD_FREE_TIMES = "FREE_TIMES";

    /**
     * DESTINATION_HISTORY
     */
    String DH_ID = "DH_ID";
    String DH_DESTINATION_NAME = "DESTINATION_NAME";
    String DH_LAT = "LAT";
    String DH_LON = "LON";

    /**
     * Create Table Query
     */
    String CREATE_TABLE_ROUTE_OVERVIEW = " create table " + TABLE_ROUTE_OVERVIEW + " ( " +
            RO_ROUTE_ID + " varchar , " + RO_ROUTE_NAME + " varchar , " + RO_LENGTH + " real ," + RO_TYPE + " varchar , " +
            RO_SCORE + " integer ," + RO_OWNER_ID + " varchar ," + RO_ROUTE_OVERVIEW_OBJECT + " blob , " + RO_START_LATITUDE +
            " varchar , " + RO_START_LONGITUDE + " varchar , " + RO_BOUND_MIN_LATITUDE + " varchar ," + RO_BOUND_MIN_LONGITUDE + " varchar ," +
            RO_BOUND_MAX_LATITUDE + " varchar ," + RO_BOUND_MAX_LONGITUDE + " varchar , " + RO_ALL_ROUTE + " INTEGER ," +
            RO_DOWNLOAD_COMPLETED + " INTEGER ," + RO_LAST_VIEWED_TIME + " DATETIME ," + RO_IS_VIEWED + " INTEGER ," + RO_TRIP_TYPE + " INTEGER " + ")";

    /**
     * The column order here differs from the constant order above: timestamp and score follow the
     * POI blob, and trip_type comes last. Code that reads columns by index must follow this order.
     */
    String CREATE_TABLE_ACTIVE_ROUTE = "create table " + TABLE_ACTIVE_ROUTES + " ( " + RVIEW_ROUTE_ID + " VARCHAR , " + RVIEW_ROUTE_NAME + " VARCHAR , " + RVIEW_ROUTE_DESC + " VARCHAR , "
            + RVIEW_GOOGLE + " VARCHAR , " + RVIEW_OWNER_ID + " VARCHAR , " + RVIEW_OWNER_NAME + " VARCHAR ," + RVIEW_ROUTE_LENGTH +
            " INTEGER , " + RVIEW_ROUTE_TYPE + " VARCHAR , " + RVIEW_POIS + " BLOB ," + RVIEW_TIMESTAMP + " DATETIME ," + RVIEW_SCORE + " varchar ," + RVIEW_MIN_LAT + " VARCHAR , " +
            RVIEW_MIN_LON + " VARCHAR , " + RVIEW_MAX_LAT + " VARCHAR , " + RVIEW_MAX_LON + " VARCHAR ," + RVIEW_START_LAT + " VARCHAR ," + RVIEW_START_LON + " VARCHAR , " +
            RVIEW_END_LAT + " VARCHAR ," + RVIEW_END_LON + " VARCHAR , " + RVIEW_TRIP_TYPE + " INTEGER )";

    /**
     * All POI columns, including coordinates and distance, are declared varchar and therefore have
     * TEXT affinity.
     */
    String CREATE_TABLE_POI = " create table " + TABLE_POI + " ( " + POI_ID + " varchar , " +
            POI_ROUTE_ID + " varchar , " + POI_DESCRIPTION + " varchar , " + POI_IMAGE_URL + " varchar, " +
            POI_NAME + " varchar , " + POI_FILE_TYPE + " varchar ," + POI_TYPE + " varchar , " + POI_LATITUDE + " varchar , " +
            POI_LONGITUDE + "  varchar , " + POI_INFO_LINK + " varchar ," + POI_OWNER_NAME + " VARCHAR , " +
            POI_OWNER_ID + " varchar ," + POI_DISTANCE + " VARCHAR , " + POI_SOURCE + " VARCHAR " + ")";


    String CREATE_TABLE_CONTENT_TABLE = " CREATE TABLE " + TABLE_CONTENT_CODE + " ( " + CC_CONTENT_CODE + "  VARCHAR , " +
            CC_RESPONSE + " BLOB )";
    String CREATE_TABLE_TYPEHIERARCHY = "create table " + TABLE_TYPEHIERARCHY + "( " + TYPEHIERARCHY_ID + " varchar , " +
            TYPEHIERARCHY_SUBTYPES + " blob )";


    String CREATE_TABLE_USER_PREFERENCE = "create table " + TABLE_USER_PREFERENCE + "( " + UP_KEY + " varchar , " + UP_VALUE + " varchar )";

    String CREATE_TABLE_RECORD_TRACK = " CREATE TABLE " + TABLE_RECORD_TRACK + " ( " + RT_ID + "  VARCHAR , " + RT_LATITUDE + " VARCHAR , " +
            RT_LONGITUDE + " VARCHAR , " + RT_ELEVATION + " VARCHAR , " + RT_DATE_TIME + " VARCHAR )";

    String CREATE_TABLE_IN_APP = " CREATE TABLE " + TABLE_IN_APP + " ( " + IA_PRODUCT_ID + "  VARCHAR , " + IA_NAME + " VARCHAR , " +
            IA_USER_ID + " VARCHAR , " + IA_START_DATE + " VARCHAR , " + IA_END_DATE + " VARCHAR , " + IA_LANGUAGE + " VARCHAR , " + IA_PURCHASE_TOKEN + " VARCHAR , " +
            IA_PRICE + " VARCHAR , " + IA_AMOUNT + " VARCHAR , " + IA_CURRENCY + " VARCHAR , " + IA_SUBTYPE + " VARCHAR , " + IA_TRANSACTION + " VARCHAR )";

    /**
     * Distances and speed are REAL, while times and the update count are INTEGER.
     */
    String CREATE_TABLE_CURRENT_TRIP_STATUS = " CREATE TABLE " + TABLE_CURRENT_TRIP_STATUS + " ( " + CT_ID + "  VARCHAR , " + CT_TRIP_DISTANCE + " REAL , " +
            CT_TOTAL_TRIP_DISTANCE_COVERED + " REAL , " + CT_STARTED_TIME + " INTEGER , " + CT_PAUSE_TIME + " INTEGER , " +
            CT_LATEST_PAUSE_TIME + " INTEGER , " + CT_ACCUMULATED_SPEED + " REAL , " + CT_TOTAL_LOCATION_UPDATE_COUNT + " INTEGER , " +
            CT_COVERED_DISTANCE_FROM_ROUTE + " REAL )";

    /**
     * Uses RT_ID instead of RS_ID; both constants hold the same string.
     */
    String CREATE_TABLE_RECORD_SYNC = " CREATE TABLE " + TABLE_RECORD_SYNC + " ( " + RT_ID + "  VARCHAR , " + RS_RETRY_COUNT + " INTEGER )";

    String CREATE_SUBSCRIPTION_DETAILS = " CREATE TABLE " + TABLE_SUBSCRIPTION_DETAILS + " ( " + SD_ID + "  INTEGER , " + SD_FREE_TIMES + " INTEGER )";

    /**
     * Destination coordinates are VARCHAR and so are stored as text, as in the other tables.
     */
    String CREATE_DESTINATION_HISTORY = " CREATE TABLE " + TABLE_DESTINATION_HISTORY + " ( " + DH_ID + "  INTEGER , " + DH_DESTINATION_NAME + " VARCHAR , " +
            DH_LAT + " VARCHAR , " + DH_LON + " VARCHAR )";
}
