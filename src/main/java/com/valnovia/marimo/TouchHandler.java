/*
 * Touch input contract offering state queries for each pointer, plus a buffered TouchEvent list
 * that callers fetch and clear.
 */
package com.valnovia.marimo;

import android.view.View;

import java.util.List;

public interface TouchHandler extends View.OnTouchListener {
	boolean isTouchDown(int pointer);

    float getTouchX(int pointer);

    float getTouchY(int pointer);

    List<TouchEvent> getTouchEvents(boolean isgame);

    void clearTouchEvents();

}
