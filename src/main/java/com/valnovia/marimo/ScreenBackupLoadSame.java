/*
 * Shows a notice screen when a loaded backup holds the same device ID as the current one;
 * ScreenBackupPreamble queues it in that case. The first draw call only builds the GL resources
 * through resume, and later calls draw a full-screen tint, a background panel, an icon, one
 * rasterized text line and a localized button. A confirmed tap on that button removes the screen
 * from the engine queue, which is the only way it closes, and simulate does nothing.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenBackupLoadSame extends GameEngineObject {

	boolean				beginNextScreenTransition		= false;
	boolean				breif							= false;

	final GameEngineObject GEOcallback = this;		// save object reference for callback

	/**
	 * The string is read from resources when the object is created, so GameEngine.mActivity must
	 * already be set before this screen is instantiated.
	 */
	TextureText TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.backup_load_same));

	SpriteBatcher tintBatcher;
	Texture tintTex;
	TextureRegion tintTexR;

	SpriteBatcher bgBatcher;
	Texture bgTex;
	TextureRegion bgTexR;

	SpriteBatcher mBatcher;
	Texture mTex;
	TextureRegion mTexR;


	TouchButton btn1;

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

		// create batcher and textures


		tintBatcher = new SpriteBatcher(gl, 1, false);
		tintTex = new Texture(gl, "bonus_tint.png");
		// Only a 4x4 corner of the tint image is used; draw stretches it to 480x800 so the whole
		// screen gets one flat tint.
		tintTexR = new TextureRegion(tintTex, 0, 0, 4, 4);

		bgBatcher = new SpriteBatcher(gl, 1, false);
		bgTex = new Texture(gl, "dead_bg.png");
		bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);


		mBatcher = new SpriteBatcher(gl, 1, false);
		mTex = new Texture(gl, "attention_icon.png");
		mTexR = new TextureRegion(mTex, 0, 0, mTex.width, mTex.height);

		// The checks run in order, so a value containing "en" wins over the others; for any
		// language other than these three, btn1 stays null and both draw and inputProc skip it.
		if(GameEngine.prefLang.contains("en")){
			btn1 = new TouchButton(gl, "ok_btn.png", 240, 403, 92, 50, true);
		}else if(GameEngine.prefLang.contains("ja")){
			btn1 = new TouchButton(gl, "yes_ja.png", 240, 403, 92, 50, true);
		}else if(GameEngine.prefLang.contains("ko")){
			btn1 = new TouchButton(gl, "yes_ko.png", 240, 403, 92, 50, true);
		}

		TT1.resume(gl);
		TT1.textPaint.setTextSize(18);
		TT1.textPaint.setAntiAlias(true);
		TT1.textPaint.setARGB(0xFF, 68, 63, 55);
		TT1.rasterize(gl);


		// Setting this flag last means draw keeps calling resume until every resource above
		// exists.
		isConstructed = true;
	}

	@Override
	public void draw(GL10 gl) {

		// On the first frame resume runs instead of drawing, so nothing is shown until the next
		// frame.
		if (isConstructed == false){
			resume(gl);
		}else{
			// ============== draw

			tintBatcher.beginBatch(tintTex);

			tintBatcher.drawSprite(240, 400, 480, 800, tintTexR);


			tintBatcher.endBatch();

			bgBatcher.beginBatch(bgTex);

			bgBatcher.drawSprite(240,460,bgTex.width,bgTex.height, bgTexR);

			bgBatcher.endBatch();


			mBatcher.beginBatch(mTex);

			// The icon centre lands at y = 506, above the text drawn at 452 and the button at 403.
			mBatcher.drawSprite(240,380 + 126,mTex.width,mTex.height, mTexR);

			mBatcher.endBatch();



			TT1.draw(gl, 240, 452);

			if (btn1 != null){
				btn1.draw(gl);
			}


		}
	}

	@Override
	public void inputProc() {

		if (GameEngine.mTouchHandler != null) {
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			// Each event in the batch is checked against all three types in turn, so a down, drag
			// and up in one batch reach the button in order.
			for (TouchEvent te : mTE) {

				if (te.type == TouchEvent.TOUCH_UP) { // touch up

					if (btn1 != null && btn1.onTouchUpConfirm(te.x, te.y)){
						// exit and continue
						nextScreen();
					}
				}

				if (te.type == TouchEvent.TOUCH_DOWN) { // touch down

					if (btn1 != null)btn1.onTouchDown(te.x, te.y);
				}

				if (te.type == TouchEvent.TOUCH_DRAGGED) { // touch dragged

					if (btn1 != null)btn1.onTouchDrag(te.x, te.y);
				}

			}
		}
	}

	public void nextScreen() {
		// This removes the notice and returns to whatever screen is still queued.
		GameEngine.GEOQueueREMOVE(this);

	}



}
