/* Stand-in for the Places SDK (com.google.android.libraries.places), which no registry here serves:
 * the members this app calls, answered by the device (its last known location and Geocoder). */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    public enum Field {
        NAME, ADDRESS, LAT_LNG, PHONE_NUMBER
    }

    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** The device knows no phone numbers of places. */
    public String getPhoneNumber() {
        return null;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
