/*
 * Holds constant endpoint bases, tile URL templates and image file suffixes shared across the app.
 * Endpoint bases that end in a slash let GenericService append or swap in the session token after
 * the last slash. The tile templates carry {z}/{x}/{y} placeholders for zoom and tile coordinates.
 * The short suffix constants are appended to theme image base paths to choose a size or variant.
 */
package com.lantarel.service;

public interface Url {
	/**
	 * Same value as USER_INFO_URL; GenericService uses it for login with the session token
	 * appended.
	 */
	public static final String LOGIN_URL = "https://api.trailmaps.example/2.0/json/User/";
	public static final String REGISTER = "http://www.trailmaps.example/user/register";
	public static final String ROUTE_YOU_URL = "http://api.trailmaps.example/2.0/json/Route/";
	
	public static final String ROUTE_SERVICE_URL = "http://api.trailmaps.example/2.0/json/Routing/";
	public static final String MAP_TILE_URL = "https://a.tile.thunderforest.com/landscape/";
	public static final String GROUP_SERVICE_URL = "http://api.trailmaps.example/2.0/json/Group/";
	public static final String OPEN_STREET_MAP = "http://a.tiles.mapbox.com/v3/MAPBOX_MAP_ID/{z}/{x}/{y}.png";
	public static final String TOP_GRAPHIC_MAP = "http://tiles.trailmaps.example/overlay/m/16/{z}/{x}/{y}.png";
	public static final String CONTENT_CODE_URL = "http://api.trailmaps.example/1.0/json/ContentCode/";
	public static final String OPEN_SESSION_URL = "http://api.trailmaps.example/1.0/json/Session/";
	public static final String TYPE_HIERARCHY_URL = "http://theme.trailmaps.example/rty/route/ty";
	public static final String USER_INFO_URL = "http://api.trailmaps.example/2.0/json/User/";
	public static final String AVATAR = "http://storage.trailmaps.example/avatar/user/id/";
	public static final String SUBSCRIBE_URL = "http://api.trailmaps.example/2.0/json/Job/";
	/**
	 * THUMB_NAIL_HEIGHT and THUMB_NAIL_FILENAME have slashes on both sides, so they can be
	 * concatenated between values after this base.
	 */
	public static final String THUMB_NAIL= "http://storage.trailmaps.example/image/thumbnail/width/";
	public static final String THUMB_NAIL_HEIGHT ="/height/";
	public static final String THUMB_NAIL_FILENAME = "/filename/";
	
	/**
	 * Same value as TYPE_HIERARCHY_URL.
	 */
	public static final String MARKER_SQURE = "http://theme.trailmaps.example/rty/route/ty";
	public static final String MARKER = "http://theme.trailmaps.example/rty/route/marker/ty";
	public static final String SIXTY_FOUR_LOCATION_ICON = "-si64-ov.png";
	/**
	 * Equal to TYPE_IMAGE_FORMAT, just as SIXTY_FOUR_LOCATION_ICON equals
	 * TYPE_IMAGE_FORMAT_ACTIVE.
	 */
	public static final String SIXTY_FOR_IMAGE = "-si64.png";
	public static final String SCORE_ICON = "http://theme.trailmaps.example/rty/star/rw2-sc";
	public static final String TYPE_IMAGE_FORMAT = "-si64.png";
	public static final String TYPE_IMAGE_FORMAT_ACTIVE = "-si64-ov.png";
	public static final String IMAGE_FORMAT = ".png";
	public static final String LOCATION_MARKER = "http://theme.trailmaps.example/rty/location/marker/ty";
	
	public static final String YOUTUBE_MEDIUM_IMAGE_END = "/mqdefault.jpg";
	
	public static final String MARKER_ICON = "-si64x68.png";
	public static final String POI_ICON_RESOLUTION = "-si64x68";
	public static final String SCORE_POSTFIX = "-mx5.png";
	public static final String JSON_RPC_VERSION = "2.0";
	public static final String JSON_RPC_ONE = "1.0";
	public static final String TYPE_POPUP_IMAGE_FORMAT = "-si32-ov.png";
	public static final String THIRTY_SIX_IMAGE  = "-si32.png";
	public static final String TWENTY_FOUR_IMAGE  = "-si24.png";
	public static final String YOUTUBE = "http://img.youtube.com/vi/";
	
}
