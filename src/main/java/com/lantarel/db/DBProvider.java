/*
 * Serves the tables built by DBHelper to content resolvers. Each call turns its URI into a table
 * name through getTableName, then runs on the database of the shared DBHelper instance. Writes
 * that change rows call notifyChange, and query registers the requested URI on its cursor, so
 * loaders watching a table reload after a delete, update or bulk insert. bulkInsert wraps all rows
 * in one transaction, and route_overview queries are distinct and may be limited by a resource
 * value.
 */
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

    /**
     * Maps authority plus table path to a code. A URI that matches no registered path gives
     * NO_MATCH, which getTableName rejects.
     */
    private static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);


    static {

        // CODE_TYPEHIERARCHY and CODE_CC are registered out of order. getTableName must map each
        // code back to the same table it is registered with here.
        uriMatcher.addURI(AUTHORITY, TABLE_ROUTE_OVERVIEW, CODE_RO);
        uriMatcher.addURI(AUTHORITY, TABLE_ACTIVE_ROUTES, CODE_RVIEW);
        uriMatcher.addURI(AUTHORITY, TABLE_POI, CODE_POI);
        uriMatcher.addURI(AUTHORITY, TABLE_TYPEHIERARCHY, CODE_TYPEHIERARCHY);
        uriMatcher.addURI(AUTHORITY, TABLE_CONTENT_CODE, CODE_CC);
        uriMatcher.addURI(AUTHORITY, TABLE_USER_PREFERENCE, CODE_USER_PREFERENCE);
        uriMatcher.addURI(AUTHORITY, TABLE_IN_APP, CODE_IN_APP);
        uriMatcher.addURI(AUTHORITY, TABLE_RECORD_TRACK, CODE_RECORD_TRACK);
        uriMatcher.addURI(AUTHORITY, TABLE_CURRENT_TRIP_STATUS, CODE_CURRENT_TRIP_STATUS);
        uriMatcher.addURI(AUTHORITY, TABLE_RECORD_SYNC, CODE_RECORD_SYNC);
        uriMatcher.addURI(AUTHORITY, TABLE_SUBSCRIPTION_DETAILS, CODE_SUBSCRIPTION_DETAILS);
        uriMatcher.addURI(AUTHORITY, TABLE_DESTINATION_HISTORY, CODE_DESTINATION_HISTORY);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Resolved before the database is opened, so an unknown URI throws
        // IllegalArgumentException and nothing is deleted.
        String table = getTableName(uri);
        SQLiteDatabase database = DBHelper.getInstance(getContext()).getWritableDatabase();
        int noOfRowDeleted = database.delete(table, selection, selectionArgs);
        RLog.e("The number of row deleted " + noOfRowDeleted);
        // Observers are told only when at least one row was removed; a delete that matches nothing
        // sends no notification.
        if (noOfRowDeleted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return noOfRowDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertedURI = null;
        // SQLiteDatabase.insert returns the new rowid, or -1 on failure.
        long rowInserted = DBHelper.getInstance(getContext()).getWritableDatabase()
                .insert(getTableName(uri), null, values);
        // A failed insert returns null and sends no notification. On success the notification goes
        // to the table URI with the rowid appended, e.g. .../point_of_interest/5 for rowid 5.
        if (rowInserted > 0) {
            insertedURI = ContentUris.withAppendedId(uri, rowInserted);
            getContext().getContentResolver().notifyChange(insertedURI, null);
        }
        return insertedURI;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper. The database file is created or upgraded later, on the first
        // getReadableDatabase or getWritableDatabase call.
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
        // route_overview takes a separate path: a DISTINCT query with an optional LIMIT. All other
        // tables go through the query builder with neither.
        if (table.equals("route_overview")) {
            // Limit offline search results when ordered by last viewed time
            if (sortOrder != null && sortOrder.contains("last_viewed_time")) {
                // The limit applies only when the sort order mentions last_viewed_time; if
                // offline_search_limit were 20, the query would end in LIMIT 20. With any other
                // sort order, restriction stays null and all matching rows are returned.
                restriction = getContext().getResources().getInteger(
                        R.integer.offline_search_limit) + "";

            }
            // distinct=true collapses rows that are identical in every projected column. No
            // groupBy or having clause is used.
            cursor = DBHelper.getInstance(getContext()).getReadableDatabase()
                    .query(true, table, projection, selection, selectionArgs,
                            null, null, sortOrder, restriction);
        } else {
            cursor = sqLiteQuery.query(DBHelper.getInstance(getContext())
                            .getReadableDatabase(), projection, selection,
                    selectionArgs, null, null, sortOrder);

        }
        // Ties the cursor to the requested URI. A notifyChange on that same URI from delete,
        // update or bulkInsert then marks the cursor as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // The result stays -1 only when IllegalArgumentException is caught, as for an unknown URI.
        // Update is the only method here that turns that case into a return value instead of
        // throwing.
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
        // Resolved outside the try, so an unknown URI throws IllegalArgumentException itself,
        // before any transaction starts.
        String table = getTableName(uri);
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // insert or replace the row, returning the row ID
                long newID = db.replace(table, null, value);
                // A -1 result ends the loop. The catch rethrows, setTransactionSuccessful is
                // skipped, and endTransaction rolls back every row of this batch.
                if (newID <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
            // One notification covers the whole batch, and an empty array sends none.
            if(values != null && values.length > 0){
                getContext().getContentResolver().notifyChange(uri, null);
            }
            // Every row has succeeded by this point, so the count equals the array length; e.g. 3
            // values give 3.
            noOfRows = values.length;
        } catch (Exception e){
            e.printStackTrace();
            // Any failure inside the try, including a null array, becomes a generic SQLException.
            // The finally block still ends the transaction without committing it.
            throw new SQLException("Database operation failed");
        }finally {
            db.endTransaction();}
        return noOfRows;
    }


    private String getTableName(Uri uri)
            throws IllegalArgumentException {
        RLog.e("Uri name " + uri);

        String name = null;
        // Each code registered in the static block maps back to its table name. Any unregistered
        // path reaches the default case and throws.
        switch (uriMatcher.match(uri)) {
            case CODE_RO:
                name = TABLE_ROUTE_OVERVIEW;
                break;
            case CODE_RVIEW:
                name = TABLE_ACTIVE_ROUTES;
                break;
            case CODE_POI:
                name = TABLE_POI;
                break;
            case CODE_CC:
                name = TABLE_CONTENT_CODE;
                break;
            case CODE_TYPEHIERARCHY:
                name = TABLE_TYPEHIERARCHY;
                break;
            case CODE_USER_PREFERENCE:
                name = TABLE_USER_PREFERENCE;
                break;
            case CODE_IN_APP:
                name = TABLE_IN_APP;
                break;
            case CODE_RECORD_TRACK:
                name = TABLE_RECORD_TRACK;
                break;
            case CODE_CURRENT_TRIP_STATUS:
                name = TABLE_CURRENT_TRIP_STATUS;
                break;
            case CODE_RECORD_SYNC:
                name = TABLE_RECORD_SYNC;
                break;
            case CODE_SUBSCRIPTION_DETAILS:
                name = TABLE_SUBSCRIPTION_DETAILS;
                break;
            case CODE_DESTINATION_HISTORY:
                name = TABLE_DESTINATION_HISTORY;
                break;
            default:
                throw new IllegalArgumentException("Un known table name");
        }

        return name;
    }
}
