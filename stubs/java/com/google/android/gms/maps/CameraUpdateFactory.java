/* Stand-in for the Google Maps API of Play services (com.google.android.gms.maps): the members
 * this app and android-maps-utils 0.5 call. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((from, width, height, density) -> position);
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((from, width, height, density) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
    }

    /**
     * Before layout, the real update throws IllegalStateException because the map has no size yet.
     * Here the map falls back to the display's size, so the bounds are fitted to the whole screen.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((from, width, height, density) -> fit(from, bounds, width, height, padding, density));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate((from, w, h, density) -> fit(from, bounds, width, height, padding, density));
    }

    /** The camera that shows the bounds as large as they fit in the view less its padding. */
    private static CameraPosition fit(CameraPosition from, LatLngBounds bounds, int width, int height, int padding, float density) {
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        double spanX = Math.max(east - west, 1e-9) * Projection.worldSize(0, density);
        double spanY = Math.max(south - north, 1e-9) * Projection.worldSize(0, density);
        double scale = Math.min(Math.max(width - 2 * padding, 1) / spanX, Math.max(height - 2 * padding, 1) / spanY);
        float zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.log(scale) / Math.log(2)));
        LatLng target = Projection.latLng(((west + east) / 2) % 1, (north + south) / 2);
        return new CameraPosition(target, zoom, from.tilt, from.bearing);
    }
}
