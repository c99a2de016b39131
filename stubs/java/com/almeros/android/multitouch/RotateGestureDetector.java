// Stands in for com.almeros.android.multitouch.RotateGestureDetector of the android-gesture-detectors library (not served by any registry): the twist of two fingers.
package com.almeros.android.multitouch;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {
	public static class SimpleOnRotateGestureListener {
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}
	}

	private final SimpleOnRotateGestureListener mListener;
	private boolean mInProgress;
	private double mPrevAngle;
	private double mCurrAngle;

	public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
		mListener = listener;
	}

	/** Angle of the line from the first finger to the second, in radians. */
	private static double angle(MotionEvent event) {
		return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					mPrevAngle = angle(event);
					mInProgress = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mInProgress && event.getPointerCount() >= 2) {
					mCurrAngle = angle(event);
					mListener.onRotate(this);
					mPrevAngle = mCurrAngle;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mInProgress = false;
				break;
		}
		return true;
	}

	/** Degrees the fingers turned since the last event, counter-clockwise on screen positive. */
	public float getRotationDegreesDelta() {
		double delta = Math.toDegrees(mPrevAngle - mCurrAngle);
		if (delta > 180) delta -= 360;
		if (delta < -180) delta += 360;
		return (float) delta;
	}
}
