package com.lantarel.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.lantarel.startup.R;
import com.lantarel.util.RLog;

/**
 * Exposes each table under the authority "com.lantarel.startup.provider", with one path per table
 * name. Only whole-table URIs match; a URI with an id appended does not.
 */
public class DBProvider extends ContentProvider implements DBConstant {

    private static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);


    static {

        // Codes 103 and 104 are registered out of order. getTableName must map each code back to
        // the same table it is registered with here.
        uriMatcher.addURI("com.lantarel.startup.provider", "route_overview", 100);
        uriMatcher.addURI("com.lantarel.startup.provider", "actieve_routes", 101);
        uriMatcher.addURI("com.lantarel.startup.provider", "point_of_interest", 102);
        uriMatcher.addURI("com.lantarel.startup.provider", "type_hierarchy", 104);
        uriMatcher.addURI("com.lantarel.startup.provider", "content_code", 103);
        uriMatcher.addURI("com.lantarel.startup.provider", "user_preference", 105);
        uriMatcher.addURI("com.lantarel.startup.provider", "in_app", 106);
        uriMatcher.addURI("com.lantarel.startup.provider", "record_track", 107);
        uriMatcher.addURI("com.lantarel.startup.provider", "current_trip_status", 108);
        uriMatcher.addURI("com.lantarel.startup.provider", "record_syncing_details", 109);
        uriMatcher.addURI("com.lantarel.startup.provider", "subscription_details", 110);
        uriMatcher.addURI("com.lantarel.startup.provider", "destination_history", 111);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // An unmatched URI throws IllegalArgumentException here, before the database is opened.
        String table = getTableName(uri);
        SQLiteDatabase database = DBHelper.getInstance(getContext()).getWritableDatabase();
        int noOfRowDeleted = database.delete(table, selection, selectionArgs);
        RLog.e("The number of row deleted " + noOfRowDeleted);
        // Observers are notified only when at least one row was removed.
        if (noOfRowDeleted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return noOfRowDeleted;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so no MIME type is ever reported.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertedURI = null;
        long rowInserted = DBHelper.getInstance(getContext()).getWritableDatabase()
                .insert(getTableName(uri), null, values);
        // SQLite returns -1 on failure and row ids start at 1. On failure the method returns null
        // and sends no notification.
        if (rowInserted > 0) {
            insertedURI = ContentUris.withAppendedId(uri, rowInserted);
            getContext().getContentResolver().notifyChange(insertedURI, null);
        }
        return insertedURI;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper. The database file is opened on the first get*Database call.
        DBHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        SQLiteQueryBuilder sqLiteQuery = new SQLiteQueryBuilder();
        String restriction = null;
        String table = getTableName(uri);
        sqLiteQuery.setTables(table);
        // route_overview is queried with DISTINCT. A row limit, read from the offline_search_limit
        // resource and passed as text such as "20", applies only when the sort order mentions
        // last_viewed_time.
        if (table.equals("route_overview")) {
            // Limit offline search results when ordered by last viewed time
            if (sortOrder != null && sortOrder.contains("last_viewed_time")) {
                restriction = getContext().getResources().getInteger(
                        R.integer.offline_search_limit) + "";

            }
            cursor = DBHelper.getInstance(getContext()).getReadableDatabase()
                    .query(true, table, projection, selection, selectionArgs,
                            null, null, sortOrder, restriction);
        } else {
            cursor = sqLiteQuery.query(DBHelper.getInstance(getContext())
                            .getReadableDatabase(), projection, selection,
                    selectionArgs, null, null, sortOrder);

        }
        // Ties the cursor to this URI, so notifyChange on it makes loaders reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Stays -1 when the URI matches no table. That IllegalArgumentException is caught here,
        // while the other operations let it propagate.
        int updatedCount = -1;
        try {
            updatedCount = DBHelper.getInstance(getContext())
                    .getWritableDatabase()
                    .update(getTableName(uri), values, selection, selectionArgs);
            if (updatedCount > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return updatedCount;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int noOfRows = 0;
        SQLiteDatabase db = DBHelper.getInstance(getContext()).getWritableDatabase();
        // Resolved outside the try block, so an unknown URI throws IllegalArgumentException and
        // never becomes SQLException.
        String table = getTableName(uri);
        // All rows go in one transaction: one failed row leaves none of them written. An empty
        // array commits nothing, sends no notification and returns 0.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // insert or replace the row, returning the row ID
                long newID = db.replace(table, null, value);
                // replace returns -1 on failure. Throwing stops the loop before
                // setTransactionSuccessful, so endTransaction rolls back.
                if (newID <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
            if(values != null && values.length > 0){
                getContext().getContentResolver().notifyChange(uri, null);
            }
            noOfRows = values.length;
        } catch (Exception e){
            e.printStackTrace();
            // Any failure, including a null array reaching the loop, surfaces as this
            // SQLException. The original cause is only printed.
            throw new SQLException("Database operation failed");
        }finally {
            db.endTransaction();}
        return noOfRows;
    }


    /**
     * Reverse of the static matcher table. Each code must name the same table in both places.
     */
    private String getTableName(Uri uri)
            throws IllegalArgumentException {
        RLog.e("Uri name " + uri);

        String name = null;
        switch (uriMatcher.match(uri)) {
            case 100:
                name = "route_overview";
                break;
            case 101:
                name = "actieve_routes";
                break;
            case 102:
                name = "point_of_interest";
                break;
            case 103:
                name = "content_code";
                break;
            case 104:
                name = "type_hierarchy";
                break;
            case 105:
                name = "user_preference";
                break;
            case 106:
                name = "in_app";
                break;
            case 107:
                name = "record_track";
                break;
            case 108:
                name = "current_trip_status";
                break;
            case 109:
                name = "record_syncing_details";
                break;
            case 110:
                name = "subscription_details";
                break;
            case 111:
                name = "destination_history";
                break;
            default:
                throw new IllegalArgumentException("Un known table name");
        }

        return name;
    }
}
