/*
 * A map view that stops its ancestors from taking touch events for the length of a gesture, so a
 * drag inside a scrolling container pans the map instead of scrolling the container. If a parent
 * is given through setViewParent, that parent is told instead of the direct parent.
 */
package com.lantarel.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class ScrollMapView extends MapView {

	/**
	 * When null, the direct parent from getParent() is used.
	 */
	private ViewParent mViewParent;

	public ScrollMapView(Context context) {
		super(context);
	}

	public ScrollMapView(Context context, GoogleMapOptions googleMapOptions) {
		super(context, googleMapOptions);
	}

	public ScrollMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewParent(@Nullable ViewParent viewParent) {
		this.mViewParent = viewParent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Interception is blocked on the first touch and released on ACTION_UP; other actions,
		// ACTION_CANCEL among them, leave the flag as it is.
		case MotionEvent.ACTION_DOWN:
			if (mViewParent == null) {
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			} else {
				mViewParent.requestDisallowInterceptTouchEvent(true);
				break;
			}

		case MotionEvent.ACTION_UP:
			if (mViewParent == null) {
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			} else {
				mViewParent.requestDisallowInterceptTouchEvent(false);
				break;
			}

		default:
			break;
		}

		// The map's own logic still decides the result; this method only changes the parent's
		// flag.
		return super.onInterceptTouchEvent(event);
	}

}
