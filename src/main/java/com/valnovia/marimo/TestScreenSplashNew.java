/*
 * A demo screen that draws a stretched background, four copies of one texture region with
 * differing extra arguments, and a line of rasterized text. The first draw call runs resume, which
 * sets GL state, builds two batchers, loads two textures and rasterizes the text; later calls do
 * the drawing. simulate queues a TestScreenAnimation once, about a second after this object was
 * created, because delayTime is set at field initialization. It never removes this screen.
 */
package com.valnovia.marimo;

import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

public class TestScreenSplashNew extends GameEngineObject {

	SpriteBatcher batcher;
	SpriteBatcher b2;
	Texture mTex;
	Texture mTex2;
	TextureRegion boxR;
	TextureRegion popR;
	TextureText mRT = new TextureText("Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. ", 200);
	long delayTime = System.currentTimeMillis();

	/**
	 * Keeps simulate from queueing more than one next screen across frames.
	 */
	boolean passedOff = false;
	
	@Override
	public void simulate() {
		// Queue the next screen once, after a one second delay
		if(((System.currentTimeMillis() - delayTime) > 1000)  && ! passedOff){
			GameEngine.GEOQueueADD(new TestScreenAnimation());
			passedOff = true;
		}
	}

	@Override
	public void resume(GL10 gl) {
		// Enable Blending
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Enable Textures
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
        // Setup Sprite Batcher
        batcher = new SpriteBatcher(gl, 5, true);
        b2 = new SpriteBatcher(gl, 5, false);
        
        // Load Textures 
        mTex = new Texture(gl, "test2.png", GL10.GL_LINEAR);
        mTex2 = new Texture(gl, "test-texture.png");
        
        // Create Region Mapping
        boxR = new TextureRegion(mTex2, 0, 0, 32, 32);
        popR = new TextureRegion(mTex, 32, 0, 64, 32);
        
        // Size and colour must be set before rasterize, since the texture that draw reads comes
        // from that call.
        mRT.textPaint.setTextSize(80);
        mRT.textPaint.setColor(Color.WHITE);
        mRT.rasterize(gl);
        // Setup GESO Complete
		isConstructed = true;
	}

	@Override
	public void draw(GL10 gl) {
		if (isConstructed) {
			// Draw Background
        	batcher.beginBatch(mTex2);
        	batcher.drawSpriteA(240, 400, 480, 800, boxR, 1);
        	batcher.endBatch();
 
        	// Draw Some Pictures
        	batcher.beginBatch(mTex);
        	
        	batcher.drawSpriteA(240, 200, 200, 100, popR, 1);
        	batcher.drawSpriteA(240, 400, 200, 100, popR, .5f, 0, 1, 0);
        	batcher.drawSpriteA(240, 600, 200, 100, popR, 1, 0, 1, 0);
        	batcher.drawSpriteA(50, 400, 200, 100, 90, popR, 1, 0, 0, 1);        	
        	
        	batcher.endBatch();
        	
        	// Draw Some Text
        	b2.beginBatch(mRT.getTexture());
        	// The region spans the whole rasterized text, width() by height(), and is rebuilt
        	// every frame; it is drawn 200 high whatever that height is.
        	b2.drawSprite(240, 400, mRT.width(), 200, new TextureRegion(mRT.getTexture(), 0, 0, mRT.width(), mRT.height()));
        	b2.endBatch();
		} else {
			resume(gl);
		}
		
	}

	@Override
	public void inputProc() {
		// Stub
	}

}
