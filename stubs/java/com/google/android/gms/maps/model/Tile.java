/* Stand-in for the Google Maps API of Play services (com.google.android.gms.maps.model): the
 * members this app and android-maps-utils 0.5 call. */
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
