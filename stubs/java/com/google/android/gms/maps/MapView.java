/* Stand-in for the Google Maps API of Play services (com.google.android.gms.maps): a view that
 * hands its map over as soon as it is asked for, draws a plain background with the map's lines and
 * markers, and takes taps (on a marker) and drags (moving the camera) as a map does. */
package com.google.android.gms.maps;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;
    private float downX, downY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        BitmapDescriptorFactory.init((Application) context.getApplicationContext());
        setBackgroundColor(0xffe8ead8);
        setClickable(true);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map == null) {
            return;
        }
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : map.polylines) {
            Path path = new Path();
            for (LatLng point : polyline.getPoints()) {
                Point at = projection.toScreenLocation(point);
                if (path.isEmpty()) {
                    path.moveTo(at.x, at.y);
                } else {
                    path.lineTo(at.x, at.y);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            Point at = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (!marker.isVisible()) {
                continue;
            } else if (icon != null) {
                canvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight(), paint);
            } else {
                paint.setColor(0xffd32f2f);
                canvas.drawCircle(at.x, at.y - 12 * getResources().getDisplayMetrics().density, 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
    }

    /**
     * This creates the map if needed and calls back before returning, so onCreate need not come
     * first, as it must for the real view.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        onCreate(null);
        callback.onMapReady(map);
    }

    /**
     * These lifecycle calls do nothing here, while the real view must have each of them forwarded
     * to it.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            // Only one finger is followed: there is no pinch zoom or fling, and the camera moves
            // once when the finger lifts rather than while it moves.
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > 8 * getResources().getDisplayMetrics().density) {
                    dragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    map.tap(event.getX(), event.getY());
                } else {
                    Projection projection = map.getProjection();
                    Point center = projection.toScreenLocation(map.getCameraPosition().target);
                    center.offset((int) (downX - event.getX()), (int) (downY - event.getY()));
                    map.move(CameraUpdateFactory.newLatLngZoom(projection.fromScreenLocation(center),
                            map.getCameraPosition().zoom), GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
