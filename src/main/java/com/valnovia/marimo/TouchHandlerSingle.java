package com.valnovia.marimo;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-pointer touch listener of the GL view. Touches are scaled into the 480x800 game space
 * with y counted from the bottom, and buffered until the next getTouchEvents hands them over.
 */
public class TouchHandlerSingle implements TouchHandler {
	final float scaleX, scaleY;
	boolean isTouched;
	float touchX, touchY;
	final List<TouchEvent> touchEventsBuffer = new ArrayList<TouchEvent>();

	public TouchHandlerSingle(GLSurfaceView view, float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		synchronized (this) {
			TouchEvent touchEvent = new TouchEvent();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: touchEvent.type = TouchEvent.TOUCH_DOWN; isTouched = true; break;
			case MotionEvent.ACTION_MOVE: touchEvent.type = TouchEvent.TOUCH_DRAGGED; isTouched = true; break;
			case MotionEvent.ACTION_UP: touchEvent.type = TouchEvent.TOUCH_UP; isTouched = false; break;
			case MotionEvent.ACTION_CANCEL: touchEvent.type = TouchEvent.TOUCH_CANCELED; isTouched = false; break;
			default: return true;
			}
			touchX = touchEvent.x = event.getX() * scaleX;
			touchY = touchEvent.y = 800.0f - event.getY() * scaleY;
			touchEventsBuffer.add(touchEvent);
			return true;
		}
	}

	@Override
	public synchronized boolean isTouchDown(int pointer) {
		return pointer == 0 && isTouched;
	}

	@Override
	public synchronized float getTouchX(int pointer) {
		return touchX;
	}

	@Override
	public synchronized float getTouchY(int pointer) {
		return touchY;
	}

	@Override
	public synchronized List<TouchEvent> getTouchEvents(boolean isgame) {
		// A game screen that takes the events claims this tick's input, so a touch that comes
		// while it handles them waits for it instead of reaching the screens below.
		if (isgame) GameEngine.inputConsumed = true;
		List<TouchEvent> touchEvents = new ArrayList<TouchEvent>(touchEventsBuffer);
		touchEventsBuffer.clear();
		return touchEvents;
	}

	@Override
	public synchronized void clearTouchEvents() {
		touchEventsBuffer.clear();
	}
}
