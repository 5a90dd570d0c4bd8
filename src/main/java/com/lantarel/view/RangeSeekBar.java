/*
 * Keeps the selection as fractions of the range, normalizedMin at or below normalizedMax, both in
 * 0..1, and converts at the edges: setters map values in, getters map them back to the boxed type
 * of absoluteMin, touches map screen x in. A press picks a thumb and moves it at once, moves drag
 * it, and the lift moves it a last time before the listener gets the values.
 */
package com.lantarel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A slider with two thumbs over a range of numbers, from absoluteMin to absoluteMax. The thumb
 * nearest to a touch follows it; the listener hears the values when it is let go.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMin;
	private final T absoluteMax;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double normalizedMin;
	private double normalizedMax = 1;
	private boolean movingMin;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context, T selectedMin, T selectedMax) {
		super(context);
		this.absoluteMin = absoluteMin;
		this.absoluteMax = absoluteMax;
		// Min is set first while normalizedMax is still 1, then max is clamped to at least the new
		// min, so a pair given in reverse order ends with both at the min value.
		setSelectedMinValue(selectedMin);
		setSelectedMaxValue(selectedMax);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public T getSelectedMinValue() {
		return toValue(normalizedMin);
	}

	public T getSelectedMaxValue() {
		return toValue(normalizedMax);
	}

	public void setSelectedMinValue(T value) {
		normalizedMin = Math.min(toNormalized(value), normalizedMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMax = Math.max(toNormalized(value), normalizedMin);
		invalidate();
	}

	private double toNormalized(T value) {
		double range = absoluteMax.doubleValue() - absoluteMin.doubleValue();
		// A range of zero maps every value to 0; values outside the range are clamped to its ends.
		return range == 0 ? 0 : Math.max(0, Math.min(1, (value.doubleValue() - absoluteMin.doubleValue()) / range));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		double value = absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
		Number number;
		// The result takes the boxed type of absoluteMin, with Integer and Long rounded: 0..10 at
		// 0.25 gives 2.5, returned as 3.
		if (absoluteMin instanceof Integer) {
			number = (int) Math.round(value);
		} else if (absoluteMin instanceof Long) {
			number = Math.round(value);
		} else if (absoluteMin instanceof Float) {
			number = (float) value;
		} else {
			number = value;
		}
		return (T) number;
	}

	private float padding() {
		return dp(16);
	}

	private float toScreen(double normalized) {
		return (float) (padding() + normalized * (getWidth() - 2 * padding()));
	}

	private double toNormalized(float x) {
		// Until the view is wider than its two 16 dp margins, every touch maps to 0.
		return getWidth() <= 2 * padding() ? 0 : Math.max(0, Math.min(1, (x - padding()) / (getWidth() - 2 * padding())));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever width it is offered and a fixed height of 40 dp.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) dp(40));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setStrokeWidth(dp(2));
		paint.setColor(0xffbdbdbd);
		canvas.drawLine(padding(), y, getWidth() - padding(), y, paint);
		paint.setColor(0xff2e7d32);
		paint.setStrokeWidth(dp(4));
		// The thicker green line and the two 8 dp dots mark the selection over the grey track.
		canvas.drawLine(toScreen(normalizedMin), y, toScreen(normalizedMax), y, paint);
		canvas.drawCircle(toScreen(normalizedMin), y, dp(8), paint);
		canvas.drawCircle(toScreen(normalizedMax), y, dp(8), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		double at = toNormalized(event.getX());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The nearer value is taken; when both sit on one point, a touch to its left takes
				// min, so the pair can spread either way.
				movingMin = Math.abs(at - normalizedMin) < Math.abs(at - normalizedMax)
						|| normalizedMin == normalizedMax && at < normalizedMin;
				getParent().requestDisallowInterceptTouchEvent(true);
				move(at);
				return true;
			case MotionEvent.ACTION_MOVE:
				move(at);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				move(at);
				if (listener != null) {
					listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void move(double at) {
		// Each thumb stops at the other, so they can meet but never cross.
		if (movingMin) {
			normalizedMin = Math.min(at, normalizedMax);
		} else {
			normalizedMax = Math.max(at, normalizedMin);
		}
		invalidate();
	}
}
