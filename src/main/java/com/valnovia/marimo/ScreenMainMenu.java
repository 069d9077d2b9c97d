/*
 * Shows a menu screen of a background, a logo and two button images, all drawn with one shared
 * alpha value. The screen has no simulation; resources load on the first draw. The first touch-up
 * in a batch replaces the screen with TestScreenAnimation.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenMainMenu extends GameEngineObject {

	private static final long serialVersionUID = 1L;
	float splashAlpha = 1.0f;
	Texture logoTex;
	TextureRegion logoTexR;
	SpriteBatcher logoBatcher;
	Texture bgTex;
	TextureRegion bgTexR;
	SpriteBatcher bgBatcher; 

	Texture btnTex1;
	TextureRegion btnTexR1;
	TextureRegion btnTexR2;
	SpriteBatcher btnBatcher; 
	long delayTime;


	public ScreenMainMenu() { 
		this.delayTime = System.currentTimeMillis();
	}

	@Override
	public void simulate() { 
	}

	/**
	 * Each texture is stored with a 32x32 region, which draw stretches to each sprite's on-screen
	 * size. Setting isConstructed at the end stops draw from calling this again.
	 */
	@Override
	public void resume(GL10 gl) { 
		gl.glEnable(GL10.GL_BLEND); 
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		bgBatcher = new SpriteBatcher(gl, 1, true);
		logoTex = new Texture(gl, "test-texture.png");
		logoTexR = new TextureRegion(logoTex, 0, 0, 32, 32);

		logoBatcher = new SpriteBatcher(gl, 1, true);
		bgTex = new Texture(gl, "test-texture.png");
		bgTexR = new TextureRegion(bgTex, 0, 0, 32, 32);

		btnBatcher = new SpriteBatcher(gl, 10, true);
		btnTex1 = new Texture(gl, "test-texture.png");
		btnTexR1 = new TextureRegion(btnTex1, 0, 0, 32, 32);
		btnTexR2 = new TextureRegion(btnTex1, 0, 0, 32, 32);

		isConstructed = true;

	}

	@Override
	public void draw(GL10 gl) {

		if (isConstructed) {
			bgBatcher.beginBatch(bgTex);
			// Every sprite uses splashAlpha, so changing that one field fades the whole menu
			// together. The background is centred at (240, 400) at 480x800 to fill the screen.
			bgBatcher.drawSpriteA(240f, 400f, 480f, 800f, bgTexR, splashAlpha); 
			bgBatcher.endBatch();

			bgBatcher.beginBatch(logoTex);
			bgBatcher.drawSpriteA(240f, 600f, 350f, 200f, logoTexR, splashAlpha);
			bgBatcher.endBatch();

			btnBatcher.beginBatch(btnTex1);
			// The two button images are stacked 100 units apart at y 300 and y 200, in a single
			// batch of btnTex1.
			btnBatcher.drawSpriteA(240f, 300f, 200f, 75f, btnTexR1, splashAlpha);
			btnBatcher.drawSpriteA(240f, 200f, 200f, 75f, btnTexR2, splashAlpha);
			btnBatcher.endBatch();
		} else {
			//Load resources to video RAM
			resume(gl);
		} 
	} 

	@Override
	public void inputProc() {
		if (GameEngine.mTouchHandler != null) {
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			for (TouchEvent touchEvent : mTE) {
				// The first touch-up in the batch calls nextScreen; the rest are dropped with this
				// screen.
				if (touchEvent.type == TouchEvent.TOUCH_UP) {
					nextScreen();
					break;
				}
			}
		}
	}

	/**
	 * The removal is queued before the add, so this screen leaves the queue as the animation
	 * screen enters it.
	 */
	private void nextScreen() {
		//Remove this GEO and insert a new one in its place
		GameEngine.GEOQueueREMOVE(this);
		GameEngine.GEOQueueADD(new TestScreenAnimation()); 
	}
	
	@SuppressWarnings("unused")
	private void serialize() {
		if (DebugMode) { Log.d(getClass().getName(), "serialize"); }
		ObjectOutputStream out;
		try {
			FileOutputStream fileOut = new FileOutputStream("/sdcard/test.ser");
			out = new ObjectOutputStream(fileOut);
			out.writeObject(GameEngine.GEOQueue);
			out.close();
			fileOut.close();
			if (DebugMode) { Log.d(getClass().getName(), "serialize complete"); }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
