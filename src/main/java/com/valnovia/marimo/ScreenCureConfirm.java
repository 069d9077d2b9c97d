/*
 * Shows a confirmation dialog over a dimmed screen that asks whether to pay for curing a sick
 * marimo, with a no button and a yes button. The constructor only fetches the two text strings.
 * All GL resources are built in resume, which draw calls on its own first frame while
 * isConstructed is false, so that first frame draws nothing. inputProc routes touch events to the
 * buttons: no removes the dialog from the engine queue, and yes runs comitBuyCure. comitBuyCure
 * checks the credit balance over the network and queues either the insufficient-credits screen or,
 * after a successful purchase, the success screen.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenCureConfirm extends GameEngineObject {

	SpriteBatcher tintBatcher;
	SpriteBatcher mBatcher;
	SpriteBatcher bgBatcher;
	Texture tintTex, mTex, bgTex;
	TextureRegion tintTexR, mTexR, bgTexR;
	TouchButton btn1, btn2;
	TextureText TT1, TT2, TT3;

	float splashAlpha = 1f;   // (0.0 transparent; 1.0 opaque)
	long delayTime;
	boolean isDrawn = false;
	boolean beginNextScreenTransition = false;
	boolean breif = false;
	final GameEngineObject GEOcallback = this;

	/**
	 * The strings are loaded from resources here but rasterized only in resume, once a GL context
	 * exists.
	 */
	public ScreenCureConfirm() {
		TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimoStatus_sick_1));
		TT2 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimoStatus_sick_2));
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

		// Standard alpha blending, so the translucent tint and the textures' transparent edges mix
		// with what is already on screen.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		tintBatcher = new SpriteBatcher(gl, 1, false);
		tintTex = new Texture(gl, "bonus_tint.png");
		// Only a 4x4 corner of the tint texture is mapped; draw stretches it over the full 480x800
		// screen.
		tintTexR = new TextureRegion(tintTex, 0, 0, 4, 4);

		bgBatcher = new SpriteBatcher(gl, 1, false);
		bgTex = new Texture(gl, "sick_bg.png");
		bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);

		mBatcher = new SpriteBatcher(gl, 1, false);
		mTex = new Texture(gl, "sick_icon.png");
		mTexR = new TextureRegion(mTex, 0, 0, mTex.width, mTex.height);

		// Buttons are built only for en, ja or ko. For any other language btn1 and btn2 stay null,
		// and the null checks in draw and inputProc skip them.
		if(GameEngine.prefLang.contains("en")) {
			// No sits at x 177 (240 - 63) and yes at x 308 (240 + 68), both at y 403 with a size
			// of 92x50.
			btn1 = new TouchButton(gl, "no_en.png", 240 - 63, 403, 92, 50, true);
			btn2 = new TouchButton(gl, "yes_en.png", 240 + 68, 403, 92, 50, true);
		}else if(GameEngine.prefLang.contains("ja")) {
			btn1 = new TouchButton(gl, "no_ja.png", 240 - 63, 403, 92, 50, true);
			btn2 = new TouchButton(gl, "yes_ja.png", 240 + 68, 403, 92, 50, true);
		}else if(GameEngine.prefLang.contains("ko")) {
			btn1 = new TouchButton(gl, "no_ko.png", 240 - 63, 403, 92, 50, true);
			btn2 = new TouchButton(gl, "yes_ko.png", 240 + 68, 403, 92, 50, true);
		}		TT1.resume(gl);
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

			// The drawing order sets the stacking: tint first, then panel, icon, text, and buttons
			// on top.
			tintBatcher.beginBatch(tintTex);
			tintBatcher.drawSprite(240, 400, 480, 800, tintTexR);
			tintBatcher.endBatch();

			bgBatcher.beginBatch(bgTex);
			bgBatcher.drawSprite(240, 461 + 23, bgTex.width, bgTex.height, bgTexR);
			bgBatcher.endBatch();

			mBatcher.beginBatch(mTex);
			mBatcher.drawSprite(240, 483 + 23, 72, 72, mTexR);
			mBatcher.endBatch();

			TT1.draw(gl, 240, 567);
			TT2.draw(gl, 240, 429 + 23);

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
							comitBuyCure();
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
	
	/**
	 * A balance under 1000 sends the player to the insufficient-credits screen without buying. For
	 * example, 999 goes there, while 1000 attempts the purchase.
	 */
	private void comitBuyCure() {
		Networking mNet = new Networking();
		if (mNet.clientPullCreditBalance() < 1000) {
			GameEngine.GEOQueueADD(new ScreenCureInsuffCredits());
			nextScreen();
		} else {
			Networking mne = new Networking();
			// Only a true result from clientBuyCure triggers the cure on layer 12 of the main
			// screen and queues the success screen; either way this dialog then removes itself.
			if (mne.clientBuyCure()) {
				((GOmarimo) ((ScreenMain) GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(12)).triggerMarimoCure();
				GameEngine.GEOQueueADD(new ScreenCureSuccess());// clientBuyCure was successful.
			}
			nextScreen();
		}
	}

}
