/*
 * Maps the app's route, point-of-interest, purchase, trip and recording models to rows behind the
 * content URIs from DBConstant, and rebuilds models from the cursors that come back. Most writes
 * go through the Context's ContentResolver, while a few wipes and one count go straight to the
 * SQLite database from the DBHelper singleton. Route overviews, active routes, type hierarchies
 * and the content code keep the whole object as a blob made by Util.serialize next to plain
 * columns; readers deserialize the blob and then overwrite some fields from the columns. Many
 * insert methods first delete the row with the same key, so each key keeps one row. Recorded
 * tracks build up as way points per route id, with a separate sync table that counts failed
 * uploads until the recording is dropped.
 */
package com.lantarel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.lantarel.model.ContentCodeResponse;
import com.lantarel.model.Geometry;
import com.lantarel.model.LatiLong;
import com.lantarel.model.Media;
import com.lantarel.model.Name;
import com.lantarel.model.Owner;
import com.lantarel.model.PoiLocation;
import com.lantarel.model.PoiText;
import com.lantarel.model.PointsOfInterest;
import com.lantarel.model.Purchase;
import com.lantarel.model.RInfo;
import com.lantarel.model.Route;
import com.lantarel.model.RouteRecord;
import com.lantarel.model.SearchResponse;
import com.lantarel.model.TripLiveStatus;
import com.lantarel.model.Type;
import com.lantarel.model.TypeHierarchy;
import com.lantarel.model.UserPreference;
import com.lantarel.model.WayPoint;
import com.lantarel.util.RLog;
import com.lantarel.util.Util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements DBConstant so that its URI constants, such as RO_URI and POI_URI, can be used without
 * qualification.
 */
public class DBAdapter implements DBConstant {

	/**
	 * The only state the adapter holds; it supplies the ContentResolver and is passed to
	 * DBHelper.getInstance for direct database access.
	 */
	private Context context;

	public DBAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Adds one route overview row per search response, in list order, with a single bulkInsert
	 * into RO_URI. A null list writes nothing, and an empty list bulk inserts a zero-length array.
	 * allRoutes goes into is_all_route, which wipeRouteOverViewScreen(int) matches when it
	 * deletes. The whole response is serialized into ro_object so that
	 * convertCursorToSearchResponse can rebuild it, while the plain columns allow filtering by
	 * position and bounds.
	 */
	public void updateRouteOverView(List<SearchResponse> searchResponseList, int allRoutes) throws IOException, SQLException {
		if (null != searchResponseList) {
			ContentValues[] cv = new ContentValues[searchResponseList.size()];
			int startIndex = 0;

			for (SearchResponse response : searchResponseList) {
				ContentValues cValue = new ContentValues();
				cValue.put("_id", response.id);
				cValue.put("length", response.length);
				// A missing owner is replaced on the caller's own object so that reading owner.id
				// cannot throw; the stored ownerid is then whatever a new Owner holds.
				if (response.owner == null)
					response.owner = new Owner();
				cValue.put("ownerid", response.owner.id);
				cValue.put("score", response.score);
				cValue.put("is_all_route", allRoutes);
				// begin, boundery and their LatLng fields are read without checks, so each
				// response must have them set.
				cValue.put("latitude", response.begin.latLng.latitude);
				cValue.put("longitude", response.begin.latLng.longitude);
				cValue.put("min_latitude", response.boundery.minLatLng.latitude);
				cValue.put("min_longitude", response.boundery.minLatLng.longitude);
				cValue.put("max_latitude", response.boundery.maxLatLng.latitude);
				cValue.put("max_longitude", response.boundery.maxLatLng.longitude);
				cValue.put("name", Util.getName(response.name));

				// With no type, the type column is left out of the row entirely rather than being
				// written as null.
				if (response.type != null)
					cValue.put("type", Util.getTypeID(response.type));

				// Serialized after the owner fix above, so the blob carries the filled-in Owner as
				// well.
				cValue.put("ro_object", Util.serialize(response));

				// startIndex moves in step with the loop, so slot i of the array holds the values
				// for list element i.
				cv[startIndex++] = cValue;
			}

			context.getContentResolver().bulkInsert(RO_URI, cv);
		}
	}

	/**
	 * Insert the route information into the route overview table.
	 * 
	 * @param route
	 */
	public void insertRoute(Route route) throws IOException, SQLException {

		// Deleting by _id before the insert at the end gives replace semantics. Because the
		// parsing below happens after this delete, an id, length or score that does not parse
		// throws with the old row already gone.
		context.getContentResolver().delete(RO_URI, "_id = ?", new String[] { route.id });

		SearchResponse response = new SearchResponse();
		// Route stores id, length and score as text, while SearchResponse stores them as numbers,
		// so they are parsed here and must be numeric strings.
		response.id = Long.parseLong(route.id);
		response.length = Long.parseLong(route.length);

		// Covers a SearchResponse that does not create its own Owner, so the owner.id assignment
		// below cannot dereference null.
		if (response.owner == null)
			response.owner = new Owner();

		// Fills in a missing route owner on the caller's object, so both the blob and the ownerid
		// column can read route.owner.id.
		if (route.owner == null)
			route.owner = new Owner();

		response.owner.id = route.owner.id;
		response.score = Float.parseFloat(route.score);

		// Builds the shape that the overview readers expect: Route.bounds becomes
		// SearchResponse.boundery, and begin is copied into a new LatLng.
		response.begin = new LatiLong();
		response.boundery = new LatiLong();
		response.begin.latLng = new LatLng(route.begin.latLng.latitude, route.begin.latLng.longitude);
		response.boundery.minLatLng = new LatLng(route.bounds.minLatLng.latitude, route.bounds.minLatLng.longitude);
		response.boundery.maxLatLng = new LatLng(route.bounds.maxLatLng.latitude, route.bounds.maxLatLng.longitude);

		response.name = route.name;
		response.type = route.type;
		response.description = route.description;

		// The plain columns come straight from the route's text fields, while the blob holds the
		// parsed numbers. is_all_route is fixed at 2 for rows added here, and trip_type is written
		// only by this method.
		ContentValues cValue = new ContentValues();
		cValue.put("_id", route.id);
		cValue.put("length", route.length);
		cValue.put("ownerid", route.owner.id);
		cValue.put("score", route.score);
		cValue.put("is_all_route", 2);
		cValue.put("latitude", route.begin.latLng.latitude);
		cValue.put("longitude", route.begin.latLng.longitude);
		cValue.put("min_latitude", route.bounds.minLatLng.latitude);
		cValue.put("min_longitude", route.bounds.minLatLng.longitude);
		cValue.put("max_latitude", route.bounds.maxLatLng.latitude);
		cValue.put("max_longitude", route.bounds.maxLatLng.longitude);
		cValue.put("name", Util.getName(route.name));
		cValue.put("trip_type", route.routeTripType);

		if (route.type != null)
			cValue.put("type", Util.getTypeID(route.type));

		cValue.put("ro_object", Util.serialize(response));

		context.getContentResolver().insert(RO_URI, cValue);
	}

	/**
	 * Deletes every overview row directly through the database from DBHelper rather than through
	 * the ContentResolver.
	 */
	public void wipeRouteOverViewScreen() {
		DBHelper.getInstance(context).getWritableDatabase().delete("route_overview", null, null);
	}

	/**
	 * Deletes only the overview rows whose is_all_route equals the given value; the int is passed
	 * as a string selection argument.
	 */
	public void wipeRouteOverViewScreen(int allRoutes) {
		DBHelper.getInstance(context).getWritableDatabase().delete("route_overview", "is_all_route = ?", new String[] { allRoutes + "" });
	}

	/**
	 * Will convert the cursor object to route over view object. Response object which is utilized in the route
	 * overview screen.
	 * 
	 * @param cursor
	 *            = cursor for the db operation.
	 * @return response object.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public List<SearchResponse> convertCursorToSearchResponse(Cursor cursor) throws IOException, ClassNotFoundException {

		// Reads from the cursor's current position with moveToNext, so a fresh cursor yields every
		// row and an empty one yields an empty list. The cursor is not closed here and stays owned
		// by the caller.
		List<SearchResponse> list = new ArrayList<SearchResponse>();

		while (cursor.moveToNext()) {

			// After the blob is restored, name becomes a new Name holding only the stored display
			// text in en. The coordinates are taken from the columns, so begin and boundery must
			// already be set in the blob, as the writers ensure.
			SearchResponse response = (SearchResponse) Util.deserialize(cursor.getBlob(cursor.getColumnIndex("ro_object")));

			response.name = new Name();
			response.name.en = cursor.getString(cursor.getColumnIndex("name"));
			response.begin.latLng = getLatLng(cursor, "latitude", "longitude");
			response.boundery.minLatLng = getLatLng(cursor, "min_latitude", "min_longitude");
			response.boundery.maxLatLng = getLatLng(cursor, "max_latitude", "max_longitude");

			list.add(response);
		}

		return list;

	}

	/**
	 * Reads both columns as text and parses them as doubles, so each must hold numeric text; a
	 * null value makes parseDouble throw.
	 */
	private LatLng getLatLng(Cursor cursor, String lat, String lon) {
		return new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex(lat))),
				Double.parseDouble(cursor.getString(cursor.getColumnIndex(lon))));
	}

	/**
	 * Get route marker information
	 * 
	 * @param cursor
	 * @return
	 */
	public SearchResponse getMarkerInfoForRouteOverView(Cursor cursor) {

		// Uses only the first row and ignores the result of moveToFirst, so an empty cursor makes
		// the first getString throw. The cursor is left open, and begin and boundery are not
		// filled.
		cursor.moveToFirst();
		SearchResponse response = new SearchResponse();
		response.name = new Name();
		response.name.en = cursor.getString(cursor.getColumnIndex("name"));

		response.owner = new Owner();
		response.owner.id = cursor.getString(cursor.getColumnIndex("ownerid"));
		response.score = cursor.getFloat(cursor.getColumnIndex("score"));
		response.length = cursor.getLong(cursor.getColumnIndex("length"));
		response.type = new Type();
		// The type column holds the Util.getTypeID value written at insert time, and it is null
		// when the route had no type.
		response.type.id = cursor.getString(cursor.getColumnIndex("type"));
		RLog.e("The type id" + response.type.id);

		return response;
	}

	/**
	 * Store the route information and, if none are stored yet, its points of interest.
	 * 
	 * @throws IOException
	 */

	public void updateRouteInfo(Route route) throws IOException {

		// The active route row is rewritten on every call, but POI rows are added only when the
		// route has none stored yet, so POIs from an earlier call are never updated or replaced
		// here.
		if (null != route)
			insertRouteInformation(route);

		if (null != route && null != route.pois) {

			ContentValues[] cvArray = new ContentValues[route.pois.size()];
			Cursor cursor = context.getContentResolver().query(POI_URI, null, "route_id = ?", new String[] { route.id }, null);
			int index = 0;

			// Each POI row's _id is its position in route.pois, starting again at 0 for every
			// route, and every row is tagged with route_id.
			if (cursor.getCount() == 0) {

				for (PointsOfInterest p : route.pois) {

					ContentValues cValues = new ContentValues();
					cValues.put("route_id", route.id);
					cValues.put("_id", index);
					// location, location.type, location.centroid and text must be set on each POI.
					// media is optional, and inside it filename, type.name and source are each
					// checked before use.
					cValues.put("name", Util.getName(p.location.name));
					cValues.put("description", Util.getName(p.text.description));
					cValues.put("type", p.location.type.id);
					cValues.put("distance", p.location.distance);
					cValues.put("info_link", p.text.infoLink);

					if (p.text.media != null) {

						if (p.text.media.filename != null)
							cValues.put("file_name", Util.getName(p.text.media.filename));

						if (p.text.media.type != null && p.text.media.type.name != null)
							cValues.put("file_type", p.text.media.type.name.en);

						if (p.text.media.source != null)
							cValues.put("source", Util.getName(p.text.media.source.name));
					}

					// The route's owner nick and id are copied onto every POI row, so route.owner
					// must not be null here.
					cValues.put("owner_name", route.owner.nick);
					cValues.put("owner_id", route.owner.id);

					cValues.put("latitude", p.location.centroid.latLng.latitude);
					cValues.put("longitude", p.location.centroid.latLng.longitude);

					cvArray[index++] = cValues;

				}

				// The loop fills every slot, so the array passed to bulkInsert has exactly one
				// entry per POI.
				context.getContentResolver().bulkInsert(POI_URI, cvArray);
			}
			// The cursor is closed whether or not rows were inserted.
			cursor.close();
		}

	}

	/**
	 * Insert The route information.
	 * 
	 * @param route
	 * @throws IOException
	 */
	private void insertRouteInformation(Route route) throws IOException {

		// Deleting by _id first keeps one active route row per route id. The score goes into the
		// column named scroe, which is the same name getRouteInfo reads. geometry, owner, type,
		// bounds, begin and end must all be set on the route.
		context.getContentResolver().delete(ACTIVE_ROUTE_URI, "_id = ?", new String[] { route.id });

		ContentValues cValue = new ContentValues();
		cValue.put("timestamp", Util.getCurrentTimeStamp());
		cValue.put("_id", route.id);
		cValue.put("name", Util.getName(route.name));
		cValue.put("description", Util.getName(route.description));
		cValue.put("google", route.geometry.google);
		cValue.put("owner_id", route.owner.id);
		cValue.put("owner_name", route.owner.nick);
		cValue.put("type", Util.getTypeID(route.type));
		cValue.put("scroe", route.score);
		cValue.put("length", route.length);
		// The POI list is kept as one blob, which getRoute deserializes back into route.pois.
		cValue.put("poi_object", Util.serialize(route.pois));
		cValue.put("minlat", route.bounds.minLatLng.latitude);
		cValue.put("minlon", route.bounds.minLatLng.longitude);
		cValue.put("startlat", route.begin.latLng.latitude);
		cValue.put("startlon", route.begin.latLng.longitude);
		cValue.put("endlat", route.end.latLng.latitude);
		cValue.put("endlon", route.end.latLng.longitude);
		cValue.put("maxlat", route.bounds.maxLatLng.latitude);
		cValue.put("maxlon", route.bounds.maxLatLng.longitude);
		cValue.put("trip_type", route.routeTripType);

		context.getContentResolver().insert(ACTIVE_ROUTE_URI, cValue);

		// When the list is non-null but empty, updateRouteInfo adds no POI rows, so POI_URI
		// observers are notified here directly.
		if (null != route.pois && route.pois.size() == 0)
			context.getContentResolver().notifyChange(POI_URI, null);
	}

	/**
	 * Insert the information of the recorded track into the active route table.
	 * 
	 * @param routeRecord
	 */
	public void insertRecordTrackInformation(RouteRecord routeRecord) {

		// Locale.US keeps the date pattern's month abbreviation in English whatever the device
		// locale is.
		String newRouteName = "Record Track: " + new SimpleDateFormat("dd MMM, yyyy HH:mm", Locale.US).format(new Date());

		// Replaces any earlier row for this recording id, as insertRoute does for routes.
		context.getContentResolver().delete(ACTIVE_ROUTE_URI, "_id = ?", new String[] { routeRecord.id });

		ContentValues cValue = new ContentValues();
		cValue.put("timestamp", Util.getCurrentTimeStamp());
		cValue.put("_id", routeRecord.id);
		cValue.put("name", newRouteName);
		cValue.put("description", "Track recording based on user position");
		// Fixed values stand in for the type, length, score and owner fields, since a recording
		// has no server-side route data; they are stored as text.
		cValue.put("type", "0");
		cValue.put("length", "10");
		cValue.put("scroe", "3.4028235E38");
		cValue.put("owner_id", "2147483647");
		cValue.put("owner_name", " Trailmap");

		// Coordinates are written only when begin is set, and then end must be set as well. The
		// min columns take the begin point and the max columns take the end point; no bounding box
		// is computed.
		if (null != routeRecord.begin) {

			cValue.put("minlat", routeRecord.begin.latitude);
			cValue.put("minlon", routeRecord.begin.longitude);
			cValue.put("maxlat", routeRecord.end.latitude);
			cValue.put("maxlon", routeRecord.end.longitude);
			cValue.put("startlat", routeRecord.begin.latitude);
			cValue.put("startlon", routeRecord.begin.longitude);
			cValue.put("endlat", routeRecord.end.latitude);
			cValue.put("endlon", routeRecord.end.longitude);
		}

		cValue.put("trip_type", routeRecord.routeTripType);

		context.getContentResolver().insert(ACTIVE_ROUTE_URI, cValue);
	}

	/**
	 * To get the route information.
	 * 
	 * @return
	 */

	public RInfo getRouteInfo(String routeID) {

		// Returns null when no active route row has this id. Otherwise it fills RInfo from the
		// first row and closes the cursor on both paths.
		Cursor cursor = context.getContentResolver().query(ACTIVE_ROUTE_URI, new String[] {}, "_id = ?", new String[] { routeID }, null);
		cursor.moveToFirst();
		RInfo rInfo = new RInfo();

		if (cursor.getCount() > 0) {

			rInfo.authorName = cursor.getString(cursor.getColumnIndex("owner_name"));
			rInfo.name = cursor.getString(cursor.getColumnIndex("name"));
			rInfo.desc = cursor.getString(cursor.getColumnIndex("description"));
			// The score is stored as text in scroe and parsed here, so it must hold a number.
			rInfo.score = Float.parseFloat(cursor.getString(cursor.getColumnIndex("scroe")));
			rInfo.distance = cursor.getLong(cursor.getColumnIndex("length"));
			rInfo.type = cursor.getString(cursor.getColumnIndex("type"));
			rInfo.authorId = cursor.getString(cursor.getColumnIndex("owner_id"));
			rInfo.tripType = cursor.getInt(cursor.getColumnIndex("trip_type"));

		} else
			rInfo = null;
		cursor.close();
		return rInfo;
	}

	/**
	 * Insert type hierarchy.
	 * 
	 * @param typeHierarchy
	 * @throws IOException
	 * @throws SQLException
	 */

	public void insertTypeHierarchy(TypeHierarchy typeHierarchy) throws IOException, SQLException {

		if (null != typeHierarchy) {

			// Slot 0 holds the root and slots 1 to n hold its direct subtypes, so a root with 3
			// subtypes gives 4 rows. Deeper levels travel inside each subtype's blob. subTypes
			// must not be null.
			ContentValues[] cv = new ContentValues[typeHierarchy.subTypes.size() + 1];
			cv[0] = setContentValue(typeHierarchy);

			for (int i = 0; i < typeHierarchy.subTypes.size(); i++) {
				cv[i + 1] = setContentValue(typeHierarchy.subTypes.get(i));
			}

			context.getContentResolver().bulkInsert(TYPEHIERARCHY_URI, cv);

		}
	}

	/**
	 * Will set the content value of the type hierarchy object
	 * 
	 * @param typeHierarchy
	 * @return
	 */
	private ContentValues setContentValue(TypeHierarchy typeHierarchy) {
		// A serialization failure is caught and printed, and the row is still returned with only
		// _id, so the bulk insert goes ahead without that blob.
		ContentValues cv = new ContentValues();

		cv.put("_id", typeHierarchy.id);

		try {
			cv.put("subtypes", Util.serialize(typeHierarchy));
		} catch (IOException e) {

			e.printStackTrace();
		}

		return cv;
	}

	/**
	 * Converting cursor object to route object.
	 * 
	 * @param cursor
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws CursorIndexOutOfBoundsException
	 */

	public Route getRoute(Cursor cursor) throws IOException, ClassNotFoundException, CursorIndexOutOfBoundsException {

		// Reads the first active route row, and throws CursorIndexOutOfBoundsException when there
		// is none. It closes the caller's cursor before returning, so the caller must not use it
		// afterwards.
		cursor.moveToFirst();
		Route route = new Route();

		route.geometry = new Geometry();
		route.geometry.google = cursor.getString(cursor.getColumnIndex("google"));
		route.bounds = new LatiLong();

		route.bounds.minLatLng = getLatLng(cursor, "minlat", "minlon");
		route.bounds.maxLatLng = getLatLng(cursor, "maxlat", "maxlon");

		route.begin = new LatiLong();
		route.begin.latLng = getLatLng(cursor, "startlat", "startlon");

		route.end = new LatiLong();
		route.end.latLng = getLatLng(cursor, "endlat", "endlon");

		route.length = cursor.getString(cursor.getColumnIndex("length"));
		route.routeTripType = cursor.getInt(cursor.getColumnIndex("trip_type"));
		// The POI list comes back from the blob that insertRouteInformation stored; the cast is
		// unchecked.
		route.pois = (List<PointsOfInterest>) Util.deserialize(cursor.getBlob(cursor.getColumnIndex("poi_object")));

		route.type = new Type();
		route.type.id = cursor.getString(cursor.getColumnIndex("type"));

		route.owner = new Owner();
		route.owner.id = cursor.getString(cursor.getColumnIndex("owner_id"));

		/**
		 * Take the name and description of the route from the route overview table, if it is stored there.
		 */

		Cursor newCursor = context.getContentResolver().query(RO_URI, new String[] {}, "_id = ?",
				new String[] { cursor.getString(cursor.getColumnIndex("_id")) }, null);

		if (newCursor != null && newCursor.moveToFirst() && newCursor.getCount() > 0) {

			SearchResponse response = (SearchResponse) Util.deserialize(newCursor.getBlob(newCursor.getColumnIndex("ro_object")));
			route.name = response.name;
			route.description = response.description;
			// Keeps the overview's Type object but forces its id to the active table's value, so
			// both sources agree on the id.
			route.type = response.type != null ? response.type : new Type();
			route.type.id = cursor.getString(cursor.getColumnIndex("type"));

		}
		if (newCursor != null)
			newCursor.close();

		cursor.close();
		return route;

	}

	/**
	 * In the case of record track, the record track information are fetched and set to Route object
	 * 
	 * @param cursor
	 * @return
	 * @throws CursorIndexOutOfBoundsException
	 */
	public Route getActiveRecordRouteInfo(Cursor cursor) throws CursorIndexOutOfBoundsException {

		// Reads the first row and closes the cursor. The single stored name and description
		// strings are copied into both the en and ca fields.
		cursor.moveToFirst();
		Route route = new Route();
		route.routeTripType = cursor.getInt(cursor.getColumnIndex("trip_type"));
		route.type = new Type();
		route.type.id = cursor.getString(cursor.getColumnIndex("type"));

		Name name = new Name();
		name.en = cursor.getString(cursor.getColumnIndex("name"));
		name.ca = cursor.getString(cursor.getColumnIndex("name"));

		Name desc = new Name();
		desc.en = cursor.getString(cursor.getColumnIndex("description"));
		desc.ca = cursor.getString(cursor.getColumnIndex("description"));

		route.name = name;
		route.description = desc;

		cursor.close();
		return route;
	}

	/**
	 * Get the way points of a record track. The first and last way points are set as begin and end of the record.
	 * 
	 * @param cursor
	 * @return
	 * @throws CursorIndexOutOfBoundsException
	 */

	public RouteRecord getRecordTrackWayPoints(Cursor cursor) throws CursorIndexOutOfBoundsException {

		// Reads from the cursor's current position to the end. begin and end are set from the
		// cursor's own first and last rows, so one row makes both the same way point, and an empty
		// cursor leaves both null with an empty list. The cursor is closed.
		RouteRecord routeRecord = new RouteRecord();

		List<WayPoint> worldPoints = new ArrayList<WayPoint>();

		while (cursor.moveToNext()) {
			WayPoint wp = new WayPoint();
			wp.routeId = cursor.getString(cursor.getColumnIndex("RT_ID"));
			wp.latitude = cursor.getString(cursor.getColumnIndex("RT_LATITUDE"));
			wp.longitude = cursor.getString(cursor.getColumnIndex("RT_LONGITUDE"));
			wp.elevation = cursor.getString(cursor.getColumnIndex("RT_ELEVATION"));
			wp.dateTime = cursor.getString(cursor.getColumnIndex("RT_DATE_TIME"));
			worldPoints.add(wp);

			if (cursor.isFirst())
				routeRecord.begin = wp;

			if (cursor.isLast())
				routeRecord.end = wp;

		}

		routeRecord.routeWayPoints = worldPoints;
		cursor.close();
		return routeRecord;

	}

	/**
	 * Get the point of interests from the route.
	 * 
	 * @param cursor
	 * @return
	 * @throws SQLiteException
	 */
	public PointsOfInterest getPointOfInterest(Cursor cursor) throws SQLiteException {

		// Uses only the first row and leaves the cursor open. The stored file_name is returned as
		// media.url.en, and distance stays as text.
		cursor.moveToFirst();

		String location = cursor.getString(cursor.getColumnIndex("name"));
		String desc = cursor.getString(cursor.getColumnIndex("description"));
		String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
		String distance = cursor.getString(cursor.getColumnIndex("distance"));
		PointsOfInterest pois = new PointsOfInterest();
		pois.location = new PoiLocation();
		pois.location.distance = distance;
		pois.location.name = new Name();
		pois.location.name.en = location;
		pois.text = new PoiText();
		pois.text.description = new Name();
		pois.text.description.en = desc;
		pois.text.media = new Media();
		pois.text.media.url = new Name();
		pois.text.media.url.en = fileName;

		return pois;
	}

	/**
	 * Get the type hierarchy objects from the serialized table.
	 * 
	 * @param cursor
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public List<TypeHierarchy> getTypeHierarchyObject(Cursor cursor) throws IOException, ClassNotFoundException {

		// Each row's blob is one TypeHierarchy, so the root and its direct subtypes come back as
		// separate entries. The cursor is not closed here.
		List<TypeHierarchy> list = new ArrayList<TypeHierarchy>();

		while (cursor.moveToNext()) {

			list.add((TypeHierarchy) Util.deserialize(cursor.getBlob(cursor.getColumnIndex("subtypes"))));

		}

		return list;

	}

	/**
	 * Updating the content code and serialized object of the content code to the 'content_code' table.
	 * 
	 * @param contentCodeResponse
	 * @throws Exception
	 */
	public void updateContentCode(ContentCodeResponse contentCodeResponse) throws Exception {
		// Empties the table directly, then inserts through the resolver, so this method leaves
		// exactly one row. If serialization fails, the exception propagates with the table already
		// empty.
		DBHelper.getInstance(context).getWritableDatabase().delete("content_code", null, null);

		ContentValues cv = new ContentValues();
		cv.put("code", contentCodeResponse.contentCode);
		cv.put("user_content_code", Util.serialize(contentCodeResponse));

		context.getContentResolver().insert(CONTENT_CODE_URI, cv);
	}

	/**
	 * Wipe contents from content code table.
	 */

	public void deleteContentCode() {
		context.getContentResolver().delete(CONTENT_CODE_URI, null, null);
	}

	/**
	 * Get the ContentCodeResponse object from the cursor returned from the URI.
	 * 
	 * @return
	 */
	public ContentCodeResponse getContentCodeResponse() {
		// Every exception is swallowed, so null means either an empty table or a failed query or
		// deserialization. Only the first row is read.
		ContentCodeResponse contentCodeResponse = null;

		try {

			Cursor cursor = context.getContentResolver().query(CONTENT_CODE_URI, null, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					contentCodeResponse = (ContentCodeResponse) Util.deserialize(cursor.getBlob(cursor
							.getColumnIndex("user_content_code")));
				}
			}

			cursor.close();

		} catch (Exception ex) {

		}

		return contentCodeResponse;
	}

	/**
	 * Delete all information related to route and back end calculation.
	 */

	public void deleteAllCachedInformation() {

		// Clears the overview, active route, POI, type hierarchy and user preference data. Content
		// code, purchases, recordings, trip status and destination history are kept.
		Uri[] uriArray = new Uri[] { RO_URI, ACTIVE_ROUTE_URI, POI_URI, TYPEHIERARCHY_URI, USER_PREFERENCE_URI };

		for (Uri uri : uriArray)
			context.getContentResolver().delete(uri, null, null);

	}

	/**
	 * Stores the flag as 1 or 0 so that getDownloadedRouteCount can count rows with isCompleted=1.
	 * If the id has no overview row, nothing changes.
	 */
	public void updateDownloadStatus(String routeId, boolean status) {

		ContentValues cv = new ContentValues();
		int intStatus = status ? 1 : 0;

		cv.put("isCompleted", intStatus);

		context.getContentResolver().update(RO_URI, cv, "_id= ?", new String[] { routeId });

	}

	/**
	 * @param routeId
	 **/
	public void updateToLatestViewedRoute(String routeId) {
		// Marks the overview row with is_viewd set to 2 and stamps last_viewed_time with the
		// current timestamp from Util.
		int latest = 2;

		ContentValues cv = new ContentValues();
		cv.put("is_viewd", latest);
		cv.put("last_viewed_time", Util.getCurrentTimeStamp());

		context.getContentResolver().update(RO_URI, cv, "_id = ?", new String[] { routeId });
	}

	/**
	 * @throws SQLException
	 * @throws IOException
	 * 
	 */
	public void insertOrUpdateUserPreference(UserPreference userPreference) throws IOException, SQLException {

		// Deletes by key and then inserts, which keeps one row per key.
		context.getContentResolver().delete(USER_PREFERENCE_URI, "key = ?", new String[] { userPreference.key });

		ContentValues cv = new ContentValues();

		cv.put("key", userPreference.key);
		cv.put("value", userPreference.value);

		context.getContentResolver().insert(USER_PREFERENCE_URI, cv);

	}

	/**
	 * 
	 * @param key
	 * @return
	 */
	public UserPreference getUserPreference(String key) {

		// Returns null when the key is absent; otherwise it returns the first matching row and
		// closes the cursor.
		Cursor cursor = context.getContentResolver().query(USER_PREFERENCE_URI, new String[] {}, "key = ?", new String[] { key }, null);
		cursor.moveToFirst();
		UserPreference userPreference = new UserPreference();

		if (cursor.getCount() > 0) {
			userPreference.key = cursor.getString(cursor.getColumnIndex("key"));
			userPreference.value = cursor.getString(cursor.getColumnIndex("value"));
		} else
			userPreference = null;
		cursor.close();
		return userPreference;
	}

	/**
	 * Wrapper for clearing out the active route, user and record sync data.
	 */
	public void deleteUserPreference() {

		// Unlike deleteAllCachedInformation, this keeps the route overview rows but also clears
		// the content code and record sync tables.
		Uri[] uri = new Uri[] { ACTIVE_ROUTE_URI, POI_URI, TYPEHIERARCHY_URI, USER_PREFERENCE_URI, CONTENT_CODE_URI, RECORD_SYNC_URI };

		for (Uri eachUri : uri) {

			context.getContentResolver().delete(eachUri, null, null);

		}

	}

	/**
	 * Wrapper for clearing out user related data.
	 */
	public void deleteUserBasicPreference() {

		// Clears only the preferences and the content code, and keeps all route and recording
		// data.
		Uri[] uri = new Uri[] { USER_PREFERENCE_URI, CONTENT_CODE_URI };

		for (Uri eachUri : uri) {

			context.getContentResolver().delete(eachUri, null, null);

		}

	}

	/**
	 * To get the count of downloaded routes.
	 * 
	 * @return
	 */
	public long getDownloadedRouteCount() {

		// Counts directly in the database with the selection isCompleted=1, without going through
		// the ContentResolver.
		return DatabaseUtils.queryNumEntries(DBHelper.getInstance(context).getReadableDatabase(), "route_overview", "isCompleted=1");

	}

	/**
	 * @param inApp
	 * @throws IOException
	 * @throws SQLException
	 * 
	 */
	public void insertInApp(Purchase inApp) throws IOException, SQLException {

		// Deleting by product id first keeps one row per product.
		context.getContentResolver().delete(IN_APP_URI, "IA_PRODUCT_ID = ?", new String[] { inApp.productId });

		ContentValues cv = new ContentValues();
		cv.put("IA_PRODUCT_ID", inApp.productId);
		cv.put("IA_NAME", inApp.name);
		cv.put("IA_USER_ID", inApp.userId);
		cv.put("IA_START_DATE", inApp.startDate);
		cv.put("IA_END_DATE", inApp.endDate);
		cv.put("IA_LANGUAGE", inApp.language);
		cv.put("IA_PURCHASE_TOKEN", inApp.purchaseToken);
		cv.put("IA_PRICE", inApp.price);
		cv.put("IA_SUBTYPE", inApp.subtype);
		cv.put("IA_TRANSACTION", inApp.transaction);

		context.getContentResolver().insert(IN_APP_URI, cv);
	}

	/**
	 * Get Inapp object
	 * 
	 * @return the stored purchase, or null if there is none.
	 */
	public Purchase getInApp() {

		// Returns null for an empty table; with several products stored, only the first row is
		// returned.
		Cursor cursor = context.getContentResolver().query(IN_APP_URI, new String[] {}, null, null, null);
		cursor.moveToFirst();
		Purchase inApp = null;

		if (cursor.getCount() > 0) {

			inApp = new Purchase();

			inApp.productId = cursor.getString(cursor.getColumnIndex("IA_PRODUCT_ID"));
			inApp.name = cursor.getString(cursor.getColumnIndex("IA_NAME"));
			inApp.userId = cursor.getInt(cursor.getColumnIndex("IA_USER_ID"));
			inApp.startDate = cursor.getString(cursor.getColumnIndex("IA_START_DATE"));
			inApp.endDate = cursor.getString(cursor.getColumnIndex("IA_END_DATE"));
			inApp.language = cursor.getString(cursor.getColumnIndex("IA_LANGUAGE"));
			inApp.purchaseToken = cursor.getString(cursor.getColumnIndex("IA_PURCHASE_TOKEN"));
			inApp.price = cursor.getString(cursor.getColumnIndex("IA_PRICE"));
			inApp.amount = cursor.getString(cursor.getColumnIndex("IA_AMOUNT"));
			inApp.currency = cursor.getString(cursor.getColumnIndex("IA_CURRENCY"));
			inApp.subtype = cursor.getLong(cursor.getColumnIndex("IA_SUBTYPE"));
			inApp.transaction = cursor.getString(cursor.getColumnIndex("IA_TRANSACTION"));

		}
		return inApp;
	}

	/**
	 * Delete all records from IN_APP Table.
	 */
	public void deleteInApp() {

		context.getContentResolver().delete(IN_APP_URI, null, null);
	}

	/*************** Track recording **************/

	public void insertWayPoint(WayPoint wayPoint) throws IOException, SQLException {

		// Appends without any duplicate check; RT_ID groups the points of one recording.
		ContentValues cv = new ContentValues();

		cv.put("RT_ID", wayPoint.routeId);
		cv.put("RT_LATITUDE", wayPoint.latitude);
		cv.put("RT_LONGITUDE", wayPoint.longitude);
		cv.put("RT_DATE_TIME", wayPoint.dateTime);
		cv.put("RT_ELEVATION", wayPoint.elevation);

		context.getContentResolver().insert(RECORD_TRACK_URI, cv);

	}

	/**
	 * Get the way points for a unique route id. 
	 * @param routeId
	 */
	public List<WayPoint> getWayPoints(String routeId) {

		// Rows come back in whatever order the provider gives, since no sort order is passed. A
		// null cursor gives an empty list.
		List<WayPoint> wayPoints = new ArrayList<WayPoint>();

		Cursor cursor = context.getContentResolver().query(RECORD_TRACK_URI, new String[] {}, "RT_ID = ?", new String[] { routeId }, null);

		if (cursor == null)
			return wayPoints;

		while (cursor.moveToNext()) {
			WayPoint wp = new WayPoint();
			wp.routeId = cursor.getString(cursor.getColumnIndex("RT_ID"));
			wp.latitude = cursor.getString(cursor.getColumnIndex("RT_LATITUDE"));
			wp.longitude = cursor.getString(cursor.getColumnIndex("RT_LONGITUDE"));
			wp.elevation = cursor.getString(cursor.getColumnIndex("RT_ELEVATION"));
			wp.dateTime = cursor.getString(cursor.getColumnIndex("RT_DATE_TIME"));
			wayPoints.add(wp);
		}
		cursor.close();

		return wayPoints;

	}

	/**
	 * Delete the route way points that are stored in the database by the static recording. 
	 * @param routeId
	 */
	public void deleteWayPointRecording(String routeId) {
		
		// A null id is ignored. Otherwise the recording's way points and its sync retry entry are
		// removed together.
		if (routeId == null)
			return;

		context.getContentResolver().delete(RECORD_TRACK_URI, "RT_ID = ? ", new String[] { routeId });
		context.getContentResolver().delete(RECORD_SYNC_URI, "RT_ID = ? ", new String[] { routeId });
	}

	/**
	 * Insert the whole live status of the current trip to the database table.
	 *
	 * @param currentTripStatus live trip information.
	 */
	public void insertCurrentTripStatusValues(TripLiveStatus currentTripStatus) {

		// A plain insert with no delete first. An SQLException is caught and printed, so callers
		// are not told about the failure.
		try {
			ContentValues cv = new ContentValues();

			cv.put("CT_ID", currentTripStatus.tripId);
			cv.put("CT_TRIP_DISTANCE", currentTripStatus.tripDistance);
			cv.put("CT_TOTAL_TRIP_DISTANCE_COVERED", currentTripStatus.tripTotalDistanceCovered);
			cv.put("CT_STARTED_TIME", currentTripStatus.tripStartedTime);
			cv.put("CT_PAUSE_TIME", currentTripStatus.tripPauseTime);
			cv.put("CT_LATEST_PAUSE_TIME", currentTripStatus.tripLastPauseTime);
			cv.put("CT_ACCUMULATED_SPEED", currentTripStatus.tripAccumulatedSpeed);
			cv.put("CT_TOTAL_LOCATION_UPDATE_COUNT", currentTripStatus.tripTotalLocationUpdateCount);
			cv.put("CT_COVERED_DISTANCE_FROM_ROUTE", currentTripStatus.tripDistanceAlreadyCoveredFromRoute);

			context.getContentResolver().insert(CURRENT_TRIP_STATUS_URI, cv);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Update part of the trip status, depending on the update type.
	 * 
	 * @param currentTripStatus
	 * @param type 0 updates speed, location update count and covered distance; 1 the latest pause time;
	 *            2 the pause time and the latest pause time.
	 */
	public void updateCurrentTripStatus(TripLiveStatus currentTripStatus, int type) {
		// Only the columns chosen by type are written, for the row whose CT_ID matches the
		// status's tripId. Any other type value still issues the update, but with no values.
		try {
			ContentValues cv = new ContentValues();

			switch (type) {

			case 0:
				cv.put("CT_ACCUMULATED_SPEED", currentTripStatus.tripAccumulatedSpeed);
				cv.put("CT_TOTAL_LOCATION_UPDATE_COUNT", currentTripStatus.tripTotalLocationUpdateCount);
				cv.put("CT_TOTAL_TRIP_DISTANCE_COVERED", currentTripStatus.tripTotalDistanceCovered);
				break;

			case 1:
				cv.put("CT_LATEST_PAUSE_TIME", currentTripStatus.tripLastPauseTime);
				break;

			case 2:
				cv.put("CT_PAUSE_TIME", currentTripStatus.tripPauseTime);
				cv.put("CT_LATEST_PAUSE_TIME", currentTripStatus.tripLastPauseTime);				
				break;
			}

			context.getContentResolver().update(CURRENT_TRIP_STATUS_URI, cv, "CT_ID = ?", new String[] { currentTripStatus.tripId });
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Get the current trip information and set to the TripLiveStatus object.
	 * 
	 * @param tripId
	 * @return
	 */

	public TripLiveStatus getCurrentTripStatus(String tripId) {

		// Returns the first row for the trip, or null when there is none; the cursor is closed on
		// both paths.
		Cursor cursor = context.getContentResolver().query(CURRENT_TRIP_STATUS_URI, new String[] {}, "CT_ID = ?", new String[] { tripId },
				null);

		if (cursor != null && cursor.moveToNext()) {

			TripLiveStatus currentTripStatus = new TripLiveStatus();
			currentTripStatus.tripId = cursor.getString(cursor.getColumnIndex("CT_ID"));
			currentTripStatus.tripDistance = cursor.getDouble(cursor.getColumnIndex("CT_TRIP_DISTANCE"));
			currentTripStatus.tripTotalDistanceCovered = cursor.getDouble(cursor.getColumnIndex("CT_TOTAL_TRIP_DISTANCE_COVERED"));
			currentTripStatus.tripStartedTime = cursor.getLong(cursor.getColumnIndex("CT_STARTED_TIME"));
			currentTripStatus.tripPauseTime = cursor.getLong(cursor.getColumnIndex("CT_PAUSE_TIME"));
			currentTripStatus.tripLastPauseTime = cursor.getLong(cursor.getColumnIndex("CT_LATEST_PAUSE_TIME"));
			currentTripStatus.tripAccumulatedSpeed = cursor.getDouble(cursor.getColumnIndex("CT_ACCUMULATED_SPEED"));
			currentTripStatus.tripTotalLocationUpdateCount = cursor.getInt(cursor.getColumnIndex("CT_TOTAL_LOCATION_UPDATE_COUNT"));
			currentTripStatus.tripDistanceAlreadyCoveredFromRoute = cursor.getDouble(cursor.getColumnIndex("CT_COVERED_DISTANCE_FROM_ROUTE"));

			cursor.close();

			return currentTripStatus;
		}
		if (cursor != null)
			cursor.close();

		return null;
	}

	/**
	 * Wipe the table that currently holds the live trip status .
	 */
	public void wipeCurrentTripStatus() {
		context.getContentResolver().delete(CURRENT_TRIP_STATUS_URI, null, null);
	}

	/**
	 * Insert the information to table when the failure occurs in backend.
	 * 
	 * @param routeId
	 */

	public void insertOrUpdateRecordingSyncHistory(String routeId) {

		// Counts failed uploads per recording. The first failure inserts RETRY_COUNT 0 and each
		// later one adds 1. Traced: calls one to four leave 0, 1, 2 and 3, and the fifth call
		// computes 4 and deletes both the way points and the sync row instead of updating.
		try {
			Cursor cursor = context.getContentResolver().query(RECORD_SYNC_URI, new String[] {}, "RT_ID = ?", new String[] { routeId }, null);

			ContentValues cv = new ContentValues();

			if (cursor != null && cursor.moveToNext()) {

				int retryCount = cursor.getInt(cursor.getColumnIndex("RETRY_COUNT")) + 1;
				cv.put("RETRY_COUNT", retryCount);

				// Reads back the count just put, so the check uses the incremented value.
				if (cv.getAsInteger("RETRY_COUNT") >= 4) {
					
					//max retry count reached, deleting breadcrumbs as well as sync info. 
					deleteWayPointRecording(routeId);
				} else
					context.getContentResolver().update(RECORD_SYNC_URI, cv, "RT_ID = ?", new String[] { routeId });

				cursor.close();

			} else {
				cv.put("RT_ID", routeId);
				cv.put("RETRY_COUNT", 0);

				context.getContentResolver().insert(RECORD_SYNC_URI, cv);
				if (cursor != null)
					cursor.close();

			}
		} catch (SQLException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Get the list of records that are not synced with the backend.
	 * 
	 * @return
	 */
	public List<String> getRecordedRoutesFailedSyncWithBackend() {

		// Returns one id per sync row, so it lists every recording that has failed at least once
		// and has not been deleted.
		List<String> recordIds = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(RECORD_SYNC_URI, new String[] { "RT_ID" }, null, null, null);

		if (cursor == null)
			return recordIds;

		while (cursor.moveToNext()) {

			recordIds.add(cursor.getString(cursor.getColumnIndex("RT_ID")));
		}


		cursor.close();
		return recordIds;

	}
	/**
	 * Check whether the route is failed in backend.
	 * 
	 * @param routeId
	 * @return
	 */
	public boolean checkRouteRecordSyncFailedWithBackend(String routeId) {

		// True when any sync row exists for the id; the cursor is closed whenever one was
		// returned.
		Cursor cursor = context.getContentResolver().query(RECORD_SYNC_URI, new String[] {}, "RT_ID = ?", new String[] { routeId }, null);

		boolean status = false;

		if (null != cursor && cursor.moveToNext())
			status = true;

		if (cursor != null)
			cursor.close();

		return status;
	}

	/**
	 * Keep the track of the subscription details (Free or paid). Currently we are keeping the track of subscription id and its free trip usages.
	 * 
	 * @param subscriptionId
	 */
	public void insertOrUpdateSubscriptionDetails(int subscriptionId) {

		// The first call for an id inserts FREE_TIMES 1 and each later call adds 1, so after n
		// calls the stored value is n.
		try {

			Cursor cursor = context.getContentResolver().query(SUBSCRIPTION_DETAILS_URI, new String[] {}, "SD_ID = ?",
					new String[] { String.valueOf(subscriptionId) }, null);

			ContentValues cv = new ContentValues();

			if (cursor != null && cursor.moveToNext()) {

				int freeTrips = cursor.getInt(cursor.getColumnIndex("FREE_TIMES")) + 1;
				cv.put("FREE_TIMES", freeTrips);
				context.getContentResolver().update(SUBSCRIPTION_DETAILS_URI, cv, "SD_ID = ?", new String[] { String.valueOf(subscriptionId) });
				cursor.close();

			} else {
				cv.put("SD_ID", subscriptionId);
				cv.put("FREE_TIMES", 1);

				context.getContentResolver().insert(SUBSCRIPTION_DETAILS_URI, cv);

			}
		} catch (SQLException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Return the number of times the subscription is used.
	 * 
	 * @param subscriptionId
	 */
	public int getSubscriptionDetails(int subscriptionId) {

		// Returns 0 when the id has no row or when the query throws an SQLException.
		int usedTimes = 0;
		try {

			Cursor cursor = context.getContentResolver().query(SUBSCRIPTION_DETAILS_URI, new String[] {}, "SD_ID = ?",
					new String[] { String.valueOf(subscriptionId) }, null);

			if (cursor != null && cursor.moveToNext()) {
				usedTimes = cursor.getInt(cursor.getColumnIndex("FREE_TIMES"));
				cursor.close();
			}
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return usedTimes;
	}

	/**
	 * Store last 10 destination addresses to database.
	 * 
	 * @param wayPoint
	 */
	public void insertDestinationAddressHistory(WayPoint wayPoint) {

		// routeId serves as the destination's name, and a name that is already stored is skipped.
		// The new DH_ID is the last returned row's DH_ID plus 1, or 1 for an empty table. With 10
		// or more rows, the first row returned is deleted before the insert, so the table stays at
		// about 10 entries.
		try {

			Cursor duplicatecheckCursor = context.getContentResolver().query(DESTINATION_HISTORY_URI, new String[] { "DH_ID" },
					"DESTINATION_NAME = ?", new String[] { wayPoint.routeId }, null);
			ContentValues cv = new ContentValues();
			if (duplicatecheckCursor != null && duplicatecheckCursor.moveToNext()) {

				Log.e("insertHistory==", "Duplicate address");
				duplicatecheckCursor.close();

				return;
			}
			if (duplicatecheckCursor != null)
				duplicatecheckCursor.close();

			cv.put("DESTINATION_NAME", wayPoint.routeId);
			cv.put("LAT", wayPoint.latitude);
			cv.put("LON", wayPoint.longitude);
			Cursor rowCountCursor = context.getContentResolver().query(DESTINATION_HISTORY_URI, new String[] { "DH_ID" }, null,
					null, null);
			// Starts at 1 so that an empty table, where the cursor has no rows, gives the first
			// entry DH_ID 1.
			int rowCount = 1;

			if (rowCountCursor != null) {
				if (rowCountCursor.getCount() > 0) {
					rowCount = rowCountCursor.getCount();
				}
			}

			Log.e("RowCount==", rowCount + "");

			if (rowCountCursor != null && rowCountCursor.moveToNext()) {

				// The count was taken before this insert, so at 10 rows one is removed to make
				// room for the new one.
				if (rowCount >= 10) {
					Log.e("insertHistory==", "Max History Reached");
					context.getContentResolver().delete(
							DESTINATION_HISTORY_URI,
							"DH_ID = ?",
							new String[] { String.valueOf((rowCountCursor.getInt(rowCountCursor.getColumnIndex("DH_ID")))) });
				}

				// The cursor was read before the delete, so the last row still gives the highest
				// returned DH_ID, from which the next id is derived.
				rowCountCursor.moveToLast();
				rowCount = rowCountCursor.getInt(rowCountCursor.getColumnIndex("DH_ID")) + 1;
				rowCountCursor.close();
			}
			if (rowCountCursor != null)
				rowCountCursor.close();

			Log.e("insertHistory==", "NextId: " + rowCount);
			cv.put("DH_ID", rowCount);

			context.getContentResolver().insert(DESTINATION_HISTORY_URI, cv);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Fetch destination history addresses.
	 */
	public List<WayPoint> getDestinationHistory() {
		// All columns are read, but only name, LAT and LON are mapped; elevation and time stay
		// unset. A null cursor gives an empty list.
		List<WayPoint> wayPoints = new ArrayList<WayPoint>();

		Cursor cursor = context.getContentResolver().query(DESTINATION_HISTORY_URI, null, null, null, null);

		if (cursor == null)
			return wayPoints;

		while (cursor.moveToNext()) {
			WayPoint wp = new WayPoint();
			wp.routeId = cursor.getString(cursor.getColumnIndex("DESTINATION_NAME"));
			wp.latitude = cursor.getString(cursor.getColumnIndex("LAT"));
			wp.longitude = cursor.getString(cursor.getColumnIndex("LON"));
			wayPoints.add(wp);
		}
		cursor.close();
		return wayPoints;

	}

}
