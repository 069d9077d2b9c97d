/*
 * Test screen that draws one textured quad from a vertex array and grows it every tick. resume
 * creates the texture and a 4-vertex, 6-index BindableVertices from mFloat, binds the texture and
 * sets isConstructed. simulate moves the three non-sw corners by one unit per tick and re-uploads
 * mFloat once testModel exists. draw clears the screen and draws the two triangles.
 */
package com.valnovia.marimo;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TestScreenGEO extends GameEngineObject {

	Texture GEOTestTex;
	Texture testTexture;
	BindableVertices testModel;
	FloatBuffer vertices;

	int textureId;
	
	float posX = 100, posY = 100;
	float posA = 132, posB = 132;

	public TestScreenGEO() {
		super();

	}

	@Override
	public void simulate() {

		// posA and posB grow by 1 per tick without limit; after 10 ticks the quad spans 100 to 142
		// on both axes.
		posA += 1;
		posB += 1;

		mFloat[0] = posX;
		mFloat[1] = posY; // sw

		mFloat[4] = posA;
		mFloat[5] = posY; // se

		mFloat[8] = posA;
		mFloat[9] = posB; // ne

		mFloat[12] = posX;
		mFloat[13] = posB; // nw
		
		// The null check lets simulate run before resume has created the model.
		if (testModel != null) 
			testModel.setVertices(mFloat, 0, mFloat.length);
		

	}
	
	// indices
	short[] mIndices = new short[6];
	/**
	 * Each vertex is x, y, u, v. Field initializers run in declaration order, so posX to posB
	 * already hold 100 and 132 here.
	 */
	float[] mFloat = { posX, posY, 0, 1, // sw
			posA, posY, 1, 1, // se
			posA, posB, 1, 0, // ne
			posX, posB, 0, 0 }; // nw

	@Override
	public void resume(GL10 gl) {

		testTexture = new Texture(gl, "test-texture.png");

		testModel = new BindableVertices(gl, 4, 6, false, true);

		testModel.setVertices(mFloat, 0, mFloat.length);

		// indices
		mIndices = new short[6];
		// The two triangles 0-1-2 and 2-3-0 share the sw-ne diagonal to form the quad.
		mIndices[0] = 0;
		mIndices[1] = 1;
		mIndices[2] = 2;
		mIndices[3] = 2;
		mIndices[4] = 3;
		mIndices[5] = 0;

		testModel.setIndices(mIndices, 0, 6);

		testTexture.reload();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// bind the texture after setup
		testTexture.bind();

		isConstructed = true;

	}

	@Override
	public void draw(GL10 gl) {
		if (isConstructed) {

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT); // clear the background

			testModel.bind();
			testModel.draw(GL10.GL_TRIANGLES, 0, 6);
			testModel.unbind();

		} else
			resume(gl);
	}

	@Override
	public void inputProc() {

	}	
}
