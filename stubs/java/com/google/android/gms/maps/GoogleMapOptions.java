/* Stand-in for the Google Maps API of Play services (com.google.android.gms.maps): the members
 * this app and android-maps-utils 0.5 call. */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
