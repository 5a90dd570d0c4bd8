/* Stand-in for the Places SDK (com.google.android.libraries.places), which no registry here serves:
 * the members this app calls, answered by the device (its last known location and Geocoder). */
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
