/*
 * Static accessors for app settings kept in SharedPreferences. The public methods read and write
 * single flags, a sync timestamp and a JSON string in the general_pref file. Protected accessors
 * also expose a second file, route_you_pref, along with helpers that store doubles, for subclasses
 * of this abstract class. Every setter except userVisitedMap writes with apply, which updates
 * memory at once and saves to disk in the background.
 */
package com.lantarel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Suppresses the lint warning about editors left without commit or apply, because the editor
 * helpers return editors for their callers to finish.
 */
@SuppressLint("CommitPrefEdits")
public abstract class PreferenceUtil {
	
	/***************************************************************************/
	// PRIVATE PREFERENCE VARIABLES SECTION
	/***************************************************************************/

	private static final String GENERAL_PREF        = "general_pref";
    /**
     * Keys inside general_pref; renaming a string leaves any value already saved under the old key
     * unreachable.
     */
    private static final String NEED_TO_REFRESH_PRIVILEGE = "refresh_privilege";
    private static final String SUBSCRIPTION_DATA_JSON = "subscription_data_json";
    private static final String NO_SHOW_SUBSCRIPTION_SELECTED = "no_show_subscription_selected";
    private static final String NO_SHOW_ROUTE_SEARCH_CRITERIA = "no_show_route_search_criteria";
    private static final String LAST_SUBSCRIPTION_DATA_SYNC_TIME = "last_subscription_data_sync_time";
    private static final String FIRST_TIME_VISIT    = "is_first_time";
    private static final String IS_DOWNLOAD_LIMIT_EXCEEDED = "is_download_limit_exceeded";

	/**
	 * Name of the second preferences file, reached through getSharedPreference and
	 * getPreferenceEditor.
	 */
	private static final String SHARED_PREF         = "route_you_pref";

	/***************************************************************************/
	// PROTECTED PREFERENCE ACCESSORS SECTION
	/***************************************************************************/

	protected static final SharedPreferences getGenericSharedPreferance(Context context) {
		return context.getSharedPreferences(GENERAL_PREF, Context.MODE_PRIVATE);
	}

	protected static final SharedPreferences getSharedPreference(Context context) {
		return context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
	}

	protected static final SharedPreferences.Editor getPreferenceEditor(Context ctx) {
		return getSharedPreference(ctx).edit();
	}

	protected static final SharedPreferences.Editor getGenericPreferenceEditor(Context ctx) {
		return getGenericSharedPreferance(ctx).edit();
	}

	/***************************************************************************/
	// PUBLIC METHODS
	/***************************************************************************/

	public static boolean isVisitedTheMap(Context context) {
		// Returns false until userVisitedMap has stored true under FIRST_TIME_VISIT.
		return getGenericSharedPreferance(context).getBoolean(FIRST_TIME_VISIT, false);
	}

	public static boolean isDownloadLimitExceeded( Context context ) {
		return getGenericSharedPreferance(context).getBoolean(IS_DOWNLOAD_LIMIT_EXCEEDED, false);
	}

	public static void setDownloadLimitExceeded( Context context, boolean isExceeded ) {
		getGenericPreferenceEditor(context).putBoolean(IS_DOWNLOAD_LIMIT_EXCEEDED, isExceeded).apply();
	}

    public static void setNoShowPlusAccountMessageStatus( Context context, boolean status) {
        getGenericPreferenceEditor( context ).putBoolean( NO_SHOW_SUBSCRIPTION_SELECTED, status ).apply();
    }

    public static boolean noShowPlusAccountMessageStatus( Context context) {
        return getGenericSharedPreferance( context ).getBoolean( NO_SHOW_SUBSCRIPTION_SELECTED, false );
    }

    public static void setCanShowRouteSearchCriteriaDialogStatus( Context context, boolean status) {
        getGenericPreferenceEditor( context ).putBoolean( NO_SHOW_ROUTE_SEARCH_CRITERIA, status ).apply();
    }

    public static boolean canShowRouteSearchCriteriaDialogStatus( Context context) {
        // Unlike the other flags this defaults to true, so it returns true until something stores
        // false.
        return getGenericSharedPreferance( context ).getBoolean( NO_SHOW_ROUTE_SEARCH_CRITERIA, true );
    }

    public static void setLastSubscriptionDataSyncTime(Context context, long time ) {
		getGenericPreferenceEditor(context).putLong(LAST_SUBSCRIPTION_DATA_SYNC_TIME, time).apply();
	}

	public static long getLastSubscriptionDataSyncTime(Context context) {
		// 0 means no sync time has been stored yet.
		return getGenericSharedPreferance(context).getLong(LAST_SUBSCRIPTION_DATA_SYNC_TIME, 0 );
	}

	public static void saveSubscriptionDataJSON(Context context, String json) {
		getGenericPreferenceEditor(context).putString(SUBSCRIPTION_DATA_JSON, json).apply();
	}

	public static String getSubscriptionDataJSON(Context context ) {
		// Null until saveSubscriptionDataJSON has stored a value.
		return getGenericSharedPreferance(context).getString(SUBSCRIPTION_DATA_JSON, null );
	}

    public static void savePrivilegeRefreshStatus(Context context, boolean status ) {
        getGenericPreferenceEditor(context).putBoolean(NEED_TO_REFRESH_PRIVILEGE, status).apply();
    }

    public static boolean getPrivilegeRefreshStatus(Context context  ) {
        return getGenericSharedPreferance(context).getBoolean(NEED_TO_REFRESH_PRIVILEGE, false);
    }

    public static void userVisitedMap(Context context) {
		// Uses commit, which writes synchronously on the calling thread, so the flag is on disk
		// when this returns.
		SharedPreferences.Editor prefEditor = getGenericSharedPreferance(context).edit();
		prefEditor.putBoolean(FIRST_TIME_VISIT, true);
		prefEditor.commit();
	}
	
	/**
	 * SharedPreferences has no double type, so the value's 64 bits are stored as a long: 1.0 is
	 * saved as 0x3FF0000000000000, and getDouble turns it back into 1.0.
	 */
	protected static SharedPreferences.Editor putDouble(final SharedPreferences.Editor edit, final String key, final double value) {
		return edit.putLong(key, Double.doubleToRawLongBits(value));
	}

	protected static double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
		// The default goes through the same bit conversion, so a missing key returns defaultValue
		// unchanged.
		return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
	}
	
}
