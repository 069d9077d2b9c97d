package com.valnovia.marimo;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class SimpleQuad {

	static boolean DebugMode = GameEngine.DebugMode;

	// build euclidian quad
	public BindableVertices SimpleQuad2xy(GL10 gl, float x, float y, float x2, float y2) {

		BindableVertices quadVert = new BindableVertices(gl, 4, 6, false, true);

		float[] mFloat = { x, y, 0, 1, // xy
				x2, y, 1, 1, // xy
				x2, y2, 1, 0, // xy
				x, y2, 0, 0 }; // xy

		quadVert.setVertices(mFloat, 0, mFloat.length);

		// indices
		short[] ss = new short[6];
		// Two triangles, 0-1-2 and 2-3-0, share the diagonal 0 to 2.
		ss[0] = 0;
		ss[1] = 1;
		ss[2] = 2;
		ss[3] = 2;
		ss[4] = 3;
		ss[5] = 0;

		quadVert.setIndices(ss, 0, 6);

		return quadVert;
	}

	// build a quad with x, y, width, height
	public BindableVertices SimpleQuadxys(GL10 gl, float x, float y, float width, float height) {

		// Converts size to the opposite corner. For example, x 10 and width 20 give x2 = 30.
		float x2 = x + width;
		float y2 = y + height;
		if (DebugMode)
			Log.d(this.getClass().getName(), "SimpleQuadxys: " + width + "x" + height);
		
		BindableVertices quadVert = new BindableVertices(gl, 4, 6, false, true);

		float[] mFloat = { x, y, 0, 1, // xy
				x2, y, 1, 1, // xy
				x2, y2, 1, 0, // xy
				x, y2, 0, 0 }; // xy

		quadVert.setVertices(mFloat, 0, mFloat.length);

		// indices
		short[] ss = new short[6];
		ss[0] = 0;
		ss[1] = 1;
		ss[2] = 2;
		ss[3] = 2;
		ss[4] = 3;
		ss[5] = 0;

		quadVert.setIndices(ss, 0, 6);

		return quadVert;
	}
}
