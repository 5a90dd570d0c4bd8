/*
 * Turns pages on a timer: a Runnable on a main-thread Handler calls scrollOnce, which moves one
 * page and posts itself again, so the interval separates turns. startAutoScroll and stopAutoScroll
 * set the autoScrolling flag and own the pending post; touch handling pauses and resumes through
 * them. A scroller put into ViewPager by reflection lets turns and swipes run with their own
 * duration factors.
 */
package com.lantarel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A pager that turns to the next page every interval: back to the first after the last when it
 * cycles, else it stops at the last. Touching it stops the turning when asked to, and letting go
 * starts it again. The duration factors stretch the page scroll of swipes and of turns.
 */
public class AutoScrollViewPager extends ViewPager {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
		}
	};
	private long interval = 1500;
	private boolean cycle = true;
	private boolean stopScrollWhenTouch = true;
	private boolean borderAnimation = true;
	private double swipeScrollFactor = 1.0;
	private double autoScrollFactor = 1.0;
	private boolean autoScrolling;
	private boolean stoppedByTouch;
	private FactorScroller scroller;

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Swaps ViewPager's private scroller for a FactorScroller with the same interpolator; if
		// the fields can't be reached, scroller stays null and both factors leave durations
		// unchanged.
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			scroller = new FactorScroller(context, (Interpolator) interpolator.get(null));
			field.set(this, scroller);
		} catch (ReflectiveOperationException e) {
			scroller = null;
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	public void setSwipeScrollDurationFactor(double factor) {
		swipeScrollFactor = factor;
		if (scroller != null) {
			scroller.factor = factor;
		}
	}

	public void setAutoScrollDurationFactor(double factor) {
		autoScrollFactor = factor;
	}

	public void startAutoScroll(int delay) {
		autoScrolling = true;
		// Removing first keeps at most one turn pending, so calling this twice doesn't double the
		// pace.
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, delay);
	}

	public void stopAutoScroll() {
		autoScrolling = false;
		handler.removeCallbacks(turn);
	}

	private void scrollOnce() {
		// With no page or a single page there is nothing to turn to, and returning without posting
		// again ends the turning until startAutoScroll is called.
		if (getAdapter() == null || getAdapter().getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= getAdapter().getCount()) {
			if (!cycle) {
				stopAutoScroll();
				return;
			}
			next = 0;
		}
		// The auto factor holds only while this turn starts its scroll; the swipe factor is put
		// back after it. With factor 2, a 600 ms scroll takes 1200 ms.
		if (scroller != null) {
			scroller.factor = autoScrollFactor;
		}
		// The wrap back to the first page jumps without animation unless borderAnimation is set.
		setCurrentItem(next, next != 0 || borderAnimation);
		if (scroller != null) {
			scroller.factor = swipeScrollFactor;
		}
		handler.postDelayed(turn, interval);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (stopScrollWhenTouch) {
			// A press while turning pauses it and remembers that the touch did so; only then does
			// the release start it again, one interval later.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN && autoScrolling) {
				stoppedByTouch = true;
				stopAutoScroll();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP && stoppedByTouch) {
				stoppedByTouch = false;
				startAutoScroll((int) interval);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending turn, so the handler no longer runs it for a detached pager.
		handler.removeCallbacks(turn);
		super.onDetachedFromWindow();
	}

	/** The pager's scroller, its durations stretched by a factor. */
	private static final class FactorScroller extends Scroller {

		double factor = 1.0;

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
