/*
 * A modal overlay saying the account is disabled. The first draw calls resume, which builds a
 * full-screen tint, a background panel, an icon, four brown text lines and an OK button chosen by
 * language. inputProc passes touch events to the button, and a confirmed release removes this
 * screen from the engine's queue.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenAccountDisabled extends GameEngineObject {
	SpriteBatcher mBatcher;
	Texture mTex;
	TextureRegion mTexR;

	SpriteBatcher bgBatcher;
	Texture bgTex;
	TextureRegion bgTexR;

	SpriteBatcher tintBatcher;
	Texture tintTex;
	TextureRegion tintTexR;

	float splashAlpha = 1;
	long delayTime;
	boolean isDrawn = false;
	boolean beginNextScreenTransition = false;
	boolean breif = false;

	final GameEngineObject GEOcallback;

	/**
	 * These read string resources while the object is being built, so GameEngine.mActivity must
	 * already exist when the screen is constructed.
	 */
	TextureText TT1 = new TextureText(GameEngine.mActivity.getResources()
			.getString(R.string.account_disabled_1));

	TextureText TT2 = new TextureText(GameEngine.mActivity.getResources()
			.getString(R.string.account_disabled_2));
	TextureText TT3 = new TextureText(GameEngine.mActivity.getResources()
			.getString(R.string.account_disabled_3));
	TextureText TT4 = new TextureText(GameEngine.mActivity.getResources()
			.getString(R.string.account_disabled_4));

	TouchButton btn1;

	public ScreenAccountDisabled() {
		GEOcallback = this;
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
		// Alpha blending lets the 4×4 tint texture dim whatever is behind the overlay.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		tintBatcher = new SpriteBatcher(gl, 1, false);
		tintTex = new Texture(gl, "bonus_tint.png");
		tintTexR = new TextureRegion(tintTex, 0, 0, 4, 4);

		bgBatcher = new SpriteBatcher(gl, 1, false);
		bgTex = new Texture(gl, "sick_bg.png");
		bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);

		mBatcher = new SpriteBatcher(gl, 1, false);
		mTex = new Texture(gl, "attention_icon.png");
		mTexR = new TextureRegion(mTex, 0, 0, mTex.width, mTex.height);
		// The button image is picked by substring match on the preferred language. For any other
		// language btn1 stays null, and both draw and inputProc skip it.
		if (GameEngine.prefLang.contains("en")) {
			btn1 = new TouchButton(gl, "ok_btn.png", 240, 370, 92, 50, true);
		} else if (GameEngine.prefLang.contains("ja")) {
			btn1 = new TouchButton(gl, "yes_ja.png", 240, 370, 92, 50, true);
		} else if (GameEngine.prefLang.contains("ko")) {
			btn1 = new TouchButton(gl, "yes_ko.png", 240, 370, 92, 50, true);
		}

		// All four lines share one style: size 14, antialiased, brown. Each line is styled before
		// it is rasterized.
		TT1.resume(gl);
		TT1.textPaint.setTextSize(14);
		TT1.textPaint.setAntiAlias(true);
		TT1.textPaint.setARGB(255, 68, 63, 55);// brown
		TT1.rasterize(gl);

		TT2.resume(gl);
		TT2.textPaint.setTextSize(14);
		TT2.textPaint.setAntiAlias(true);
		TT2.textPaint.setARGB(255, 68, 63, 55);// brown
		TT2.rasterize(gl);

		TT3.resume(gl);
		TT3.textPaint.setTextSize(14);
		TT3.textPaint.setAntiAlias(true);
		TT3.textPaint.setARGB(255, 68, 63, 55);// brown
		TT3.rasterize(gl);

		TT4.resume(gl);
		TT4.textPaint.setTextSize(14);
		TT4.textPaint.setAntiAlias(true);
		TT4.textPaint.setARGB(255, 68, 63, 55);// brown
		TT4.rasterize(gl);
		isConstructed = true;
	}

	@Override
	public void draw(GL10 gl) {
		if (isConstructed) {

			tintBatcher.beginBatch(tintTex);
			tintBatcher.drawSprite(480 / 2, 800 / 2, 480, 800, tintTexR);
			tintBatcher.endBatch();

			bgBatcher.beginBatch(bgTex);
			bgBatcher.drawSprite(480 / 2, 800 / 2 + 60, bgTex.width,
					bgTex.height, bgTexR);
			bgBatcher.endBatch();

			mBatcher.beginBatch(mTex);
			mBatcher.drawSprite(480 / 2, 800 / 2 + 130, 72f, 72f, mTexR);
			mBatcher.endBatch();

			TT1.draw(gl, 480 / 2, 800 / 2 + 70);
			TT2.draw(gl, 480 / 2, 800 / 2 + 50);
			TT3.draw(gl, 480 / 2, 800 / 2 + 30);
			TT4.draw(gl, 480 / 2, 800 / 2 + 10);

			if (btn1 != null)
				btn1.draw(gl);

		} else {
			// The first draw builds the GL resources, and drawing begins on the next frame.
			resume(gl);
		}
	}

	@Override
	public void inputProc() {
		if (GameEngine.mTouchHandler != null) {

			// Down and drag events update the button's pressed state. Only a release that the
			// button confirms closes the screen.
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			for (TouchEvent touchEvent : mTE) {
				// touch up
				if (touchEvent.type == TouchEvent.TOUCH_UP) {
					if (btn1 != null)
						if (btn1.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							nextScreen();
						}
				}
				// touch down
				if (touchEvent.type == TouchEvent.TOUCH_DOWN) {
					if (btn1 != null)
						btn1.onTouchDown(touchEvent.x, touchEvent.y);
				}
				// touch dragged
				if (touchEvent.type == TouchEvent.TOUCH_DRAGGED) {
					if (btn1 != null)
						btn1.onTouchDrag(touchEvent.x, touchEvent.y);
				}

			}
		}
	}


	public void nextScreen() {
		// Queues this screen for removal from the engine.
		GameEngine.GEOQueueREMOVE(this);
	}
}
