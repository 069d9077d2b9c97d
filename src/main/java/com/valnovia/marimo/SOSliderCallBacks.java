package com.valnovia.marimo;

/**
 * A Callbacks class that can be associated with SOsliders that 
 * allows the parent to catch tile selection changes.
 *
 */
public interface SOSliderCallBacks {
	/**
	 * Gets the selected tile index; a tap hitting no tile also sends 0.
	 */
	public abstract void flagNewMainItemIdx(int thisTileNum);
}
