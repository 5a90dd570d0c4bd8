/*
 * Holds one tracker object that forwards analytics events to Firebase Analytics. getInstance
 * creates the GATracker on first use, and the FirebaseAnalytics object is fetched lazily and kept
 * in a static field shared by every call.
 */
package com.lantarel.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Google Stat Tracker
 */

public final class GATracker {

	private static final String GA_PROFILE = "UA-000000-0";
	private static GATracker instance;
	private static FirebaseAnalytics mFirebaseAnalytics;

	private GATracker( Context context ) {

	    initFirebaseAnalytics( context );

	}

	public static GATracker getInstance( Context context ) {

		if( instance == null ) {
			synchronized ( GATracker.class ){
				instance = new GATracker( context );
			}
		}

		return instance;

	}

	public void sendScreen( String screenName, Context context ) {
	}

	/**
	 * Logged as a SELECT_CONTENT event, with actionId, action and label stored as the item id,
	 * content type and item name.
	 */
	public void sendEvent( String actionId, String action, String label, Long value, Context context ) {

		Bundle bundle = new Bundle();
		bundle.putString( FirebaseAnalytics.Param.ITEM_ID, actionId );
		bundle.putString( FirebaseAnalytics.Param.CONTENT_TYPE, action );
		bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, label );
		initFirebaseAnalytics( context );
		mFirebaseAnalytics.logEvent( FirebaseAnalytics.Event.SELECT_CONTENT, bundle );

	}

	private void initFirebaseAnalytics( Context context ) {

		if ( mFirebaseAnalytics == null ) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance( context );
		}

	}

}
