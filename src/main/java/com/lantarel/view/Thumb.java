package com.lantarel.view;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A thumb of the RangeBar: a dot at its x on the bar, larger while pressed.
 */
class Thumb {

	private final float mY;
	private final float mRadius;
	private float mX;
	private boolean mPressed;

	Thumb(float x, float y, float radius) {
		mX = x;
		mY = y;
		mRadius = radius;
	}

	float getX() {
		return mX;
	}

	void setX(float x) {
		mX = x;
	}

	void press() {
		mPressed = true;
	}

	void release() {
		mPressed = false;
	}

	boolean isPressed() {
		return mPressed;
	}

	void draw(Canvas canvas, Paint paint) {
		canvas.drawCircle(mX, mY, mPressed ? mRadius * 1.3f : mRadius, paint);
	}
}
