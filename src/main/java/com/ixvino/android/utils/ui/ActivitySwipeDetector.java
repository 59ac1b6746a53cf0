/*
 * A touch listener that records where the finger went down and, when it lifts, reports a long
 * enough horizontal move to one of two hooks by direction. Subclasses override the hooks; the
 * defaults only log.
 */
package com.ixvino.android.utils.ui;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Recognises a horizontal swipe of at least MIN_DISTANCE pixels, longer than it is high, between
 * the touch going down and up.
 */
public class ActivitySwipeDetector implements View.OnTouchListener {

	/**
	 * Raw pixels, not scaled by screen density.
	 */
	static final int MIN_DISTANCE = 100;

	protected Activity activity;
	private float downX, downY;

	public ActivitySwipeDetector(Activity activity) {
		this.activity = activity;
	}

	public void onRightToLeftSwipe() {
		Log.i(getClass().getName(), "Right to left swipe");
	}

	public void onLeftToRightSwipe() {
		Log.i(getClass().getName(), "Left to right swipe");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// The down event must be consumed, or the view stops sending the rest of the gesture,
			// ACTION_UP included.
			return true;
		case MotionEvent.ACTION_UP:
			// deltaX is positive when the finger moved left: down at 250 and up at 50 gives 200, a
			// right-to-left swipe.
			float deltaX = downX - event.getX();
			float deltaY = downY - event.getY();
			if (Math.abs(deltaX) >= MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY)) {
				if (deltaX > 0) {
					onRightToLeftSwipe();
				} else {
					onLeftToRightSwipe();
				}
				return true;
			}
			// A short or mostly vertical move returns false and leaves the event to the view.
			return false;
		}
		return false;
	}
}
