/* Stand-in for the Google Maps API of Play services (com.google.android.gms.maps.model): the
 * members this app and android-maps-utils 0.5 call. */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Polygon {

    private final Collection<Polygon> owner;
    private boolean clickable;
    private boolean visible;
    private float zIndex;

    /**
     * Only visibility and z-index are kept here, and remove() just drops it from the given
     * collection rather than from a map.
     */
    public Polygon(PolygonOptions options, Collection<Polygon> owner) {
        this.owner = owner;
        visible = options.isVisible();
        zIndex = options.getZIndex();
    }

    public void remove() {
        owner.remove(this);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }
}
