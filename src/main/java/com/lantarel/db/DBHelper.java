/*
 * Creates and upgrades the app's SQLite database. One helper instance, shared through getInstance,
 * defines twelve tables in onCreate. onUpgrade drops all of them and runs onCreate again.
 */
package com.lantarel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper implements DBConstant{

	/**
	 * Single shared instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static DBHelper helper;

	private DBHelper(Context context) {
		// Name and version come from DBConstant. When DB_VERSION is higher than the version stored
		// on the device, SQLiteOpenHelper calls onUpgrade the next time the database is opened.
		super(context, DB_NAME, null, DB_VERSION);

	}

	/**
	 * Returns the cached helper and builds it only when none exists. The Context of the first call
	 * is the one the helper keeps; contexts passed on later calls are ignored.
	 */
	public static DBHelper getInstance(Context context) {
		if (helper == null) {
			helper = new DBHelper(context);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table declares a primary key or unique constraint. Rows are told apart only by
		// SQLite's implicit rowid, which is what insert returns to the provider, and identical
		// rows can be stored.
		db.execSQL(" create table route_overview ( _id varchar , name varchar , length real ,type varchar , score integer ,ownerid varchar ,ro_object blob , latitude varchar , longitude varchar , min_latitude varchar ,min_longitude varchar ,max_latitude varchar ,max_longitude varchar , is_all_route INTEGER ,isCompleted INTEGER ,last_viewed_time DATETIME ,is_viewd INTEGER ,trip_type INTEGER )");

		db.execSQL("create table actieve_routes ( _id VARCHAR , name VARCHAR , description VARCHAR , google VARCHAR , owner_id VARCHAR , owner_name VARCHAR ,length INTEGER , type VARCHAR , poi_object BLOB ,timestamp DATETIME ,scroe varchar ,minlat VARCHAR , minlon VARCHAR , maxlat VARCHAR , maxlon VARCHAR ,startlat VARCHAR ,startlon VARCHAR , endlat VARCHAR ,endlon VARCHAR , trip_type INTEGER )");

		db.execSQL(" create table point_of_interest ( _id varchar , route_id varchar , description varchar , file_name varchar, name varchar , file_type varchar ,type varchar , latitude varchar , longitude  varchar , info_link varchar ,owner_name VARCHAR , owner_id varchar ,distance VARCHAR , source VARCHAR )");

		db.execSQL("create table type_hierarchy( _id varchar , subtypes blob )");

		db.execSQL(" CREATE TABLE content_code ( code  VARCHAR , user_content_code BLOB )");

		db.execSQL("create table user_preference( key varchar , value varchar )");

		db.execSQL(" CREATE TABLE in_app ( IA_PRODUCT_ID  VARCHAR , IA_NAME VARCHAR , IA_USER_ID VARCHAR , IA_START_DATE VARCHAR , IA_END_DATE VARCHAR , IA_LANGUAGE VARCHAR , IA_PURCHASE_TOKEN VARCHAR , IA_PRICE VARCHAR , IA_AMOUNT VARCHAR , IA_CURRENCY VARCHAR , IA_SUBTYPE VARCHAR , IA_TRANSACTION VARCHAR )");

		db.execSQL(" CREATE TABLE record_track ( RT_ID  VARCHAR , RT_LATITUDE VARCHAR , RT_LONGITUDE VARCHAR , RT_ELEVATION VARCHAR , RT_DATE_TIME VARCHAR )");

		db.execSQL(" CREATE TABLE current_trip_status ( CT_ID  VARCHAR , CT_TRIP_DISTANCE REAL , CT_TOTAL_TRIP_DISTANCE_COVERED REAL , CT_STARTED_TIME INTEGER , CT_PAUSE_TIME INTEGER , CT_LATEST_PAUSE_TIME INTEGER , CT_ACCUMULATED_SPEED REAL , CT_TOTAL_LOCATION_UPDATE_COUNT INTEGER , CT_COVERED_DISTANCE_FROM_ROUTE REAL )");

		db.execSQL(" CREATE TABLE record_syncing_details ( RT_ID  VARCHAR , RETRY_COUNT INTEGER )");

		db.execSQL(" CREATE TABLE subscription_details ( SD_ID  INTEGER , FREE_TIMES INTEGER )");

		db.execSQL(" CREATE TABLE destination_history ( DH_ID  INTEGER , DESTINATION_NAME VARCHAR , LAT VARCHAR , LON VARCHAR )");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading keeps no data: every table is dropped, whatever the old and new versions, and
		// then recreated empty. IF EXISTS lets each drop run even when that table is absent.
		db.execSQL("DROP TABLE IF EXISTS route_overview");
		db.execSQL("DROP TABLE IF EXISTS actieve_routes");
		db.execSQL("DROP TABLE IF EXISTS point_of_interest");
		db.execSQL("DROP TABLE IF EXISTS type_hierarchy");
		db.execSQL("DROP TABLE IF EXISTS content_code");
		db.execSQL("DROP TABLE IF EXISTS user_preference");
		db.execSQL("DROP TABLE IF EXISTS in_app");
		db.execSQL("DROP TABLE IF EXISTS record_track");
		db.execSQL("DROP TABLE IF EXISTS current_trip_status");
		db.execSQL("DROP TABLE IF EXISTS record_syncing_details");
		db.execSQL("DROP TABLE IF EXISTS subscription_details");
		db.execSQL("DROP TABLE IF EXISTS destination_history");
		// Recreating must come after all the drops, because onCreate uses plain CREATE TABLE,
		// which fails if a table of that name still exists.
		onCreate(db);
	}

}
