package com.sap.maf.ext;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Implements the {@link View.OnTouchListener} interface for evaluating swipe events.
 */
abstract class MAFOnSwipeListener implements View.OnTouchListener {
	
	/**
	 * The tag of the logger for the instances of this class.
	 */
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFOnSwipeListener";
	
	// preferred swipe direction: horizontal swipes are preferred
    private static final boolean horizontalPreference = true;
    
	// Minimum swipe distance in inches to be considered a swipe
	private static final float DISTANCEMIN_INCHES = 0.2f;
	
	// x landmark
	private float startX;
	// y landmark
	private float startY;

	/**
	 * Is triggered on right swipe
	 */
	protected abstract boolean onRightSwipe(View v);

	
	/**
	 * Is triggered on left swipe
	 */
	protected abstract boolean onLeftSwipe(View v);

	
	/**
	 * Is triggered on bottom swipe
	 */
	protected abstract boolean onBottomSwipe(View v);

	
	/**
	 * Is triggered on top swipe
	 */
	protected abstract boolean onTopSwipe(View v);

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public boolean onTouch(View v, MotionEvent event) {
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance(); 
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFOnSwipeListener.onTouch(v, event)'");
		
		try {
			DisplayMetrics dm = v.getContext().getResources().getDisplayMetrics();
			// Threshold in pixels for the device, e.g. 0.2 inch at 320 dpi gives 64 px.
			int minDistance = (int)(DISTANCEMIN_INCHES * dm.densityDpi);

			// Only DOWN and UP are handled; MOVE and every other action fall through and return
			// false.
			switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				break;
			case MotionEvent.ACTION_UP: {
				float endx = event.getX();
				float endy = event.getY();

				// Start minus end, so positive dx means the finger moved left and positive dy
				// means it moved up.
				float dx = startX - endx;
				// The horizontal test runs first, so a diagonal swipe past the threshold on both
				// axes counts as horizontal.
				float dy = startY - endy;
				
				// horizontal swipes are preferred
				// check minimal distance for acceptance
				if (Math.abs(dx) >= minDistance)  {
					// handle horizontal swipe
					if (dx > 0) {
						// left swipe
						logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Left swipe event captured");
						return onLeftSwipe(v);
					} else {
						// right swipe
						logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Right swipe event captured");
						return onRightSwipe(v);
					}
				} else if (Math.abs(dy) >= minDistance) {
					// handle vertical swipe
					if (dy > 0) {
						// top swipe
						logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Top swipe event captured");
						return onTopSwipe(v);
					} else {
						// bottom swipe
						logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Bottom swipe event captured");
						return onBottomSwipe(v);
					}
				} else {
					// Movement below minDistance on both axes is not a swipe, and the event is not
					// consumed.
					return false;
				}
			}
			}
			return false;
		}
		finally {
			logger.logExiting(_MAF_LOGGER_TAG, lId);
		}
    }
}
