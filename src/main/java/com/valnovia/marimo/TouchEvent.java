/*
 * Plain data record for one touch: its kind from the constants, its position and its pointer id.
 */
package com.valnovia.marimo;

public class TouchEvent {
	public static final int TOUCH_DOWN = 0;
	public static final int TOUCH_UP = 1;
	public static final int TOUCH_DRAGGED = 2;
	public static final int TOUCH_CANCELED = 3;
	
	public int type;
	public float x, y;
	public int pointer;
}
