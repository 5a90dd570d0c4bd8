/* Stand-in for the Google Maps API of Play services (com.google.android.gms.maps): the members
 * this app and android-maps-utils 0.5 call. */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;
    private boolean rotateGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }
}
