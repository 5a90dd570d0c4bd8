/* Stand-in for the Places SDK (com.google.android.libraries.places), which no registry here serves:
 * the members this app calls, answered by the device (its last known location and Geocoder). */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient(context.getApplicationContext());
    }
}
