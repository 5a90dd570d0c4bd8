/*
 * Draws a horizontal line at a fixed y between the x positions of two thumbs, with an anti-aliased
 * paint whose stroke width is set once when the line is built.
 */
package com.lantarel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

class ConnectingLine {

	private final Paint mPaint;
	private final float mConnectingLineWeight;
	private final float mY;

	ConnectingLine(Context c, float y, float connectingLineWeight,
			int connectingLineColor) {
		// The weight arrives in dp and applyDimension scales it by screen density, so 2 dp becomes
		// 6 px at density 3.
		mConnectingLineWeight = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, connectingLineWeight, c
						.getResources().getDisplayMetrics());
		mPaint = new Paint();
		mPaint.setColor(connectingLineColor);
		mPaint.setStrokeWidth(mConnectingLineWeight);
		mPaint.setAntiAlias(true);
		mY = y;
	}

	void draw(Canvas canvas, Thumb thumbMin, Thumb thumbMax) {
		canvas.drawLine(thumbMin.getX(), mY, thumbMax.getX(), mY, mPaint);
	}

}
