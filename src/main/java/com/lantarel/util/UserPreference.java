package com.lantarel.util;

import android.content.Context;

/**
 * The server session of the app: its token, the hash token that logs the user in again, and
 * whether the private (logged-in) session is open. Kept in the general preferences, which a reset
 * of the settings leaves alone.
 */
public class UserPreference extends PreferenceUtil {

	private static final String SESSION_TOKEN = "session_token";
	private static final String HASH_TOKEN = "hash_token";
	private static final String PRIVATE_SESSION_OPEN = "private_session_open";

	public static String getSessionToken(Context context) {
		return getGenericSharedPreferance(context).getString(SESSION_TOKEN, null);
	}

	public static void setSessionToken(Context context, String token) {
		getGenericPreferenceEditor(context).putString(SESSION_TOKEN, token).commit();
	}

	/** Null when the user has none. */
	public static String getHashToken(Context context) {
		return getGenericSharedPreferance(context).getString(HASH_TOKEN, null);
	}

	public static void setHashToken(Context context, String token) {
		getGenericPreferenceEditor(context).putString(HASH_TOKEN, token).commit();
	}

	public static boolean getLastPrivateSessionOpenStatus(Context context) {
		return getGenericSharedPreferance(context).getBoolean(PRIVATE_SESSION_OPEN, false);
	}

	public static void setLastPrivateSessionOpenStatus(Context context, boolean status) {
		getGenericPreferenceEditor(context).putBoolean(PRIVATE_SESSION_OPEN, status).commit();
	}
}
