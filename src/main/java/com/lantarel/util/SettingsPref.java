/*
 * Stores app-wide settings such as language, map layer, units, display and alert toggles as
 * preference keys, resolving each unset value from a default kept in app resources. Several
 * getters turn a stored index into something usable by looking it up in a resource string array or
 * passing it to Util, so a stored index must stay within that array's range. Setters write with
 * commit(), which saves to disk before returning. The online flag goes through the generic
 * preference helpers instead, and resetSettings clears the whole store behind getPreferenceEditor
 * at once.
 */
package com.lantarel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import com.lantarel.startup.R;

import java.util.Arrays;
import java.util.List;

public class SettingsPref extends PreferenceUtil {

	/**
	 * The map orientation key holds an entry of the mapOrientation string array, not an index,
	 * unlike the language, map layer, distance and unit keys.
	 */
	private static final String AUTO_PAN = "auto_pan";
	private static final String OFF_ROUTE_SOUND = "off_route_sound";
	private static final String POI_DISTANCE = "poi_distance";
	private static final String METRICS = "metrics";
	private static final String AUTO_OPEN_POI = "auto_open_poi";
	private static final String LANGUAGE_CODE = "l_code";
	private static final String RADIUS = "radius";
	private static final String POI_WARNING = "poi_warning";
	private static final String SHOW_STAT_SCREEN = "status_screen";
	private static final String KEEP_SCREEN_ON = "keep_screen_on";
	private static final String MAP_LAYER_CODE = "m_layer";
	private static final String SHOW_SHARED_POSITION = "show_shared_position";
	private static final String UNITS = "unit";
	private static final String MAP_ORIENTATION = "map_orientation";
	private static final String AUTO_ZOOM_TO_SCALE = "auto_zoom_to_scale";
	private static final String MAP_ONLINE_STATUS = "online_status";
	
	/**
	 * Commits synchronously before logging the result of isOnline, so the write has finished when
	 * the value is read for the log.
	 */
	public static void setAppOnlineStatus(Context context, boolean mapStatus) {
		Editor editor = getGenericPreferenceEditor(context);
		editor.putBoolean(MAP_ONLINE_STATUS, mapStatus);
		editor.commit();
		RLog.d("Online status" + isOnline(context));
	}
	
	/**
	 * Unset means online, because the default is true.
	 */
	public static boolean isOnline(Context context) {
		 return getGenericSharedPreferance(context).getBoolean(MAP_ONLINE_STATUS, true);
	}  
	
	
	/**
	 * Applies the language through Util, using the code for this index, before the index is saved,
	 * so the switch happens even if the later commit fails.
	 */
	public static void setLanguage(Context context, int index) {
		Util.setApplicationLanguage(context,
				Util.getLanguageCode(context, index));
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(LANGUAGE_CODE, index);
		prefEditor.commit();
	}
	
	/**
	 * Unset falls back to R.integer.default_language; getLanguageName and getLanguageCode both
	 * build on this index.
	 */
	public static int getLanguageCodeIndex(Context context) {
		Resources res = context.getResources();
		int defaultLanguageIndex = res.getInteger(R.integer.default_language);
		SharedPreferences prefs = getSharedPreference(context);
		return prefs.getInt(LANGUAGE_CODE, defaultLanguageIndex);
	}
	
	/**
	 * The stored index is used directly in R.array.languages, so an index outside that array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String getLanguageName(Context context) {
		int languageIndex =	getLanguageCodeIndex(context);
		String[] languages = context.getResources().getStringArray(
				R.array.languages);
		return languages[languageIndex];
	}

	public static String getLanguageCode(Context context) {

		int languageIndex = getLanguageCodeIndex(context);
		return Util.getLanguageCode(context, languageIndex);
	}
	
	public static void setMapType(Context context, int index) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(MAP_LAYER_CODE, index);
		prefEditor.commit();
	}
	
	public static int getMapIndex(Context context) {
		Resources res = context.getResources();
		int defaultMapIndex = res.getInteger(R.integer.default_map_type);
		SharedPreferences prefs = getSharedPreference(context);
		return prefs.getInt(MAP_LAYER_CODE, defaultMapIndex);
	}
	
	/**
	 * Like getLanguageName, this reads R.array.maptypes at the stored or default map index without
	 * a range check.
	 */
	public static final String getMapTypeName(Context context){
		int index = getMapIndex(context);
		String[] types = context.getResources().getStringArray(R.array.maptypes);
		return types[index];
	}
	
	/**
	 * Converts the stored layer index with Util.getGoogleMapType.
	 */
	public static final int getGoogleMapType(Context context){
		int index = getMapIndex(context);
		return Util.getGoogleMapType(index);
	}
	
	public static final void setAutoOpenPOIStatus(Context context, boolean status){
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putBoolean(AUTO_OPEN_POI, status);
		prefEditor.commit();
	}
	public static boolean getAutoOpenStatus(Context context){
		Resources res = context.getResources(); 
		boolean openingStatus = res.getBoolean(R.bool.default_auto_open_poi);
		SharedPreferences prefs = getSharedPreference(context);
		return prefs.getBoolean(AUTO_OPEN_POI, openingStatus);
	}

	/**
	 * Saves the distance index and the metric flag in one commit, so both are written together.
	 */
	public static void setPOIDistanceIndex(Context context, int index, boolean isMetric) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(POI_DISTANCE, index);
		prefEditor.putBoolean(METRICS, isMetric);
		prefEditor.commit();
	}

	/**
	 * Resolves the stored or resource-default index and returns the string that
	 * Util.getPOIDistance builds from it.
	 */
	public static String getPOIDistance(Context context) {
		
		Resources res = context.getResources(); 
		int presentDistanceIndex = res.getInteger(R.integer.default_poidistanceindex); 
		SharedPreferences prefs = getSharedPreference(context);
		int poiDistanceIndex = prefs.getInt(POI_DISTANCE, presentDistanceIndex);
		
		String distStr = Util.getPOIDistance(context, poiDistanceIndex);
		boolean defaultUnits = isMetric(context);
		prefs.getBoolean(METRICS, defaultUnits);
		return distStr;
	}
	
	/**
	 * Returns the raw index that getPOIDistance formats, with the same resource default.
	 */
	public static int getPOIDistanceIndex(Context context) {
		
		Resources res = context.getResources(); 
		int presentDistanceIndex = res.getInteger(R.integer.default_poidistanceindex); 
		SharedPreferences prefs = getSharedPreference(context);
		return prefs.getInt(POI_DISTANCE, presentDistanceIndex);
	}

	
	public static void setAutoPanStatus(Context context, boolean autopan){
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putBoolean(AUTO_PAN, autopan);
		prefEditor.commit();
	}
	public static boolean getAutoPanStatus(Context context){
		Resources res = context.getResources(); 
		boolean defaultAutopanStatus = res.getBoolean(R.bool.default_auto_pan);
		SharedPreferences prefs = getSharedPreference(context);
		return prefs.getBoolean(AUTO_PAN, defaultAutopanStatus);
	}
	
	public static void setOffRouteSound(Context context, boolean status){
		Editor  prefEditor = getPreferenceEditor(context);
		prefEditor.putBoolean(OFF_ROUTE_SOUND, status);
		prefEditor.commit();
	}
	
	public static void setShowSharedPosition(Context context, boolean status){
		Editor  prefEditor = getPreferenceEditor(context);
		prefEditor.putBoolean(SHOW_SHARED_POSITION, status);
		prefEditor.commit();
	}
	
	
	public static boolean getOffRouteSoundStatus (Context context) {
		Resources res = context.getResources(); 
		boolean defaultOffRouteSound = res.getBoolean(R.bool.default_off_route_sound);
		SharedPreferences prefs = getSharedPreference(context);
		return prefs.getBoolean(OFF_ROUTE_SOUND, defaultOffRouteSound);
	} 
	
	
	public static boolean getShowSharedPositionStatus (Context context) {
		Resources res = context.getResources(); 
		boolean isChecked = res.getBoolean(R.bool.default_show_shared_position_status);
		SharedPreferences prefs = getSharedPreference(context);
		return prefs.getBoolean(SHOW_SHARED_POSITION, isChecked);
	}
	
	public static void setPOIWarning(Context context, boolean alarm) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putBoolean(POI_WARNING, alarm);
		prefEditor.commit();
	}

	public static boolean getPOIWarningStatus(Context context) {
		Resources res = context.getResources(); 
		boolean defaultStatus = res.getBoolean(R.bool.default_poi_warning);
		SharedPreferences prefs = getSharedPreference(context);
		return prefs.getBoolean(POI_WARNING, defaultStatus);
	}

	public static void setShowStatusScreenStatus(Context context, boolean status) {
		Editor editor = getPreferenceEditor(context);
		editor.putBoolean(SHOW_STAT_SCREEN, status);
		editor.commit();
	}
	
	public static boolean getShowStatScreenStatus (Context context) {
		Resources res = context.getResources(); 
		boolean defaultShowStatScreen = res.getBoolean(R.bool.default_show_stat_screen);
		SharedPreferences prefs = getSharedPreference(context);
		return prefs.getBoolean(SHOW_STAT_SCREEN, defaultShowStatScreen);
	}
	
	public static void setAutoZoomToScale(Context context, boolean autoZoomToScale){
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putBoolean(AUTO_ZOOM_TO_SCALE, autoZoomToScale);
		prefEditor.commit();
	}

	public static boolean getAutoZoomStatus(Context context) {
		Resources res = context.getResources(); 
		boolean defaultAutoZoomStatus = res.getBoolean(R.bool.default_auto_zoom_to_scale);
		SharedPreferences prefs = getSharedPreference(context);
		return prefs.getBoolean(AUTO_ZOOM_TO_SCALE, defaultAutoZoomStatus);
	}
	
	/**
	 * Clears every key in the store behind getPreferenceEditor, not only those declared here, so
	 * any other class saving through the same store also loses its values. The getters then return
	 * their resource defaults.
	 */
	public static void resetSettings (Context context) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.clear();
		prefEditor.commit();
	}
	
	/**
	 * Looks up the stored orientation string in R.array.mapOrientation. An unset key falls back to
	 * the first entry and gives 0, while a stored string absent from the array gives -1 from
	 * indexOf.
	 */
	public static int getMapOrientationIndex(Context context) {
		List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.mapOrientation));
		return list.indexOf(getSharedPreference(context).getString(MAP_ORIENTATION,
				list.get(0)));
	}
	
	/**
	 * Returns the stored orientation string, or the first array entry when the key is unset.
	 */
	public static String getMapOrientation(Context context) {
		List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.mapOrientation));
		String map_oritentation = getSharedPreference(context).getString(MAP_ORIENTATION,
								list.get(0));
		return getSharedPreference(context).getString(MAP_ORIENTATION,
				map_oritentation);
	}
	
	/**
	 * Bearing mode means the stored string equals the second mapOrientation entry, ignoring case.
	 * If reading or comparing throws, for example a ClassCastException when the key holds a
	 * non-string, the key is reset to the first entry and false is returned.
	 */
	public static boolean isBearingEnabled(Context context){
		boolean isBearingEnabled = false;
		String[] options = context.getResources().getStringArray(R.array.mapOrientation);
		try{
			isBearingEnabled =  getSharedPreference(context).getString(MAP_ORIENTATION, options[0]).equalsIgnoreCase(options[1]);
		} catch(Exception e) {
			getSharedPreference(context).edit().putString(MAP_ORIENTATION, options[0]).apply();
		}
		return isBearingEnabled;
	}

	public static boolean getScreenOnStatus(Context context){
		Resources res = context.getResources(); 
		boolean defaultScreenDimmingStatus = res.getBoolean(R.bool.default_keep_screen_on);
		SharedPreferences prefs = getSharedPreference(context);
		return prefs.getBoolean(KEEP_SCREEN_ON, defaultScreenDimmingStatus);
	}
	
	public static void setScreenOnStatus(Context context,boolean status){
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putBoolean(KEEP_SCREEN_ON, status);
		prefEditor.commit();
	}

	public static void setUnit(Context context, int unitIndex) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(UNITS, unitIndex);
		prefEditor.commit();
	}
	
	/**
	 * Stores the array entry rather than the index, so index must be within R.array.mapOrientation
	 * or the lookup throws before anything is written.
	 */
	public static void setMapOrientation(Context context, int index) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putString(MAP_ORIENTATION, context.getResources().getStringArray(R.array.mapOrientation)[index]);
		prefEditor.commit();
	}
	
	public static int getUnitIndex(Context context) {
		Resources res = context.getResources();
		int defaultUnitIndex = res.getInteger(R.integer.default_unit);
		SharedPreferences prefs = getSharedPreference(context);
		return prefs.getInt(UNITS, defaultUnitIndex);
	}

	public static String getUnitName(Context context) {

		return Util.getUnitName(context, getUnitIndex(context));
	}

	/**
	 * Unit index 0 counts as metric; any other index counts as non-metric, including an unset key
	 * whose resource default is non-zero.
	 */
	public static boolean isMetric(Context context) {
		return 0 == getUnitIndex(context);
	}


}
