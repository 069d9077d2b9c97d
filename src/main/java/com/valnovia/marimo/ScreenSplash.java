/*
 * Shows a full-screen splash image in the preferred language and fades it out once told to. resume
 * loads the texture and resets splashAlpha to 1, and draw calls resume until isConstructed is set.
 * After that, draw renders the image at splashAlpha. On its first rendered frame it also starts a
 * low-priority thread that queues the next screens at the head of GameEngine's queue. After
 * beginTransition, simulate lowers the alpha each tick, and once it reaches zero nextScreen
 * removes this screen from the queue.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenSplash extends GameEngineObject {

	Texture mTex;
	TextureRegion mTexR;
	SpriteBatcher batcher;
	float splashAlpha = 1;
	boolean isDrawn = false;
	boolean beginNextScreenTransition = false;
	boolean breif = false;
	boolean nextLoaded = false;
	boolean stage2 = false;
	long delayTime;

	/**
	 * Captured for the anonymous Runnables in draw, where a bare this would mean the Runnable; it
	 * lets them hand this screen to ScreenMain or remove it from the queue.
	 */
	final GameEngineObject GEOcallback = this;

	public ScreenSplash() {
		super();
	}

	public ScreenSplash(boolean brief) {
		super();
		this.breif = brief;
	}

	@Override
	public void simulate() {

		if (beginNextScreenTransition == true) {
			// Starting from 1 at 0.05 per tick, the fade takes about 20 simulation ticks.
			splashAlpha -= 0.05;
		}

		if (splashAlpha <= 0) {
			nextScreen();
		}

	}

	@Override
	public void beginTransition() {
		beginNextScreenTransition = true;
	}

	@Override
	public void resume(GL10 gl) {

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		batcher = new SpriteBatcher(gl, 1, true);

		// pick the splash image for the preferred language, english by default
		if (DebugMode)
			Log.d(this.getClass().getName(), "mpref" +GameEngine.prefLang);
		if (GameEngine.prefLang.contains("en")) {
			mTex = new Texture(gl, "splash_en.png");
		}
		else if (GameEngine.prefLang.contains("ja")) {
			mTex = new Texture(gl, "splash_ja.png");
		}
		else if (GameEngine.prefLang.contains("ko")) {
			mTex = new Texture(gl, "splash_ko.png");
		}
		else {
			mTex = new Texture(gl, "splash_en.png");
		}

		// The region spans the whole texture, so the full image is stretched over the 480x800
		// sprite drawn in draw.
		mTexR = new TextureRegion(mTex, 0, 0, mTex.width, mTex.height);

		splashAlpha = 1;
		isConstructed = true;
	}

	@Override
	public void draw(GL10 gl) {
		if (isConstructed) {

			batcher.beginBatch(mTex);
			batcher.drawSpriteA(240, 400, 480, 800, mTexR, splashAlpha);
			batcher.endBatch();

            gl.glFlush();
            gl.glFinish();

			// stage2 makes the preload start only once per instance even though draw runs every
			// frame; resume does not reset it.
			if (!stage2) {
				stage2 = true;
				if (!breif) {
					Thread preloadThread = new Thread(new Runnable() {
						public void run() {
							GameEngine.GEOQueueADDHead(new ScreenPreLoad());
							GameEngine.GEOQueueADDHead(new ScreenMain(GEOcallback));
						}
					});
					preloadThread.setPriority(Thread.MIN_PRIORITY);
					preloadThread.start();
				} else
				{
					// When breif is set, ScreenMain is not queued and this screen removes itself
					// directly instead of waiting to fade out.
					Thread preloadThread = new Thread(new Runnable() {
						public void run() {
							// only load ScreenPreLoad then kill this
							GameEngine.GEOQueueADDHead(new ScreenPreLoad());
							GameEngine.GEOQueueREMOVE(GEOcallback);
						}
					});
					preloadThread.setPriority(Thread.MIN_PRIORITY);
					preloadThread.start();
				}
			}
		}
		else
			resume(gl);
	}

	@Override
	public void inputProc() {
		// abort if no events to process
		if (GameEngine.mTouchHandler == null) {
			return;
		}

		List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);

		for (TouchEvent touchEvent : mTE) {
			int type = touchEvent.type;
		}

	}

	public void nextScreen() {
		GameEngine.GEOQueueREMOVE(this);
	}

}
