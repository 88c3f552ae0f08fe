package com.galbevel.tracemusic.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that also flips on a horizontal fling: to the left shows the next view, to the
 * right the previous one.
 */
public class SwipeViewFlipper extends ViewFlipper {

	private final GestureDetector detector;

	public SwipeViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				if (velocityX < 0) {
					SwipeViewFlipper.this.showNext();
				} else {
					SwipeViewFlipper.this.showPrevious();
				}
				return true;
			}
		});
	}

	/**
	 * The detector sees every event of the gesture, also those a child takes. The release that
	 * ends a fling reaches the children as a cancel, so a swipe does not tap the cell under it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (this.detector.onTouchEvent(event)) {
			int action = event.getAction();
			event.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(event);
			event.setAction(action);
		} else {
			super.dispatchTouchEvent(event);
		}
		return true;
	}
}
