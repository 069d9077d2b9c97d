package com.valnovia.marimo;

import javax.microedition.khronos.opengles.GL10;

/**
 * The name the test screens and SimpleQuad use for Vertices.
 */
public class BindableVertices extends Vertices {
	private static final long serialVersionUID = 1L;

	public BindableVertices(GL10 gl, int maxVertices, int maxIndices, boolean hasColor, boolean hasTexCoords) {
		super(gl, maxVertices, maxIndices, hasColor, hasTexCoords);
	}
}
