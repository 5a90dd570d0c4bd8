/* Stand-in for the Google Maps API of Play services (com.google.android.gms.maps.model): the
 * members this app and android-maps-utils 0.5 call. */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay {

    private final Collection<GroundOverlay> owner;
    private boolean visible;

    public GroundOverlay(GroundOverlayOptions options, Collection<GroundOverlay> owner) {
        this.owner = owner;
        visible = options.isVisible();
    }

    public void remove() {
        owner.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
