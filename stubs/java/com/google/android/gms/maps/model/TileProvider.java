/* Stand-in for the Google Maps API of Play services (com.google.android.gms.maps.model): the
 * members this app and android-maps-utils 0.5 call. */
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    /** The tile at x, y of a zoom level, NO_TILE where there is none, or null to ask again later. */
    Tile getTile(int x, int y, int zoom);
}
