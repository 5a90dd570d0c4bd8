/*
 * Persists the user's search criteria and last search position as separate preference keys, each
 * with a getter and setter built on the PreferenceUtil helpers. Every setter writes with apply(),
 * so the new value is visible to the getters at once while the disk write finishes in the
 * background. Unset keys fall back to fixed values or to app resources. showFilter combines the
 * criterion getters to tell whether any search filter differs from its baseline.
 */
package com.lantarel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import com.lantarel.startup.R;

public class SearchPref extends PreferenceUtil {

	/**
	 * Each getter and setter pair must use the same key; renaming a key orphans values already
	 * saved under the old one.
	 */
	private static String LAST_LAT = "sp_last_lat";
	private static String LAST_LON = "sp_last_lon";
	private static String LAST_SEARCH_DISTANCE = "sp_last_dis";
	private static String TYPE_ID = "sp_type_id";
	private static String AUTHOR = "sp_author_index";
	private static String LANGUAGE = "sp_language_index";
	private static String KEYWORD = "sp_keyword";
	private static String TYPE_NAME = "sp_type_name";
	private static String MIN_LENGTH = "sp_min_length";
	private static String MAX_LENGTH = "sp_max_length";
	private static String MIN_SCORE = "sp_min_score";
	private static String MAX_SCORE = "sp_max_score";
	private static String DISPLAY_AS_LIST = "sp_display_as";
	
	
	public static void setTypeId(Context context, int typeId) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(TYPE_ID, typeId);
		prefEditor.apply();
	}
	
	public static int getTypeId(Context context) {
		return getSharedPreference(context).getInt(TYPE_ID, 0);
	}

	public static void setTypeName(Context context, String typeName) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putString(TYPE_NAME, typeName);
		prefEditor.apply();
	}

	public static String getTypeName(Context context) {
		return getSharedPreference(context).getString(TYPE_NAME, null);
	}

	/**
	 * SharedPreferences has no double type, so latitude and longitude go through the
	 * PreferenceUtil putDouble and getDouble helpers rather than the editor directly.
	 */
	public static void setLastLat(Context context, double lat) {
		Editor prefEditor = getPreferenceEditor(context);
		putDouble(prefEditor, LAST_LAT, lat);
		prefEditor.apply();
	}
	
	/**
	 * Returns 0.0 when nothing was saved, so an unset position reads as 0,0 and cannot be told
	 * apart from a real position there.
	 */
	public static double getLastLat(Context context) {
		SharedPreferences prefs = getSharedPreference(context);
		return getDouble(prefs, LAST_LAT, 0.0);
	}
	
	public static void setLastLon(Context context, double lon) {
		Editor prefEditor = getPreferenceEditor(context);
		putDouble(prefEditor, LAST_LON, lon);
		prefEditor.apply();
	}
	
	public static double getLastLon(Context context){
		SharedPreferences prefs = getSharedPreference(context);
		return getDouble(prefs, LAST_LON, 0);
	}
	
	public static void setLastDistance(Context context, int distanceInMeter) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(LAST_SEARCH_DISTANCE, 
				distanceInMeter);
		prefEditor.apply();
	}

	/**
	 * Falls back to 1000 when no distance has been saved; the setter names the unit as meters.
	 */
	public static int getLastDistance(Context context) {
		return getSharedPreference(context).getInt(
				LAST_SEARCH_DISTANCE, 1000);
	}
	
	public static void setAuthorIndex(Context context, int authorIndex) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(AUTHOR, authorIndex);
		prefEditor.apply();
	}
	
	public static int getAuthorIndex(Context context) {
		return getSharedPreference(context).getInt(AUTHOR, 0);
	}

	public static void setLanguageIndex(Context context, int languageIndex) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(LANGUAGE, languageIndex);
		prefEditor.apply();
	}
	
	public static int getLanguageIndex(Context context) {
		return getSharedPreference(context).getInt(LANGUAGE, 0);
	}

	/**
	 * Passing null removes the key in SharedPreferences, after which getKeyword returns the
	 * empty-string default, so showFilter can call isEmpty without a null check.
	 */
	public static void setKeyword(Context context, String keyword) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putString(KEYWORD, keyword);
		prefEditor.apply();
	}

	public static String getKeyword(Context context) {
		return getSharedPreference(context).getString(KEYWORD, "");
	}
	
	public static void setMinLength(Context context, int minLength) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(MIN_LENGTH, minLength);
		prefEditor.apply();
	}

	/**
	 * Values of 200 or more are replaced by the route_search_max_distance resource integer, the
	 * same value getMaxLength falls back to. For example, 250 and 200 both save that resource
	 * value, while 150 is saved as is.
	 */
	public static void setMaxLength(Context context, int maxLength) {
		Editor prefEditor = getPreferenceEditor(context);
		if (maxLength >= 200)
			maxLength  = context.getResources().getInteger(R.integer.route_search_max_distance);
		prefEditor.putInt(MAX_LENGTH, maxLength);
		prefEditor.apply();
	}

	public static int getMinLength(Context context) {
		Resources resources = context.getResources();
		int minLengthDefault = resources.getInteger(R.integer.route_search_min_distance);
		return getSharedPreference(context).getInt(MIN_LENGTH, minLengthDefault);
	}

	public static int getMaxLength(Context context) {
		Resources resources = context.getResources();
		int maxLengthDefault = resources.getInteger(R.integer.route_search_max_distance);
		return getSharedPreference(context).getInt(MAX_LENGTH, maxLengthDefault);
	}

	public static void setMinScore(Context context, float minScore) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putFloat(MIN_SCORE, minScore);
		prefEditor.apply();
	}

	public static void setMaxScore(Context context, float maxScore) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putFloat(MAX_SCORE, maxScore);
		prefEditor.apply();
	}

	public static float getMinScore(Context context) {
		return getSharedPreference(context).getFloat(MIN_SCORE, Util.getDefaultMinScore(context));
	}

	public static float getMaxScore(Context context) {
		return getSharedPreference(context).getFloat(MAX_SCORE, Util.getDefaultMaxScore(context));
	}

	public static boolean isDisplayAsList(Context context) {
		return getSharedPreference(context).getBoolean(DISPLAY_AS_LIST, true);
	}

	public static void setDisplayAsList(Context context, boolean display) {
		Editor editor = getPreferenceEditor(context);
		editor.putBoolean(DISPLAY_AS_LIST, display);
		editor.apply();
	}

	
	/**
	 * Returns true as soon as one criterion differs from its baseline, checking type, author,
	 * language and keyword, then the length and score limits; it returns false only when every
	 * check matches.
	 */
	public static boolean showFilter(Context context) {
		if(getTypeId(context) != 0)
			return true;
		if(getAuthorIndex(context) != 0)
			return true;
		if(getLanguageIndex(context) != 0)
			return true;
		if(!getKeyword(context).isEmpty())
			return true;
		if(getMinLength(context) != context.getResources().getInteger(R.integer.route_search_min_distance))
			return true;
		// The max length is compared with startup_route_search_distance, not with the
		// route_search_max_distance fallback of getMaxLength. An unset max length therefore counts
		// as changed unless both resources hold the same number.
		if(getMaxLength(context) != context.getResources().getInteger(R.integer.startup_route_search_distance))
			return true;
		// The float scores are compared with resource integers, which Java widens to float, while
		// the getters' own fallbacks come from Util.
		if(getMinScore(context) != context.getResources().getInteger(R.integer.map_min_score))
			return true;
		if(getMaxScore(context) != context.getResources().getInteger(R.integer.map_max_score))
			return true;
		return false;
	}
}
