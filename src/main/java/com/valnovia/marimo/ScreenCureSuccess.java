/*
 * Shows that the cure went through: a dimmed screen with a panel, a cured icon, a message and one
 * confirm button. resume, called from draw while isConstructed is false, loads the textures, picks
 * the localized button and rasterizes both strings. Confirming with the button removes this screen
 * from the engine queue. It then tells the container on layer 13 of the main screen to cure the
 * marimo, so cureMarimoNow runs only after the player closes this message.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenCureSuccess extends GameEngineObject {

	SpriteBatcher tintBatcher;
	SpriteBatcher mBatcher;
	SpriteBatcher bgBatcher;
	Texture tintTex, mTex, bgTex;
	TextureRegion tintTexR, mTexR, bgTexR;
	TouchButton btn1;
	TextureText TT1, TT2, TT3;

	float splashAlpha = 1f;   // (0.0 transparent; 1.0 opaque)
	long delayTime;
	boolean isDrawn = false;
	boolean beginNextScreenTransition = false;
	boolean breif = false;
	final GameEngineObject GEOcallback = this;

	/**
	 * Both strings are fetched now and turned into textures later, in resume.
	 */
	public ScreenCureSuccess() {
		TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimoCure_success_1));
		TT2 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimoCure_success_2));
	}


	@Override
	public void simulate() {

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
		tintBatcher = new SpriteBatcher(gl, 1, false);
		tintTex = new Texture(gl, "bonus_tint.png");
		// A 4x4 region of the tint texture is stretched by draw over the full 480x800 screen.
		tintTexR = new TextureRegion(tintTex, 0, 0, 4, 4);

		bgBatcher = new SpriteBatcher(gl, 1, false);
		bgTex = new Texture(gl, "dead_bg.png");
		bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);

		mBatcher = new SpriteBatcher(gl, 1, false);
		mTex = new Texture(gl, "cured_icon.png");
		mTexR = new TextureRegion(mTex, 0, 0, mTex.width, mTex.height);

		if(GameEngine.prefLang.contains("en")) {
			// btn1 is created only for en, ja or ko; otherwise it stays null and the checks in
			// draw and inputProc skip it.
			btn1 = new TouchButton(gl, "ok_btn.png", 240, 403, 92, 50, true);
		}else if(GameEngine.prefLang.contains("ja")) {
			btn1 = new TouchButton(gl, "yes_ja.png", 240, 403, 92, 50, true);
		}else if(GameEngine.prefLang.contains("ko")) {
			btn1 = new TouchButton(gl, "yes_ko.png", 240, 403, 92, 50, true);
		}

		TT1.resume(gl);
		// The first string is set at 34 px and the second at 18 px, both in the same dark
		// brown-grey.
		TT1.textPaint.setTextSize(34);
		TT1.textPaint.setAntiAlias(true);
		TT1.textPaint.setARGB(0xFF, 0x44, 0x3f, 0x37);
		TT1.rasterize(gl);

		TT2.resume(gl);
		TT2.textPaint.setTextSize(18);
		TT2.textPaint.setAntiAlias(true);
		TT2.textPaint.setARGB(0xFF, 0x44, 0x3f, 0x37);
		TT2.rasterize(gl);

		isConstructed = true;
	}

	@Override
	public void draw(GL10 gl) {
		if (isConstructed) {

			tintBatcher.beginBatch(tintTex);
			tintBatcher.drawSprite(240, 400, 480, 800, tintTexR);
			tintBatcher.endBatch();

			bgBatcher.beginBatch(bgTex);
			bgBatcher.drawSprite(240, 460, bgTex.width, bgTex.height, bgTexR);
			bgBatcher.endBatch();

			mBatcher.beginBatch(mTex);
			// The icon is drawn at a fixed 72x72, centered at y 501 (483 + 18), with the message
			// below it at y 450.
			mBatcher.drawSprite(240, 483 + 18, 72, 72, mTexR);
			mBatcher.endBatch();

			TT2.draw(gl, 240, 429 + 21);

			if (btn1 != null) {
				btn1.draw(gl);
			}

		} else {
			resume(gl);
		}
	}

	@Override
	public void inputProc() {

		if (GameEngine.mTouchHandler != null) {
			// Down and drag events are forwarded to the button; only an up event that the button
			// confirms closes the screen and starts the cure.
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			for (TouchEvent touchEvent : mTE) {
				// 1 = touch up
				if (touchEvent.type == TouchEvent.TOUCH_UP) {
					if (btn1 != null) {
						if (btn1.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							nextScreen();
						}
					}
				}
				// 0 = touch down
				if (touchEvent.type == TouchEvent.TOUCH_DOWN) {
					if (btn1 != null) {
						btn1.onTouchDown(touchEvent.x, touchEvent.y);
					}
				}
				// 2 = touch dragged
				if (touchEvent.type == TouchEvent.TOUCH_DRAGGED) {
					if (btn1 != null) {
						btn1.onTouchDrag(touchEvent.x, touchEvent.y);
					}
				}
			}
		}

	}

	public void nextScreen() {
		// The screen leaves the queue before cureMarimoNow runs. GEOQueueGETScreenMain must return
		// a ScreenMain whose layer 13 is a GOcontainer, or the casts throw ClassCastException.
		GameEngine.GEOQueueREMOVE(this);
			((GOcontainer)((ScreenMain )GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(13)).cureMarimoNow();
	}

}
