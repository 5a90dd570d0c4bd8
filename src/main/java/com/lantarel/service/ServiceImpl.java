/*
 * Wraps the remote JSON-RPC route, routing, user, group, job and content-code endpoints for the
 * app. Each public method builds a request body by string concatenation, StringBuilder or
 * org.json, gets a RestClient from getRestClient, and posts it with doPost or
 * doPostHandleSessionExpiry. It then returns the raw response text or parses it with RouteParser
 * or a Jackson ObjectMapper. Route-producing calls persist the parsed Route through DBAdapter,
 * calling updateRouteInfo, insertRoute and updateToLatestViewedRoute in that order. Route searches
 * first enrich the caller's Search condition with the stored content-code response and resource
 * defaults. The only state held is the Context passed up to GenericService.
 */
package com.lantarel.service;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.lantarel.cluster.RItem;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBAdapter;
import com.lantarel.db.DBConstant;
import com.lantarel.model.ContentCodeResponse;
import com.lantarel.model.GroupSearchRequest;
import com.lantarel.model.Login;
import com.lantarel.model.Name;
import com.lantarel.model.Owner;
import com.lantarel.model.PointsOfInterest;
import com.lantarel.model.Purchase;
import com.lantarel.model.RequestParam;
import com.lantarel.model.Route;
import com.lantarel.model.RouteRecordRequest;
import com.lantarel.model.RouteRequest;
import com.lantarel.model.Search;
import com.lantarel.model.SearchResponse;
import com.lantarel.model.TileResponse;
import com.lantarel.model.Type;
import com.lantarel.model.TypeHierarchy;
import com.lantarel.model.WayPoint;
import com.lantarel.model.group.AddMember;
import com.lantarel.model.group.GroupModel;
import com.lantarel.model.userlocation.UserLocationResult;
import com.lantarel.parser.ObjectSerializer;
import com.lantarel.parser.RouteParser;
import com.lantarel.startup.R;
import com.lantarel.util.PreferenceUtil;
import com.lantarel.util.RLog;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.Util;
import com.rv.restclient.RestClient;
import com.rv.restclient.RestException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless apart from the inherited context, so instances can be created freely; every call opens
 * a new RestClient, RouteParser and DBAdapter of its own.
 */
public class ServiceImpl extends GenericService implements  Service, Url {

	private final String TAG = ServiceImpl.class.getName();

	public ServiceImpl(Context context) {
		super(context);
	}

	/**
	 * Posts getFull with the given ids as the params list, then parses, tags and stores the route.
	 * Network or parse failures propagate before any database write, so nothing is stored for a
	 * failed fetch.
	 */
	@Override
	public Route getRoute(List<Integer> routeIds, String languageCode)
			throws Exception {
		RestClient restClient = getRestClient("http://api.trailplanner.example/2.0/json/Route/");
		RequestParam param = new RequestParam();
		param.id = "758";
		param.method = "getFull";
		param.params = routeIds;
		restClient.setJsonBody(param);
		doPost(restClient);
		String ret = restClient.getResponse();
		Log.e("Get full response ",ret);
		// A null or empty code falls back to the stored setting; downloadMapDetails relies on this
		// by passing null.
		if (TextUtils.isEmpty(languageCode))
			languageCode = SettingsPref.getLanguageCode(context);
		RouteParser parser = new RouteParser();
		Route route = parser.parseRouteView(ret,
				languageCode);
		// Trip type 0 marks a fetched catalogue route, where getRouteBetweenTwoPoints uses 1 and
		// getNearRoundTrip uses 2.
		route.routeTripType = 0;
		DBAdapter dbAdapter = new DBAdapter(context);
		// The same three DBAdapter calls, in the same order, follow every route parse in this
		// class, and the latest-viewed marker is keyed by route.id.
		dbAdapter.updateRouteInfo(route);
		dbAdapter.insertRoute(route);
		dbAdapter.updateToLatestViewedRoute(route.id);
		return route;
	}

	/**
	 * Assembles a JSON-RPC search whose params array is the condition JSON, an optional sort slot,
	 * the limit and the offset. The parsed response goes to parseSearchResponse and nothing is
	 * returned to the caller.
	 */
	@Override
	public void getRouteOverView(Search search) throws Exception {

		// This mutates the caller's search.condition through setTheContentCode before serializing
		// it, so the Search object is changed after the call.
		String out = generateRouteOverCondition(search);
		String sortCondition = getRouteOverviewSort(search);
		RLog.d("The sort options" + sortCondition);
		String params = "\"params\":[" + out;
		// When keywords are set, concatenating the null reference writes the text null into the
		// sort slot. For example, with sortId "asc" and no keywords, the slot holds the serialized
		// list containing "id asc".
		if (!TextUtils.isEmpty(sortCondition)) {
			params = params
					+ ","
					+ (TextUtils.isEmpty(search.condition.keywords) ? sortCondition
							: null);
		}
		// Limit and offset are always the last two params; limit 20 and offset 40 give a params
		// array ending in ,20,40].
		params += "," + search.limit + "," + search.offset + "]";
		params = " {  \"id\" : 758 , \"jsonrpc\":\"2.0\",  "
				+ "\"method\" : \"search\"  , " + params + "}";
		RestClient restClient = getRestClient("http://api.trailplanner.example/2.0/json/Route/");
		restClient.setEntity(params);
		doPost(restClient);
		String response = restClient.getResponse();
		RLog.e("The params values " + response);
		RouteParser routeParser = new RouteParser();
		routeParser.parseSearchResponse(response);
	}

	/**
	 * Returns the serialized condition only after the content code and resource defaults have been
	 * merged into it.
	 */
	protected String generateRouteOverCondition(final Search search)
			throws Exception {
		ObjectSerializer serializer = new ObjectSerializer();
		setTheContentCode(search);
		return serializer.serialize(search.condition);
	}

	/**
	 * Non-empty lists from the stored ContentCodeResponse replace the condition's lists, and the
	 * resource arrays are appended afterwards. includePrivate is true if either the resource flag
	 * or the stored flag is true. With no stored response, only the resource values apply.
	 */
	private void setTheContentCode(Search s) throws Exception {
		DBAdapter dbAdapter = new DBAdapter(context);
		Resources res = context.getResources();
		int groupsDefaultIds[] = res.getIntArray(R.array.group_ids);
		int routePreselectedUserIds[] = res
				.getIntArray(R.array.route_user_ids);
		int routeTypeIds[] = res.getIntArray(R.array.route_type_ids);
		boolean includePrivate = res.getBoolean(R.bool.include_private);
		ContentCodeResponse response = dbAdapter.getContentCodeResponse();
		if (null != response) {
			if (response.users != null && response.users.size() > 0) {
				s.condition.owner = response.users;
			}
			if (response.group != null && response.group.size() > 0) {
				s.condition.groupIds = response.group;
			}
			if (response.theme != null && response.theme.size() > 0) {
				s.condition.themeIds = response.theme;
			}
			if (response.characteristic != null
					&& response.characteristic.size() > 0) {
				s.condition.characteristicIds = response.characteristic;
			}
			if (response.includePrivate) {
				includePrivate = true;
			}
		}

		// permissionReadable is always overwritten here, so any value the caller set is ignored.
		if (includePrivate) {
			s.condition.permissionReadable = true;
		} else {
			s.condition.permissionReadable = false;
		}

		// A list is created only when it is null and there are defaults to add. For example,
		// stored groups [4] plus resource group_ids [1,2] give groupIds [4,1,2].
		if (groupsDefaultIds.length > 0) {
			if (s.condition.groupIds == null) {
				s.condition.groupIds = new ArrayList<Integer>();
			}
			addDefaultItems(s.condition.groupIds, groupsDefaultIds);
		}
		if (routePreselectedUserIds.length > 0) {
			if (s.condition.owner == null) {
				s.condition.owner = new ArrayList<Integer>();
			}
			addDefaultItems(s.condition.owner, routePreselectedUserIds);
		}

		if (routeTypeIds.length > 0) {
			if (s.condition.typeid == null) {
				s.condition.typeid = new ArrayList<Integer>();
			}
			addDefaultItems(s.condition.typeid, routeTypeIds);
		}

	}

	/**
	 * Appends each value in array order; duplicates already in the list are kept.
	 */
	private void addDefaultItems(List<Integer> items, int[] itemArray) {
		for (int a : itemArray) {
			items.add(a);
		}
	}

	/**
	 * Builds "field direction" strings in a fixed order: id, score, owner.id, length, viewCount,
	 * viewCountThisMonth. Setting sortScore "desc" and sortLength "asc" yields ["score
	 * desc","length asc"]. With no sort fields set, an empty list is serialized.
	 */
	protected String getRouteOverviewSort(final Search search) throws Exception {
		List<String> sortList = new ArrayList<String>();
		if (!TextUtils.isEmpty(search.sortId)) {
			sortList.add("id " + search.sortId);
		}
		if (!TextUtils.isEmpty(search.sortScore)) {
			sortList.add("score " + search.sortScore);
		}
		if (!TextUtils.isEmpty(search.sortOwnerId)) {
			sortList.add("owner.id " + search.sortOwnerId);
		}
		if (!TextUtils.isEmpty(search.sortLength)) {
			sortList.add("length " + search.sortLength);
		}
		if (!TextUtils.isEmpty(search.sortViewCount)) {
			sortList.add("viewCount " + search.sortViewCount);
		}
		if (!TextUtils.isEmpty(search.sortViewCountThisMonth)) {
			sortList.add("viewCountThisMonth "
					+ search.sortViewCountThisMonth);
		}
		return new ObjectSerializer().serialize(sortList);
	}

	/**
	 * Sends params [null, "<language code>"] to getTypeHierarchy, stores the parsed hierarchy with
	 * insertTypeHierarchy, and then returns it.
	 */
	@Override
	public TypeHierarchy getTypeHierarchy(List<Integer> groupIds)
			throws Exception {
		String params = "\"params\":[null"
				+ ",\"" + SettingsPref.getLanguageCode(context) + "\"]";
		params = " {  \"id\" : 758 , \"jsonrpc\":\"2.0\",  "
				+ "\"method\" : \"getTypeHierarchy\"  , " + params + "}";
		RestClient restClient = getRestClient("http://api.trailplanner.example/2.0/json/Route/");
		restClient.setEntity(params);
		doPost(restClient);
		String response = restClient.getResponse();
		RLog.d("The type hierarchy response " + response);
		RouteParser routeParser = new RouteParser();
		TypeHierarchy hierarchy = routeParser.parseTypeHierarchy(response);
		DBAdapter adapter = new DBAdapter(context);
		adapter.insertTypeHierarchy(hierarchy);
		return hierarchy;
	}

	/**
	 * Uses the same enriched condition as getRouteOverView, with null as the second param and
	 * method searchBounds. The response is written to the log and nothing is returned or stored.
	 */
	@Override
	public void searchBounds(Search searchCondition) throws Exception {
		String out = generateRouteOverCondition(searchCondition);
		String params = "\"params\":[" + out;
		params = params + "," + "null" + "]";
		params = " {  \"id\" : 758 , \"jsonrpc\":\"2.0\",  "
				+ "\"method\" : \"searchBounds\"  , " + params + "}";
		RestClient restClient = getRestClient("http://api.trailplanner.example/2.0/json/Route/");
		restClient.setEntity(params);
		doPost(restClient);
		RLog.e("The response :" + restClient.getResponse());
	}

	/**
	 * JSONObject.quote escapes the code into a JSON string literal; this request goes to the 1.0
	 * ContentCode endpoint rather than a 2.0 one.
	 */
	@Override
	public void setContentCode(String contentCode) throws Exception {
		String params = "{\"jsonrpc\":2.0,\"id\":\"279\",\"method\":\"get\",\"params\":"
				+ "[" + JSONObject.quote(contentCode) + "]" + "}";
		RestClient restClient = getRestClient("http://api.trailplanner.example/1.0/json/ContentCode/");
		restClient.setEntity(params);
		doPost(restClient);
		RouteParser routeParser = new RouteParser();
		ContentCodeResponse response = routeParser
				.parseContentCodeResponse(restClient.getResponse());
		// The code itself is put on the parsed response so it is saved together with the users,
		// groups, themes and characteristics that updateContentCode stores.
		response.contentCode = contentCode;
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.updateContentCode(response);

	}

	/**
	 * Fails fast with ERROR_SDCARD_NOT_WRITABLE when external storage is not writable. Otherwise
	 * it loads the route from the active-route table, or fetches and stores it from the server
	 * when no row matches. Both branches gather marker and image URLs, then request the tile
	 * coordinates.
	 */
	@Override
	public TileResponse downloadMapDetails(Integer routeId) throws Exception {
		if (!Util.isExternalStorageWritable())
			throw (new RestException(Constant.ERROR_SDCARD_NOT_WRITABLE, "Sdcard error"));
		Route route = null;
		Cursor cur = context.getContentResolver().query(DBConstant.ACTIVE_ROUTE_URI,
				null, "_id = ?", new String[] { routeId + "" }, null);
		// The cursor is closed in each branch before any network call is made.
		if (cur.getCount() == 0) {
			cur.close();
			List<Integer> routeids = new ArrayList<Integer>();
			routeids.add(routeId);
			getMarkerAndProfileUrl(routeId + "");
			// Passing null makes getRoute use the language setting, and getRoute also stores the
			// fetched route locally.
			route = getRoute(routeids, null);
			getRouteImageUrl(route);
			
		} else {
			getMarkerAndProfileUrl(routeId + "");
			cur.moveToFirst();
			// Only the fields read later are filled: type, score and pois for getRouteImageUrl,
			// and length for getTileDetails.
			route = new Route();
			// The poi_object blob holds a serialized list that Util.deserialize restores, and the
			// cast to the POI list is unchecked.
			route.pois = (List<PointsOfInterest>) Util.deserialize(cur
					.getBlob(cur.getColumnIndex("poi_object")));
			route.type = new Type();
			route.type.id = cur.getString(cur.getColumnIndex("type"));
			route.score = cur.getString(cur.getColumnIndex("scroe"));
			route.length = cur.getString(cur.getColumnIndex("length"));
			cur.close();
			getRouteImageUrl(route);
		}
	
		return getTileDetails(route, routeId);
	}

	/**
	 * Sends params of the serialized one-element id list, the min_zoom_level resource and a
	 * computed tile level. This call uses the session-expiry-aware post, and the parsed
	 * TileResponse is returned.
	 */
	@Override
	public TileResponse getTileDetails(Route route, Integer routeId)
			throws Exception {
		ObjectSerializer serializer = new ObjectSerializer();
		List<Object> params=new ArrayList<Object>();
		params.add(routeId);
		StringBuilder builder = new StringBuilder();
		builder.append("{\"jsonrpc\":2.0,").append("\"id\":")
				.append("\"279\",").append("\"method\":").append("\"")
				.append("getTileCoordinates\",").append("\"params\":")
				.append("[").append(serializer.serialize(params)).append(" ,")
				.append(context.getResources().getInteger(R.integer.min_zoom_level)).append(" , ");
			// route.length must be a numeric string: null throws NullPointerException and
			// non-numeric text throws NumberFormatException from parseDouble.
			builder.append(Util.getTilelevel(1, Double.parseDouble(route.length)))
				.append(" ]}");
		RestClient restClient = getRestClient("http://api.trailplanner.example/2.0/json/Route/");
		restClient.setEntity(builder.toString());
		doPostHandleSessionExpiry(restClient);
		RouteParser routeParser = new RouteParser();
		return routeParser.parseTileResponse(restClient.getResponse());
	}

	/**
	 * Collects the URLs for the route marker and star icon, one POI icon per point, and one
	 * thumbnail for each POI whose media has both a filename and an English type name. route.score
	 * must parse as a float, or this throws before any URL is added.
	 */
	private List<String> getRouteImageUrl(Route route) {
		
		List<String> urls = new ArrayList<String>();
	
		RItem ritem = new RItem();
		ritem.typeID = route.type.id;
		ritem.score = Float.parseFloat(route.score);
		urls.add(ritem.getMarkerUrl());
		urls.add(ritem.getStarUrl());
		List<PointsOfInterest> pois = route.pois;
		if (pois != null) {
			for (PointsOfInterest poi : pois) {
				RItem poiItem = new RItem();
				poiItem.locationId = poi.location.type.id;
				urls.add(poiItem.getPoiUrl());
				String filename;
				String mediaType;
				if (poi.text.media != null) {
					filename = poi.text.media.filename != null ? Util
							.getName(poi.text.media.filename) : null;
					mediaType = (poi.text.media.type != null && poi.text.media.type.name != null) ? poi.text.media.type.name.en
							: null;
				} else {
					// Without media there is no filename or type, so no thumbnail is added for
					// this POI.
					mediaType = filename = null;
				}
				if (mediaType != null && filename != null) {
					// The match is exact and case-sensitive. Any other media type is treated as a
					// video id and mapped to a video thumbnail URL.
					if ("Image".equals(mediaType)) {
						String imageName = "http://storage.trailplanner.example/image/thumbnail/width/400/height/400/filename/"
								+ filename;
						urls.add(imageName);
					} else {
						String youtubeName = "http://img.youtube.com/vi/"
								+ filename + "/mqdefault.jpg";
						urls.add(youtubeName);
					}
					RLog.e("Adding following thumb url " + urls.get(urls.size()-1));
				}
			}
		}

		return urls;

	}

	/**
	 * Reads the route's overview row and returns an avatar URL when an owner is present and a type
	 * icon URL when a type is present. When the adapter returns null, the list is empty.
	 */
	private List<String> getMarkerAndProfileUrl(String routeId) {
		Cursor cur = context.getContentResolver().query(DBConstant.RO_URI,
				new String[] { "type", "_id", "ownerid", "length", "score",
						"name" }, "_id = ? ", new String[] { routeId }, null);
		SearchResponse route = new DBAdapter(context)
				.getMarkerInfoForRouteOverView(cur);
		List<String> uris = new ArrayList<String>();
		if (route != null) {
			if (route.owner != null)
				uris.add("http://storage.trailplanner.example/avatar/user/id/"
						+ route.owner.id);
			if (route.type != null)
				uris.add("http://theme.trailplanner.example/rty/route/ty"
						+ route.type.id + "-si32.png");
		}
		return uris;
	}

	/**
	 * Email and password are escaped with JSONObject.quote, while the subscriptions JSON from
	 * PreferenceUtil is embedded as is. The request goes over HTTPS with plain doPost, and the raw
	 * response text is returned.
	 */
	@Override
	public String loginWithEmail(Login login) throws Exception {
		String params = "{\"id\":\"758\",\"method\":\"logInWithEmail\",\"params\":"
				+ "{"
				+ "\"email\":"
				+ JSONObject.quote(login.email)
				+ ","
				+ "\"password\":"
				+ JSONObject.quote(login.password)
				+ ","
				+ "\"options\":{"
				+ "\"generateHash\":11,"
				+ "\"subscriptions\":"
				+ PreferenceUtil.getSubscriptionDataJSON(context)
				+ "}"
				+ "},"
				+ "\"jsonrpc\":\"2.0\"" + "}";
		RestClient restClient = getRestClient("https://api.trailplanner.example/2.0/json/User/");
		restClient.setEntity(params);
		doPost(restClient);
		return restClient.getResponse();
	}

	/**
	 * Same shape as loginWithEmail, but login.id is written unquoted, so it reaches the server as
	 * a bare JSON value.
	 */
	@Override
	public String loginWithId(Login login) throws Exception {
		String params = "{\"id\":\"758\",\"method\":\"logInWithId\",\"params\":"
				+ "{"
				+ "\"id\":"
				+ login.id
				+ ","
				+ "\"password\":"
				+ JSONObject.quote(login.password)
				+ ","
				+ "\"options\":{"
				+ "\"generateHash\":11,"
				+ "\"subscriptions\":"
				+ PreferenceUtil.getSubscriptionDataJSON(context)
				+ "}"
				+ "},"
				+ "\"jsonrpc\":\"2.0\"" + "}";

		RestClient restClient = getRestClient("https://api.trailplanner.example/2.0/json/User/");
		restClient.setEntity(params);
		doPost(restClient);
		return restClient.getResponse();
	}

	/**
	 * Submits a Job add with actionId 72 and fixed payment system and status ids. Only the amount
	 * is normalized, through getPrice. name, currency, the dates and language are placed inside
	 * quotes as given, while price, userId, subtype and transaction are inserted as raw JSON.
	 */
	@Override
	public String subscribe(Purchase purchase) throws Exception {
		String params = "{\"id\":\"758\",\"method\":\"add\",\"jsonrpc\":\"2.0\",\"params\":"
				+ "{\"actionId\":72,"
				+ "\"input\":{"
				+ "\"name\":\""
				+ purchase.name
				+ "\","
				+ "\"user\":{\"id\":"
				+ purchase.userId
				+ "},"
				+ "\"subtype\":{\"id\":"
				+ purchase.subtype
				+ "},"
				+ "\"price\":"
				+ purchase.price
				+ ","
				+ "\"fullPrice\":{\"amount\":"
				+ getPrice(purchase.amount)
				+ ",\"currency\":\""
				+ purchase.currency
				+ "\"},"
				+ "\"payment\":{\"system\":{\"id\":5},\"status\":{\"id\":2}},"
				+ "\"startDate\":\""
				+ purchase.startDate
				+ "\","
				+ "\"endDate\":\""
				+ purchase.endDate
				+ "\","
				+ "\"language\":\""
				+ purchase.language
				+ "\","
				+ "\"transaction\":"
				+ purchase.transaction
				+ "}}}";

		RestClient restClient = getRestClient("http://api.trailplanner.example/2.0/json/Job/");
		restClient.setEntity(params);
		doPostHandleSessionExpiry(restClient);
		return restClient.getResponse();
	}

	/**
	 * Extracts the first number-like run, starting with digits and continuing through digits,
	 * dots, commas and whitespace, and normalizes it to a dot decimal. For example, "63,5 €"
	 * becomes "63.5", "1,234.56" becomes "1234.56" and "1,234,567" becomes "1234567". Input with
	 * no digits is returned unchanged.
	 */
	private String getPrice(String amount) {
		Pattern p = Pattern.compile("(\\d+[[\\.,\\s]\\d+]*)"); // 63,5
		Matcher m = p.matcher(amount);
		if (m.find()) {
			String price = m.group();

			// Only plain space characters are removed here; the regex can also capture other
			// whitespace such as tabs.
			if (price.contains(" ")) {
				price = price.replace(" ", "");
			}
			// A comma counts as a thousands separator when a dot is also present or when more than
			// one comma occurs. A lone comma is treated as the decimal mark.
			if (price.contains(",")) {
				if (price.contains(".")
						|| price.length()
								- price.replace(",", "").length() > 1) {
					price = price.replace(",", "");
				} else
					price = price.replace(",", ".");
			}
			return price;
		} else
			return amount;

	}

	/**
	 * ids is inserted as raw JSON, so the caller must pass a valid JSON value such as an array
	 * literal. The session-expiry-aware post is used.
	 */
	@Override
	public String getUserInfo(String ids) throws Exception {
		String params = "{\"id\":\"758\",\"method\":\"getLoggedInUserData\",\"params\":"
				+ "{\"ids\":" + ids + "}" + "," + "\"jsonrpc\":\"2.0\"" + "}";
		RestClient restClient = getRestClient("http://api.trailplanner.example/2.0/json/User/");
		restClient.setEntity(params);
		doPostHandleSessionExpiry(restClient);
		return restClient.getResponse();
	}

	/**
	 * Same raw ids rule as getUserInfo, with privileges requested as the string "true", and sent
	 * with plain doPost.
	 */
	@Override
	public String getAuthorInfo(String ids) throws Exception {
		String params = "{\"id\":\"758\",\"method\":\"get\",\"params\":"
				+ "{\"ids\":" + ids + "," + "\"options\":{\"privileges\":\"true\"}},"
				+ "\"jsonrpc\":\"2.0\"" + "}";
		
		RestClient restClient = getRestClient("http://api.trailplanner.example/2.0/json/User/");
		restClient.setEntity(params);
		doPost(restClient);
		return restClient.getResponse();
	}

	/**
	 * Built with org.json, so the values are escaped. The name is the current local time in
	 * yyyy-MM-dd HH:mm, plus " - " and gpx.name. authorId and routeId must be integer strings:
	 * routeId is parsed even when the parent is later left out. Each waypoint's dateTime must be
	 * epoch milliseconds.
	 */
	@Override
	public String saveRecordedGPX(RouteRecordRequest gpx) throws Exception {
		JSONObject object = new JSONObject();
		object.put("method", "add");
		object.put("id", "458");
		object.put("jsonrpc", "2.0");

		JSONObject params = new JSONObject();
		params.put("actionId", 76);

		JSONObject input = new JSONObject();
		Date date = new Date();
		String name = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault()).format(date);
		input.put("name", name.concat(" - ").concat(gpx.name));
		input.put("language", gpx.language);
		input.put("platform", "android");
		input.put("appVersion", "1.7.8");

		JSONObject type = new JSONObject();
		type.put("id", gpx.routeTypeId);

		JSONObject owner = new JSONObject();
		owner.put("id", Integer.parseInt(gpx.authorId));

		JSONObject parent = new JSONObject();
		parent.put("id", Integer.parseInt(gpx.routeId));

		JSONObject permission = new JSONObject();
		permission.put("id", 1);

		JSONObject inputFormat = new JSONObject();
		inputFormat.put("id", 5);

		JSONArray points = new JSONArray();
		// Locale.US keeps the digits ASCII. Z writes the device time zone offset, for example
		// +0100, because the formatter uses the default zone.
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",	Locale.US);
		for(WayPoint gPoint:gpx.wayPoints){
			JSONObject point = new JSONObject();
			point.put("lon", Double.parseDouble(gPoint.longitude));
			point.put("lat", Double.parseDouble(gPoint.latitude));
			// lon and lat go in as JSON numbers, so non-numeric coordinate strings throw
			// NumberFormatException and abort the whole upload.
			point.put("timestamp", ft.format(new Date(Long.parseLong(gPoint.dateTime))));
			points.put(point);
		}
		boolean addParent;
		
		// trip types 1 to 3 are recorded without a parent route
		switch (gpx.tripType) {
			case 1:
			case 2:
			case 3:
					addParent=false;
				break;
			default:
				addParent=true;
				break;
		}	

		
		input.put("type", type);
		input.put("owner", owner);
		if(addParent)input.put("parent", parent);
		input.put("permission", permission);
		input.put("inputFormat", inputFormat);
		input.put("points", points);

		params.put("input", input);
		object.put("params", params);
		// The full request body is logged before sending.
		Util.printLongString(object.toString());
		RestClient restClient = getRestClient("http://api.trailplanner.example/2.0/json/Job/");
		restClient.setEntity(object.toString());
		doPostHandleSessionExpiry(restClient);

		return restClient.getResponse();
	}
	
	/**
	 * Requests a fixed set of ids from the Routing endpoint and returns the raw text unparsed.
	 */
	@Override
	public String getRouteInfo() throws Exception {
		RestClient restClient=getRestClient("http://api.trailplanner.example/2.0/json/Routing/");
		restClient.setEntity("{\"jsonrpc\":\"2.0\",\"id\":342,\"method\":\"get\",\"params\":[[15,28,29,30,31,38,49,50,51,53,63,76,80]]}");
		doPost(restClient);
		return restClient.getResponse();
	}

	/**
	 * Sends params of [[start, destination], routeId, {instructions on, type id}], parses the
	 * returned route, and overwrites its name, id, trip type, length, owner and score with local
	 * values. The route is then stored the same way as in getRoute.
	 */
	@Override
	public Route getRouteBetweenTwoPoints(RouteRequest request)throws Exception {
	
		StringBuilder pointBuilder=new StringBuilder();
		
		pointBuilder.append("{\"jsonrpc\":\"2.0\",")
		.append("\"id\":420,")
		.append("\"method\":\"route\",")
		.append("\"params\":[[")
		.append("{\"lon\":").append(request.getStartPosition().longitude).append(",")
		.append("\"lat\":").append(request.getStartPosition().latitude).append("},")
		.append("{\"lon\":").append(request.getDestinationPosition().longitude).append(",")
		.append("\"lat\":").append(request.getDestinationPosition().latitude).append("}]").append(",")
		.append(request.getRouteId()).append(",")
		.append("{\"add\":{\"instructions\":true},\"type\":{\"id\":")
		.append(request.getRouteType())
		.append("}}")
		.append("]}");
		
		RestClient restClient=getRestClient("http://api.trailplanner.example/2.0/json/Routing/");
		restClient.setEntity(pointBuilder.toString());
		doPostHandleSessionExpiry(restClient);
		String response=restClient.getResponse();
		RouteParser parser = new RouteParser();
		Route route = parser.parseRouteView(response,SettingsPref.getLanguageCode(context));
		
		// The same generated name is written to both en and ca, so either language shows it.
		String routeName="Go to: "+new SimpleDateFormat("dd MMM, yyyy HH:mm",Locale.US).format(new Date());
		Name name=new Name();
		name.en=routeName;
		name.ca=routeName;
		route.name=name;
		route.id=request.getRouteId()+"";
		route.routeTripType = 1;
		// Rounds the server's length to a whole number string, so "1234.6" becomes "1235". A null
		// or non-numeric length throws.
		route.length=Math.round(Double.parseDouble(route.length))+"";
		route.owner=new Owner();
		// The owner is synthetic, with id Integer.MAX_VALUE written as text.
		route.owner.id=Integer.MAX_VALUE+"";
		route.owner.nick = " TrailPlanner";
		route.score="3.4028235E38";
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.updateRouteInfo(route);
		dbAdapter.insertRoute(route);
		dbAdapter.updateToLatestViewedRoute(route.id);
		return route;
	}

	/**
	 * Like getRouteBetweenTwoPoints but with a single start point and method suggest. The
	 * requested distance is multiplied by 1000L before sending, so 5 becomes 5000. The options fix
	 * the language to nl and ask for instructions and elevation. The result is stored with trip
	 * type 2 and a "Roundtrip: " name.
	 */
	@Override
	public Route getNearRoundTrip(RouteRequest request) throws Exception {
		StringBuilder pointBuilder=new StringBuilder();
		
		pointBuilder.append("{\"jsonrpc\":\"2.0\",")
		.append("\"id\":74,")
		.append("\"method\":\"suggest\",")
		.append("\"params\":[[")
		.append("{\"lon\":").append(request.getStartPosition().longitude).append(",")
		.append("\"lat\":").append(request.getStartPosition().latitude).append("}]")
		.append(",")
		.append(request.getRouteId()).append(",")
		.append(request.getDistance()*1000L).append(",").
		append("{\"language\":\"nl\",\"add\":{\"instructions\":true,\"elevation\":true},\"type\":{\"id\":")
		.append(request.getRouteType())
		.append("}}")
		.append("]}");
		
		RestClient restClient=getRestClient("http://api.trailplanner.example/2.0/json/Routing/");
		restClient.setEntity(pointBuilder.toString());
		doPostHandleSessionExpiry(restClient);
		String response=restClient.getResponse();
		
		RouteParser parser = new RouteParser();
		Route route = parser.parseRouteView(response,SettingsPref.getLanguageCode(context));
		
		String routeName="Roundtrip: "+new SimpleDateFormat("dd MMM, yyyy HH:mm",Locale.US).format(new Date());
		Name name=new Name();
		name.en=routeName;
		name.ca=routeName;
		route.name=name;
		route.id=request.getRouteId()+"";
		route.routeTripType = 2;
		route.length=Math.round(Double.parseDouble(route.length))+"";
		route.owner=new Owner();
		route.owner.id=Integer.MAX_VALUE+"";
		route.owner.nick = " TrailPlanner";
		route.score="3.4028235E38";
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.updateRouteInfo(route);
		dbAdapter.insertRoute(route);
		dbAdapter.updateToLatestViewedRoute(route.id);
		return route;
	}

	/**
	 * Parses a fixed template of readable groups, limit 1000, offset 0 and no sorting, then edits
	 * its conditions in place. Both branches add keywords only when the query is non-empty and set
	 * joinable true. Any category other than 1 also restricts results to groups that have userId
	 * as a member.
	 */
	@Override
	public GroupModel searchGroups(GroupSearchRequest request) throws Exception {
		JSONObject group = new JSONObject("{\"jsonrpc\":\"2.0\",\"id\":\"9\"," +
				"\"method\":\"search\",\"params\":{\"conditions\":{\"permission.readable\":true}," +
				"\"limit\":1000,\"offset\":0,\"sorting\": null}}");
		JSONObject conditions = group.getJSONObject("params").getJSONObject("conditions");
		if(request.getSearchCategory()==1){
			if(!TextUtils.isEmpty(request.getSearchQuery()))conditions.put("keywords", request.getSearchQuery());		
			conditions.put("permission.joinable", true);
		}else{
			if(!TextUtils.isEmpty(request.getSearchQuery()))conditions.put("keywords", request.getSearchQuery());
			conditions.put("permission.joinable", true);
			conditions.put("member.id", request.getUserId());		
		}
		RestClient restClient=getRestClient("http://api.trailplanner.example/2.0/json/Group/");
		restClient.setEntity(group.toString());
		doPostHandleSessionExpiry(restClient);
		String response=restClient.getResponse();	
		// Unknown response properties are ignored, so extra server fields do not break mapping to
		// GroupModel.
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
		return mapper.readValue(response, GroupModel.class);
	}

	/**
	 * Adds the user to the group with sharePositionWithRoleId 0. The ids are appended raw and the
	 * response text is returned.
	 */
	@Override
	public String addMemberToGroups(AddMember member) throws Exception {
		StringBuilder builder=new StringBuilder();
		builder.append("{\"jsonrpc\":\"2.0\",")
		.append("\"id\":\"9\",")
		.append("\"method\":\"addMember\",")
		.append("\"params\":{\"additionalData\":{\"sharePositionWithRoleId\":0},")
		.append("\"groupId\":").append(member.getGroupId()).append(",")
		.append("\"memberId\":").append(member.getUserId())
		.append("}")
		.append("}");
		RestClient restClient=getRestClient("http://api.trailplanner.example/2.0/json/Group/");
		restClient.setEntity(builder.toString());
		doPostHandleSessionExpiry(restClient);
		return restClient.getResponse();
	}

	/**
	 * Saves the user with lastPosition set to JSON null.
	 */
	@Override
	public String stopSharingLocation(Long userId) throws Exception {
		StringBuilder builder=new StringBuilder();
		builder.append("{\"jsonrpc\":\"2.0\",")
		.append("\"id\":\"75\",")
		.append("\"method\":\"save\",")
		.append("\"params\":{")
		.append("\"data\":{\"id\":").append(userId).append(",")
		.append("\"lastPosition\":").append("null")
		.append("}")
		.append("}}");
		RestClient restClient=getRestClient("http://api.trailplanner.example/2.0/json/User/");
		restClient.setEntity(builder.toString());
		doPostHandleSessionExpiry(restClient);
		return restClient.getResponse();

	}
	

	
	/**
	 * Stores the position as WKT with longitude before latitude, so lon 2.5 and lat 41.0 become
	 * "POINT(2.5 41.0)".
	 */
	@Override
	public String saveLastKnownLocation(Long userId, Location location)
			throws Exception {
		StringBuilder builder=new StringBuilder();
		builder.append("{\"jsonrpc\":\"2.0\",")
		.append("\"id\":\"76\",")
		.append("\"method\":\"save\",")
		.append("\"params\":{")
		.append("\"data\":{\"id\":").append(userId).append(",")
		.append("\"lastPosition\":{\"wkt\":\"POINT(").append(location.getLongitude()).append(" ")
		.append(location.getLatitude())
		.append(")\"}")
		.append("}}}");
		RestClient restClient=getRestClient("http://api.trailplanner.example/2.0/json/User/");
		restClient.setEntity(builder.toString());
		doPostHandleSessionExpiry(restClient);
		return restClient.getResponse();
	}

	/**
	 * Searches for up to 100 other users whose last position falls inside the visible bounds,
	 * excluding userId, with lastPositionAge.max fixed at 900. The southwest corner becomes min
	 * and the northeast corner becomes max, passed as given. The response is mapped to
	 * UserLocationResult, ignoring unknown fields.
	 */
	@Override
	public UserLocationResult searchNearByUser(Long userId,LatLngBounds latLngBound) throws Exception {
	StringBuilder builder = new StringBuilder();
	
		builder.append("{\"jsonrpc\":\"2.0\",")
		.append("\"id\":\"77\",")
		.append("\"method\":\"search\",")
		.append("\"params\":{\"conditions\":{")
		.append("\"lastPositionAge.max\":").append(900).append(",")
		.append("\"exclude.id\":").append(userId).append(",")
		.append("\"bounds\":{")
		.append("\"min\":{")
		.append("\"lat\":").append(latLngBound.southwest.latitude).append(",")
		.append("\"lon\":").append(latLngBound.southwest.longitude).append("},")
		.append("\"max\":{")
		.append("\"lat\":").append(latLngBound.northeast.latitude).append(",")
		.append("\"lon\":").append(latLngBound.northeast.longitude).append("}")
		.append("}")
		.append("},")
		.append("\"limit\":100,")
		.append("\"offset\":0,")
		.append("\"sorting\": null")
		.append("}}");
		RestClient restClient=getRestClient("http://api.trailplanner.example/2.0/json/User/");
		restClient.setEntity(builder.toString());
		doPostHandleSessionExpiry(restClient);
		String response=restClient.getResponse();	
	
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
		return mapper.readValue(response, UserLocationResult.class);
	}
	

	/**
	 * Delegates to the inherited openLoginSessionOnAppStart and returns the response text of the
	 * client it gives back.
	 */
	@Override
	public String signInToSession() throws Exception {
		RestClient restClient=openLoginSessionOnAppStart();
		return restClient.getResponse();
	}


}
