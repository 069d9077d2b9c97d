package com.valnovia.marimo;

/**
 * Contains the callback routines for the star object to talk back
 * to parents.
 *
 */
public interface ROWaterStarsCallback {
	/**
	 * Called by the star once its alpha has faded to zero.
	 */
	public void killStar(ROWaterStars dyingStar);
}
