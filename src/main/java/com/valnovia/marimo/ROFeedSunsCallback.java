/*
 * Lets a fading sun ask its owner to remove it when its fade-out ends.
 */
package com.valnovia.marimo;

public interface ROFeedSunsCallback {
	void killSun(ROFeedSuns caller);
}
