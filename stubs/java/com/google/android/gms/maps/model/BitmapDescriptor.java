/* Stand-in for the Google Maps API of Play services (com.google.android.gms.maps.model): the
 * members this app and android-maps-utils 0.5 call. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The picture, or null for the default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
