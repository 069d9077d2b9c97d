/*
 * Tells the player they lack the credits for a cure and offers a no button and a yes button over a
 * dimmed screen. Resources are built lazily: draw calls resume on its first frame, which loads the
 * tint, panel and attention icon, picks localized buttons, rasterizes the text and then sets
 * isConstructed. No just removes this screen from the engine queue. Yes removes it and queues the
 * credit shop screen.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenCureInsuffCredits extends GameEngineObject {

	SpriteBatcher tintBatcher;
	SpriteBatcher mBatcher;
	SpriteBatcher bgBatcher;
	Texture tintTex, mTex, bgTex;
	TextureRegion tintTexR, mTexR, bgTexR;
	TouchButton btn1, btn2;
	TextureText TT1;

	float splashAlpha = 1f;   // (0.0 transparent; 1.0 opaque)
	long delayTime;
	boolean isDrawn = false;
	boolean beginNextScreenTransition = false;
	boolean breif = false;
	final GameEngineObject GEOcallback = this;
	
	public ScreenCureInsuffCredits() {
		// The string is fetched now but becomes a texture only in resume, once a GL context is
		// available.
		TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimoCure_insuff_credits));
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
		// A 4x4 sample of the tint texture is enough because draw stretches it to cover the whole
		// 480x800 screen.
		tintTexR = new TextureRegion(tintTex, 0, 0, 4, 4);

		bgBatcher = new SpriteBatcher(gl, 1, false);
		bgTex = new Texture(gl, "dead_bg.png");
		bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);

		mBatcher = new SpriteBatcher(gl, 1, false);
		mTex = new Texture(gl, "attention_icon.png");
		mTexR = new TextureRegion(mTex, 0, 0, mTex.width, mTex.height);

				// With a language other than en, ja or ko, both buttons stay null, so they are
				// neither drawn nor hit-tested.
				if(GameEngine.prefLang.contains("en")) {
					btn1 = new TouchButton(gl, "no_en.png", 240 - 63, 403, 92, 50, true);
					btn2 = new TouchButton(gl, "yes_en.png", 240 + 68, 403, 92, 50, true);
				}else if(GameEngine.prefLang.contains("ja")) {
					btn1 = new TouchButton(gl, "no_ja.png", 240 - 63, 403, 92, 50, true);
					btn2 = new TouchButton(gl, "yes_ja.png", 240 + 68, 403, 92, 50, true);
				}else if(GameEngine.prefLang.contains("ko")) {
					btn1 = new TouchButton(gl, "no_ko.png", 240 - 63, 403, 92, 50, true);
					btn2 = new TouchButton(gl, "yes_ko.png", 240 + 68, 403, 92, 50, true);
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
		// Until resume has run this branch is skipped and the else calls resume, so the first
		// frame shows nothing.
		if (isConstructed) {

			tintBatcher.beginBatch(tintTex);
			tintBatcher.drawSprite(240, 400, 480, 800, tintTexR);
			tintBatcher.endBatch();

			bgBatcher.beginBatch(bgTex);
			// The panel is centered at y 460 at its native size; the icon and text are placed over
			// it at y 506 and y 452.
			bgBatcher.drawSprite(240, 460, bgTex.width, bgTex.height, bgTexR);
			bgBatcher.endBatch();

			mBatcher.beginBatch(mTex);
			mBatcher.drawSprite(240, 483 + 23, 72, 72, mTexR);
			mBatcher.endBatch();

			TT1.draw(gl, 240, 429 + 23);

			if (btn1 != null) {
				btn1.draw(gl);
			}
			if (btn2 != null) {
				btn2.draw(gl);
			}

		} else {
			resume(gl);
		}
	}

	@Override
	public void inputProc() {

		if (GameEngine.mTouchHandler != null) {
			// Each event is tested against both buttons. Down and drag events are passed to the
			// buttons, and only an up event that a button confirms triggers an action.
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			for (TouchEvent touchEvent : mTE) {
				// 1 = touch up
				if (touchEvent.type == TouchEvent.TOUCH_UP) {
					if (btn1 != null) {
						if (btn1.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							nextScreen();
						}
					}
					if (btn2 != null) {
						if (btn2.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							// Tapping yes takes this dialog off the queue and adds the shop
							// screen, passing null to its constructor.
							nextScreen();
							GameEngine.GEOQueueADD(new ScreenShopBuyCredits(null));
						}
					}
				}
				// 0 = touch down
				if (touchEvent.type == TouchEvent.TOUCH_DOWN) {
					if (btn1 != null) {
						btn1.onTouchDown(touchEvent.x, touchEvent.y);
					}
					if (btn2 != null) {
						btn2.onTouchDown(touchEvent.x, touchEvent.y);
					}
				}
				// 2 = touch dragged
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

	public void nextScreen() {
		GameEngine.GEOQueueREMOVE(this);
	}

}
