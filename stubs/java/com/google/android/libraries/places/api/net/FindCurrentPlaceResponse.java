/* Stand-in for the Places SDK (com.google.android.libraries.places), which no registry here serves:
 * the members this app calls, answered by the device (its last known location and Geocoder). */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.PlaceLikelihood;

import java.util.List;

public final class FindCurrentPlaceResponse {

    private final List<PlaceLikelihood> placeLikelihoods;

    FindCurrentPlaceResponse(List<PlaceLikelihood> placeLikelihoods) {
        this.placeLikelihoods = placeLikelihoods;
    }

    public List<PlaceLikelihood> getPlaceLikelihoods() {
        return placeLikelihoods;
    }
}
