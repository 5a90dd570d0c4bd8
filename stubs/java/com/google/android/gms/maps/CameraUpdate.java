/* Stand-in for the Google Maps API of Play services (com.google.android.gms.maps): the members
 * this app and android-maps-utils 0.5 call. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition from, int width, int height, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
