/*
 * Keeps the state of the current trip in preference keys: its status, recording state, map
 * orientation, auto-pan flag, trip type and location-sharing choice. Setters write with commit().
 * Callers such as TripCustomSettings compare the getters' results with the int constants declared
 * here, and each getter returns a fixed constant when its key is unset. TRIP_NO_ONGOING is the
 * trip id that means no trip is running.
 */
package com.lantarel.util;

import android.content.Context;
import android.content.SharedPreferences.Editor;

public class TripPreference extends PreferenceUtil {
	private TripPreference() {}
	
	private static final String TRIP_STATUS = "trip_status";
	public static final String TRIP_TYPE = "trip_type";
	private static final String TRIP_SHARE_WITH_OPTION = "trip_share_with_option";
	private static final String TRIP_SHARE_LOCATION_GROUP_ID = "trip_share_location_group_id";
	private static final String TRIP_RECORDING_STATUS = "trip_recording_status";
	private static final String TRIP_ONGOING_ID = "trip_ongoing_id";
	private static final String TRIP_MAP_ORIENTATION = "trip_map_orientation";
	private static final String TRIP_AUTO_PAN_STATUS = "trip_auto_pan_status";
	private static final String TRIP_SHARE_GROUP_TITLE = "trip_share_group_title";
	
	/**
	 * Recording states stored under the recording status key; TRIP_NOT_RECORDING is also what
	 * getTripRecordingStatus returns when the key is unset.
	 */
	public static final int TRIP_NOT_RECORDING = 0;
	public static final int TRIP_RECORDING = 1;
	public static final int TRIP_RECORDING_PAUSED = 2;
	public static final int TRIP_RECORDING_STOP = 3;
	
	/**
	 * Trip status values; an unset key reads as TRIP_STATUS_NO_ONGOING.
	 */
	public static final int TRIP_STATUS_NO_ONGOING = 0;
	public static final int TRIP_STATUS_STARTED = 1;
	
	public static final int ORIENTATION_NORTH_UP = 0;
	public static final int ORIENTATION_BEARING = 1;
	
	/**
	 * Stored as the current trip id when no trip is ongoing and returned when the key is unset, so
	 * both cases look the same to callers.
	 */
	public static final String TRIP_NO_ONGOING = "-1"; 

	public static final boolean SHARE_WITH_NOBODY = false;
	
	/**
	 * Trip types stored under TRIP_TYPE, the only public key in this class; an unset key reads as
	 * TRIP_TYPE_DEFAULT.
	 */
	public static final int TRIP_TYPE_DEFAULT = 0;
	public static final int TRIP_TYPE_GO_TO = 1;
	public static final int TRIP_TYPE_ROUND = 2;
	public static final int TRIP_TYPE_RECORD_ROUTE = 3;
	
	public static void setTripStatus(Context context, int status){
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(TRIP_STATUS, status);
		prefEditor.commit();
	}
	
	public static void setTripRecordingStatus(Context context, int status){
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(TRIP_RECORDING_STATUS, status);
		prefEditor.commit();
	}
	
	public static void setMapOrientation(Context context, int orientation){
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(TRIP_MAP_ORIENTATION, orientation);
		prefEditor.commit();
	}
	
	public static void setShareWithStatus(Context context,boolean value) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putBoolean(TRIP_SHARE_WITH_OPTION, value);
		prefEditor.commit();
	}
	
	public static void setShareWithGroupId(Context context,long value) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putLong(TRIP_SHARE_LOCATION_GROUP_ID, value);
		prefEditor.commit();
	}

	public static void setShareGroupName(Context context, String groupName) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putString(TRIP_SHARE_GROUP_TITLE, groupName);
		prefEditor.commit();
		
	}
	
	public static void setCurrentTripId(Context context, String tripId){
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putString(TRIP_ONGOING_ID, tripId);
		prefEditor.commit();
	}
	
	public static void setAutoPanStatus(Context context, boolean value){
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putBoolean(TRIP_AUTO_PAN_STATUS, value);
		prefEditor.commit();
	}

	public static void setOnGoingTripType(Context context, int tripType) {
		Editor prefEditor = getPreferenceEditor(context);
		prefEditor.putInt(TRIP_TYPE, tripType);
		prefEditor.commit();
	}
	
	public static int getTripStatus(Context context){
		return getSharedPreference(context).getInt(TRIP_STATUS, TRIP_STATUS_NO_ONGOING);
	}
	
	public static int getTripRecordingStatus(Context context){
		return getSharedPreference(context).getInt(TRIP_RECORDING_STATUS, TRIP_NOT_RECORDING);
	}
	/**
	 * Defaults to ORIENTATION_BEARING when no orientation has been saved.
	 */
	public static int getMapOrientation(Context context){
		return getSharedPreference(context).getInt(TRIP_MAP_ORIENTATION, ORIENTATION_BEARING);
	}

	/**
	 * A ClassCastException means the key holds a non-boolean value. The key is then overwritten
	 * with false and false is returned, so the next read succeeds.
	 */
	public static boolean getShareWithPreference(Context context) {
		try {
			return getSharedPreference(context).getBoolean(TRIP_SHARE_WITH_OPTION,SHARE_WITH_NOBODY);

		} catch (ClassCastException e) {
			getSharedPreference(context).edit().putBoolean(TRIP_SHARE_WITH_OPTION, SHARE_WITH_NOBODY).apply();
		}
		return SHARE_WITH_NOBODY;
	}
	
	/**
	 * Returns a boxed Long that is never null, and 0 when the key is unset.
	 */
	public static Long getShareWithGroupId(Context context) {
		long defaultvalue = 0;
		return getSharedPreference(context).getLong(TRIP_SHARE_LOCATION_GROUP_ID,defaultvalue);
	}
	
	public static String getShareWithGroupName(Context context) {
		return getSharedPreference(context).getString(TRIP_SHARE_GROUP_TITLE, "");
	}
	
	public static String getCurrentTripId(Context context){
		return getSharedPreference(context).getString(TRIP_ONGOING_ID, TRIP_NO_ONGOING);
	}
	
	/**
	 * Trip auto-pan defaults to off and is separate from the auto_pan setting in SettingsPref,
	 * which uses a different key.
	 */
	public static boolean getAutoPanStatus(Context context){
		return getSharedPreference(context).getBoolean(TRIP_AUTO_PAN_STATUS, false);
	}

	public static int getOnGoingTripType(Context context) {
		return getSharedPreference(context).getInt(TRIP_TYPE, TRIP_TYPE_DEFAULT);
	}
	

}
