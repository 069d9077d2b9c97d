/*
 * Lets a fading cross ask its owner to remove it when its fade-out ends.
 */
package com.valnovia.marimo;

public interface ROCureCrossesCallback {
	void killCross(ROCureCrosses caller);
}
