/* Stand-in for the Google Maps API of Play services (com.google.android.gms.maps.model): the
 * members this app and android-maps-utils 0.5 call. */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class TileOverlay {

    private final Collection<TileOverlay> owner;
    private final TileProvider tileProvider;

    public TileOverlay(TileOverlayOptions options, Collection<TileOverlay> owner) {
        this.owner = owner;
        tileProvider = options.getTileProvider();
    }

    public void remove() {
        owner.remove(this);
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
