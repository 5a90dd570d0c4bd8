/*
 * Draws mTickCount evenly spaced ticks with two Thumb objects on them and maps touches to tick
 * indexes. The indexes are the state: layoutThumbs rebuilds the thumbs and connecting line from
 * them once the view has a width, after every change and on each size change. While dragging, only
 * the pressed thumb's x moves; on release the finger's x snaps to the nearest tick, becomes that
 * thumb's index, and the thumbs are laid out again before the listener is told.
 */
package com.lantarel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of evenly spaced ticks with two thumbs that select a range of tick indexes. A thumb is
 * dragged, or the one nearest to a touch jumps to the tick touched; the listener hears the indexes
 * when it is let go.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, float leftThumbIndex, float rightThumbIndex);
	}

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mTickCount = 6;
	private int mLeftIndex = 0;
	private int mRightIndex = 5;
	private Thumb mLeftThumb;
	private Thumb mRightThumb;
	private ConnectingLine mConnectingLine;
	private OnRangeBarChangeListener mListener;

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBarPaint.setColor(0xffbdbdbd);
		mBarPaint.setStrokeWidth(dp(2));
		mThumbPaint.setColor(0xff2e7d32);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setTickCount(int tickCount) {
		mTickCount = tickCount;
		// The right index is pulled inside the new count and the left kept at or below it; for
		// example 1..5 with the count cut to 4 becomes 1..3.
		mRightIndex = Math.min(mRightIndex, tickCount - 1);
		mLeftIndex = Math.min(mLeftIndex, mRightIndex);
		layoutThumbs();
	}

	public void setLeftIndex(int index) {
		mLeftIndex = Math.max(0, Math.min(index, mTickCount - 1));
		layoutThumbs();
	}

	public void setRightIndex(int index) {
		mRightIndex = Math.max(0, Math.min(index, mTickCount - 1));
		layoutThumbs();
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		mListener = listener;
	}

	private float left() {
		return getPaddingLeft() + dp(16);
	}

	private float tickSpacing() {
		// The width inside the padding, less 16 dp at each end, is split into mTickCount - 1 gaps;
		// 400 px wide, no padding, density 1 gives (400 - 16 - 16) / 5 = 73.6 px.
		return (getWidth() - getPaddingRight() - dp(16) - left()) / (mTickCount - 1);
	}

	private int nearestIndex(float x) {
		// With that spacing, x = 200 gives (200 - 16) / 73.6 = 2.5, which rounds to index 3,
		// clamped to the ticks there are.
		return Math.max(0, Math.min(mTickCount - 1, Math.round((x - left()) / tickSpacing())));
	}

	private void layoutThumbs() {
		// Before the first layout there is no width to place ticks on; onSizeChanged lays the
		// thumbs out once it is known, and until then onDraw and onTouchEvent do nothing.
		if (getWidth() == 0) {
			return;
		}
		float y = getHeight() / 2f;
		// New thumbs start unpressed, whatever the old ones held.
		mLeftThumb = new Thumb(left() + mLeftIndex * tickSpacing(), y, dp(8));
		mRightThumb = new Thumb(left() + mRightIndex * tickSpacing(), y, dp(8));
		mConnectingLine = new ConnectingLine(getContext(), y, 4, 0xff2e7d32);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutThumbs();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mLeftThumb == null) {
			return;
		}
		float y = getHeight() / 2f;
		canvas.drawLine(left(), y, left() + (mTickCount - 1) * tickSpacing(), y, mBarPaint);
		for (int i = 0; i < mTickCount; i++) {
			float x = left() + i * tickSpacing();
			canvas.drawLine(x, y - dp(4), x, y + dp(4), mBarPaint);
		}
		mConnectingLine.draw(canvas, mLeftThumb, mRightThumb);
		mLeftThumb.draw(canvas, mThumbPaint);
		mRightThumb.draw(canvas, mThumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mLeftThumb == null) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The nearer thumb is taken; on a tie, the one that can move that way.
				boolean leftNearer = Math.abs(x - mLeftThumb.getX()) < Math.abs(x - mRightThumb.getX())
						|| mLeftThumb.getX() == mRightThumb.getX() && x < mLeftThumb.getX();
				(leftNearer ? mLeftThumb : mRightThumb).press();
				// Keeps a scrolling parent from taking over the gesture while a thumb is held.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mLeftThumb.isPressed()) {
					// The thumbs can meet but not pass each other, and stay between the first and
					// last tick.
					mLeftThumb.setX(Math.max(left(), Math.min(x, mRightThumb.getX())));
				} else if (mRightThumb.isPressed()) {
					mRightThumb.setX(Math.min(left() + (mTickCount - 1) * tickSpacing(), Math.max(x, mLeftThumb.getX())));
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The index comes from where the finger lifted, clamped against the other index,
				// so a left thumb lifted beyond the right one settles on the right one's tick.
				int index = nearestIndex(x);
				if (mLeftThumb.isPressed()) {
					mLeftIndex = Math.min(index, mRightIndex);
				} else if (mRightThumb.isPressed()) {
					mRightIndex = Math.max(index, mLeftIndex);
				}
				mLeftThumb.release();
				mRightThumb.release();
				layoutThumbs();
				if (mListener != null) {
					// The listener receives the int indexes widened to float.
					mListener.onIndexChangeListener(this, mLeftIndex, mRightIndex);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
