/*
 * Tells the player their marimo needs no cure, showing one confirm button over a dimmed screen
 * with a panel, an icon and a message. On its first call, draw builds everything through resume.
 * After that, each frame paints the tint, panel, icon, text and button in that order. A confirmed
 * tap on the button removes this screen from the engine queue.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenCureNotNeeded extends GameEngineObject {

	SpriteBatcher tintBatcher;
	SpriteBatcher mBatcher;
	SpriteBatcher bgBatcher;
	Texture tintTex, mTex, bgTex;
	TextureRegion tintTexR, mTexR, bgTexR;
	TouchButton btn1;
	TextureText TT1;

	float splashAlpha = 1f;   // (0.0 transparent; 1.0 opaque)
	long delayTime;
	boolean isDrawn = false;
	boolean beginNextScreenTransition = false;
	boolean breif = false;
	final GameEngineObject GEOcallback = this;

	public ScreenCureNotNeeded() {
		// Only the message is prepared here; it is rasterized in resume after GL is ready.
		TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimoCure_not_needed_2));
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
		// The tint uses a 4x4 region that draw stretches across the whole 480x800 screen.
		tintTexR = new TextureRegion(tintTex, 0, 0, 4, 4);

		bgBatcher = new SpriteBatcher(gl, 1, false);
		bgTex = new Texture(gl, "dead_bg.png");
		bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);

		mBatcher = new SpriteBatcher(gl, 1, false);
		mTex = new Texture(gl, "confused_icon.png");
		mTexR = new TextureRegion(mTex, 0, 0, mTex.width, mTex.height);

		// English uses ok_btn.png, while ja and ko reuse their yes images as the single confirm
		// button, centered at x 240. Any other language leaves btn1 null.
		if(GameEngine.prefLang.contains("en")) {
			btn1 = new TouchButton(gl, "ok_btn.png", 240, 403, 92, 50, true);
		}else if(GameEngine.prefLang.contains("ja")) {
			btn1 = new TouchButton(gl, "yes_ja.png", 240, 403, 92, 50, true);
		}else if(GameEngine.prefLang.contains("ko")) {
			btn1 = new TouchButton(gl, "yes_ko.png", 240, 403, 92, 50, true);
		}

		TT1.resume(gl);
		TT1.textPaint.setTextSize(18);
		TT1.textPaint.setAntiAlias(true);
		TT1.textPaint.setARGB(0xFF, 0x44, 0x3f, 0x37);
		TT1.rasterize(gl);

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
			// Unlike the other cure screens, the icon is drawn at its texture's own size, centered
			// at y 501 (483 + 18).
			mBatcher.drawSprite(240, 483 + 18, mTex.width, mTex.height, mTexR);
			mBatcher.endBatch();

			TT1.draw(gl, 240, 429 + 21);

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
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			// Down and drag events go to the button; only an up event that onTouchUpConfirm
			// reports as true closes the screen.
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
		GameEngine.GEOQueueREMOVE(this);
	}

}
