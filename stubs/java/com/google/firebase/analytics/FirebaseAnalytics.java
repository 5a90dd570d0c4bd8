/* Stand-in for Firebase Analytics, which no registry here serves: events are logged on the device
 * and sent nowhere. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * One shared instance; the given context is ignored, whereas Firebase uses it to start collecting.
 */
public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
