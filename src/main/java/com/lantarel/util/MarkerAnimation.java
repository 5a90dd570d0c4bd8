/*
 * Moves a map marker smoothly to a new position by repositioning it from a Handler on the calling
 * thread's looper. Each frame takes the elapsed fraction of duration, blends the start and target
 * coordinates linearly, and reposts itself about every 16 ms until the fraction reaches 1.
 */
package com.lantarel.util;

import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerAnimation {

    public static void animateMarker( final GoogleMap mMap, final Marker marker, final LatLng finalPosition,
                                      final int duration ) {

        if ( mMap == null || marker == null ) return;

        final Handler markerSmoothAnimationHandler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // The start is the marker position converted to screen pixels and back through the current
        // projection.
        Point startPoint = proj.toScreenLocation( marker.getPosition() );
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);

        if ( finalPosition == null || startLatLng == null )
            return;

        final Interpolator interpolator = new LinearInterpolator();

        markerSmoothAnimationHandler.post(new Runnable() {

            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // The last frame runs at or after the duration, and stops at the target.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));
                // With duration 1000 and 250 ms elapsed, t is 0.25, so the marker sits a quarter
                // of the way from start to target in both latitude and longitude.
                double lng = t * finalPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * finalPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                if (t < 1.0)
                    markerSmoothAnimationHandler.postDelayed(this, 16);
            }
        });

    }

}
