/*
 * Base type for drawables: resume prepares GL state, draw renders frames.
 */
package com.valnovia.marimo;

import javax.microedition.khronos.opengles.GL10;

public abstract class Renderable {

	boolean newGLContext = true;
	
	public abstract
	void resume(GL10 gl);
	
	public abstract
	void draw(GL10 gl);
	
}
