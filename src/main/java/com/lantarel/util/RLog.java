/*
 * Thin wrapper over android.util.Log that tags messages Route-You, except where d takes its own
 * tag. Each call logs only while logLevel is below Log.ASSERT, and with the VERBOSE default every
 * message passes.
 */
package com.lantarel.util;

import android.util.Log;

/**
 * Logger Util
 */

public class RLog {

	private static int logLevel = Log.VERBOSE;
	private static final String TAG = "Route-You";

	public static void e( String message ) {

		if ( logLevel < Log.ASSERT )
            Log.e(TAG, message);

	}

	public static void d( String message ) {

		if ( logLevel < Log.ASSERT )
            Log.d( TAG, message );

	}

	public static void d( String tag, String message ) {

		if ( logLevel < Log.ASSERT )
            Log.d( tag, message );

	}

	public static void i( String message ) {

		if ( logLevel < Log.ASSERT )
            Log.i(TAG, message);

	}

	public static void w( String message ) {

		if ( logLevel < Log.ASSERT )
            Log.w(TAG, message);

	}

}
