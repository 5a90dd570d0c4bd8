/*
 * Tiles the first four drawables of a list inside this drawable's bounds. Each draw call resets
 * every child's bounds before drawing it, so the layout follows any change of bounds. Alpha and
 * colour filter calls are ignored, and the drawable always reports itself as translucent.
 */
package com.lantarel.model;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Up to four pictures in one: one fills the bounds, two stand side by side, three or four share
 * the quarters.
 */
public class MultiDrawable extends Drawable {

	private final List<Drawable> drawables;

	public MultiDrawable(List<Drawable> drawables) {
		this.drawables = drawables;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Items past the fourth are never drawn, and an empty list draws nothing.
		int count = Math.min(4, drawables.size());
		// Integer halves: a width of 101 gives halfWidth 50, so the tiles end at left + 100 and
		// the last pixel column stays empty.
		int halfWidth = bounds.width() / 2, halfHeight = bounds.height() / 2;
		for (int i = 0; i < count; i++) {
			Drawable drawable = drawables.get(i);
			if (count == 1) {
				drawable.setBounds(bounds);
			} else if (count == 2) {
				drawable.setBounds(bounds.left + i * halfWidth, bounds.top, bounds.left + (i + 1) * halfWidth, bounds.bottom);
			} else {
				// For example, i = 2 gives column 0, row 1, the bottom-left quarter. With three
				// drawables the bottom-right quarter stays empty.
				int column = i % 2, row = i / 2;
				drawable.setBounds(bounds.left + column * halfWidth, bounds.top + row * halfHeight,
						bounds.left + (column + 1) * halfWidth, bounds.top + (row + 1) * halfHeight);
			}
			drawable.draw(canvas);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
