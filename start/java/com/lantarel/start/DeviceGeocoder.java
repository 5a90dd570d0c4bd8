/*
 * Stands in for android.location.Geocoder as a Robolectric shadow, answering from a tab-separated
 * places file instead of a network service. Every lookup rereads the file into Address objects. A
 * forward lookup keeps places whose name contains the query, and a reverse lookup gives the single
 * nearest place within NEAR. The listener variants run the same lookup and call onGeocode before
 * returning.
 */
package com.lantarel.start;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder: a stand-in for Android's geocoding service, which asks Google's servers.
 * It knows the places of stubs/places.tsv, found by name, and the nearest of them to a point.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    /**
     * Reverse-lookup limit in raw degrees; a place at or beyond this distance is never returned.
     */
    private static final double NEAR = 0.05;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        for (Address place : places()) {
            // Case-insensitive substring match on the trimmed query, so " lyon" matches "Lyon
            // Part-Dieu". A blank query matches every place, and a maxResults of zero or less
            // yields an empty list.
            if (found.size() < maxResults && place.getFeatureName().toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT))) {
                found.add(place);
            }
        }
        return found;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) throws IOException {
        listener.onGeocode(getFromLocationName(name, maxResults));
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) throws IOException {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        Address nearest = null;
        double best = NEAR;
        for (Address place : places()) {
            // Flat distance in degrees, not on the sphere. A place 0.03 north and 0.04 east is
            // exactly 0.05 away, equal to NEAR, so it does not match.
            double distance = Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude);
            // Strict comparison means that, of places at equal distance, the first in file order
            // wins.
            if (distance < best) {
                nearest = place;
                best = distance;
            }
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null && maxResults > 0) {
            found.add(nearest);
        }
        return found;
    }

    private static List<Address> places() throws IOException {
        List<Address> places = new ArrayList<>();
        // Reread on every call, so edits apply at once; a missing file surfaces as IOException.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("device.places", "stubs/places.tsv")), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            // Comment lines and lines with fewer than four tab-separated fields are skipped, and
            // extra fields are ignored. A non-numeric coordinate throws NumberFormatException.
            if (line.startsWith("#") || fields.length < 4) {
                continue;
            }
            Address place = new Address(Locale.getDefault());
            place.setFeatureName(fields[0]);
            place.setLatitude(Double.parseDouble(fields[1]));
            place.setLongitude(Double.parseDouble(fields[2]));
            place.setAddressLine(0, fields[3]);
            places.add(place);
        }
        return places;
    }
}
