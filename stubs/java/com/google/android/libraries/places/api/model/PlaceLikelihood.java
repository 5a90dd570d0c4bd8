/* Stand-in for the Places SDK (com.google.android.libraries.places), which no registry here serves:
 * the members this app calls, answered by the device (its last known location and Geocoder). */
package com.google.android.libraries.places.api.model;

public final class PlaceLikelihood {

    private final Place place;
    private final double likelihood;

    public PlaceLikelihood(Place place, double likelihood) {
        this.place = place;
        this.likelihood = likelihood;
    }

    public Place getPlace() {
        return place;
    }

    public double getLikelihood() {
        return likelihood;
    }
}
