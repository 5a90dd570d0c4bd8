/* Stand-in for MapScaleView (com.github.pengrad.mapscaleview), which no registry here serves: it
 * shows how far a 100 dp bar reaches on the map at the given zoom and latitude. */
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MapScaleView extends TextView {

    public MapScaleView(Context context) {
        super(context);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(float zoom, double latitude) {
        double metersPerDp = 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom);
        double meters = 100 * metersPerDp;
        setText(meters >= 1000 ? String.format("%.1f km", meters / 1000) : String.format("%d m", Math.round(meters)));
    }
}
