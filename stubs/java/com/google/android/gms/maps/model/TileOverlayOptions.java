/* Stand-in for the Google Maps API of Play services (com.google.android.gms.maps.model): the
 * members this app and android-maps-utils 0.5 call. */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    private TileProvider tileProvider;
    private float zIndex;
    private boolean visible = true;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }
}
