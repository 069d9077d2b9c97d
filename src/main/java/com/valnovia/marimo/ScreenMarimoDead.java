/*
 * Shows an overlay when the marimo has died. It draws a full-screen tint, a background panel, an
 * icon, two lines of text and localized no/yes buttons. "No" only removes this overlay. "Yes"
 * resets the marimo and water stats on the main screen's layers 12 and 13, then calls
 * GameEngine.startOver. GL resources load on the first draw, and the input code checks each button
 * for null.
 */
package com.valnovia.marimo;

import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenMarimoDead extends GameEngineObject {

	SpriteBatcher tintBatcher;
	Texture tintTex;
	TextureRegion tintTexR;
	SpriteBatcher bgBatcher;
	Texture bgTex;
	TextureRegion bgTexR;
	float splashAlpha = 1.0f;
	SpriteBatcher mBatcher;
	Texture mTex;
	TextureRegion mTexR;
	TextureText TT1; 
	TextureText TT2;
	TextureText TT3; 
	boolean isDrawn = false;
	long delayTime; 
	boolean beginNextScreenTransition = false;
	boolean breif = false;
	final GameEngineObject GEOcallback = this;
	TouchButton btn1;
	TouchButton btn2;

	/**
	 * The strings are read from resources here, while the GL textures for them are built later in
	 * resume.
	 */
	public ScreenMarimoDead() {
		super();
		this.TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimo_dead_1));
		this.TT2 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimo_dead_2));
	}

	@Override
	public void simulate() {
	}

	/**
	 * The posted screen's callback only sets this flag; nothing else here acts on it.
	 */
	@Override
	public void beginTransition() {

		this.beginNextScreenTransition = true;
	}

	@Override
	public void resume(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND); 
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		this.tintBatcher = new SpriteBatcher(gl, 1, false);
		this.tintTex = new Texture(gl, "bonus_tint.png"); 
		// A 4x4 region of the tint texture is stretched to the full 480x800 screen in draw.
		this.tintTexR = new TextureRegion(tintTex, 0, 0, 4f, 4f);

		this.bgBatcher = new SpriteBatcher(gl, 1, false);
		this.bgTex = new Texture(gl, "sick_bg.png"); 
		this.bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);

		this.mBatcher = new SpriteBatcher(gl, 1, false);
		this.mTex = new Texture(gl, "dead_icon.png");
		this.mTexR = new TextureRegion(mTex, 0, 0, mTex.width, mTex.height);

		// The buttons are created only for "en", "ja" or "ko"; for any other language code they
		// stay null, and draw and inputProc skip them.
		if (GameEngine.prefLang.contains("en")) {
			btn1 = new TouchButton(gl, "no_en.png", 177f, 403f, 92f, 50f, true);
			btn2 = new TouchButton(gl, "yes_en.png", 308f, 403f, 92f, 50f, true);
		} else if (GameEngine.prefLang.contains("ja")) {
			btn1 = new TouchButton(gl, "no_ja.png", 177f, 403f, 92f, 50f, true);
			btn2 = new TouchButton(gl, "yes_ja.png", 308f, 403f, 92f, 50f, true);
		} else if (GameEngine.prefLang.contains("ko")) {
			btn1 = new TouchButton(gl, "no_ko.png", 177f, 403f, 92f, 50f, true);
			btn2 = new TouchButton(gl, "yes_ko.png", 308f, 403f, 92f, 50f, true);
		}

		TT1.resume(gl);
		// The paint settings come before rasterize so the text texture is built with them. The
		// first line uses size 34 and the second size 18, both in the same opaque colour.
		TT1.textPaint.setTextSize(34);
		TT1.textPaint.setAntiAlias(true);
		TT1.textPaint.setARGB(0xff, 0x44, 0x3f, 0x37);
		TT1.rasterize(gl); 


		TT2.resume(gl);
		TT2.textPaint.setTextSize(18);
		TT2.textPaint.setAntiAlias(true);
		TT2.textPaint.setARGB(0xff, 0x44, 0x3f, 0x37); 
		TT2.rasterize(gl); 

		isConstructed = true;

	}

	@Override
	public void draw(GL10 gl) {

		if (isConstructed) {			
			tintBatcher.beginBatch(tintTex);
			// The sprites are drawn back to front: the tint, the panel at y 484, the icon at y
			// 506, then the text at y 567 and y 452 above it.
			tintBatcher.drawSprite(240f, 400f, 480f, 800f, tintTexR);
			tintBatcher.endBatch();

			bgBatcher.beginBatch(bgTex);
			bgBatcher.drawSprite(240f, 484f, bgTex.width, bgTex.height, bgTexR);
			bgBatcher.endBatch();
			
			mBatcher.beginBatch(mTex);
			mBatcher.drawSprite(240f, 506f, mTex.width, mTex.height, mTexR);
			mBatcher.endBatch();

			TT1.draw(gl, 240f, 567f);
			TT2.draw(gl, 240f, 452f);

			if (btn1 != null) {
				btn1.draw(gl);
			}
			if (btn2 != null) {
				btn2.draw(gl); 
			}
		} else {
			//Load resources to video RAM
			resume(gl);
		} 
	}

	@Override
	public void inputProc() {
		
		if (GameEngine.mTouchHandler != null) {
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			Iterator<TouchEvent> it = mTE.iterator();

			while (it.hasNext()) {
				final TouchEvent touchEvent = it.next();
				if (touchEvent.type == TouchEvent.TOUCH_UP) {

					if (btn1 != null) {
						if (btn1.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							nextScreen();
						}
					}

					if (btn2 != null) {
						// Both resets act on the screen that GEOQueueGETScreenMain returns, cast
						// to ScreenMain, and finish before startOver runs.
						if (btn2.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {														
							((GOmarimo) ((ScreenMain) GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(12)).resetAllMarimoStats();
							((GOcontainer) ((ScreenMain) GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(13)).resetAllWaterStats();
							GameEngine.startOver(); 
						}
					}
				}
				if (touchEvent.type == TouchEvent.TOUCH_DOWN) {

					if (btn1 != null) {
						btn1.onTouchDown(touchEvent.x, touchEvent.y);
					}
					if (btn2 != null) {
						btn2.onTouchDown(touchEvent.x, touchEvent.y); 
					}
				}
				if (touchEvent.type == TouchEvent.TOUCH_DRAGGED) {

					if (btn1 != null) {
						btn1.onTouchDrag(touchEvent.x, touchEvent.y);
					}
					if (btn2 != null) {
						btn2.onTouchDrag(touchEvent.x, touchEvent.y);
					}

				}
			}	
		}
	}

	/**
	 * Removing this overlay leaves whatever screen lies under it in the queue.
	 */
	public void nextScreen() {		
		//Remove this GEO
		GameEngine.GEOQueueREMOVE(this);
	}


}
