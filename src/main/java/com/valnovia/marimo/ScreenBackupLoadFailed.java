/*
 * A modal overlay reporting that a backup failed to load. The first draw calls resume, which
 * builds the tint, a panel, an icon, one text line and a language-specific OK button. A confirmed
 * tap on the button removes the screen from the engine's queue.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenBackupLoadFailed extends GameEngineObject{
	SpriteBatcher mBatcher;
	Texture mTex;
	TextureRegion mTexR;

	SpriteBatcher bgBatcher;
	Texture bgTex;
	TextureRegion bgTexR;

	SpriteBatcher tintBatcher;
	Texture tintTex;
	TextureRegion tintTexR;

	boolean beginNextScreenTransition=false;
	boolean breif=false;

	final GameEngineObject GEOcallback;

	/**
	 * This reads string resources during construction, so GameEngine.mActivity must already exist.
	 */
	TextureText TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.backup_load_fail));
	TouchButton btn1;

	public ScreenBackupLoadFailed(){
		GEOcallback=this;
	}

	@Override
	public void simulate() {

	}

	@Override
	public void beginTransition() {
		beginNextScreenTransition=true;
	}

	@Override
	public void resume(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		tintBatcher = new SpriteBatcher(gl, 1, false);
		tintTex = new Texture(gl, "bonus_tint.png");
		tintTexR = new TextureRegion(tintTex, 0,0, 4, 4);

		bgBatcher = new SpriteBatcher(gl, 1, false);
		bgTex = new Texture(gl, "dead_bg.png");
		bgTexR = new TextureRegion(bgTex, 0,0, bgTex.width, bgTex.height);

		mBatcher = new SpriteBatcher(gl, 1, false);
		mTex = new Texture(gl, "attention_icon.png");
		mTexR = new TextureRegion(mTex, 0,0, mTex.width, mTex.height);
		// If the language contains none of en, ja or ko, btn1 stays null and is skipped when
		// drawing and handling input.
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
		TT1.textPaint.setARGB(255, 68,63,55);//brown
		TT1.rasterize(gl);

		isConstructed=true;
	}

	@Override
	public void draw(GL10 gl) {

			// The layout uses a fixed 480×800 space. The panel is 60 above centre, the icon is
			// drawn at its own texture size 106 above centre, and the message is 52 above centre.
			if(isConstructed){
				tintBatcher.beginBatch(tintTex);
				tintBatcher.drawSprite(480/2, 800/2, 480, 800, tintTexR);
				tintBatcher.endBatch();

				bgBatcher.beginBatch(bgTex);
				bgBatcher.drawSprite(480/2,800/2+60,bgTex.width,bgTex.height,bgTexR);
				bgBatcher.endBatch();

				mBatcher.beginBatch(mTex);
				mBatcher.drawSprite(480/2,800/2+106, mTex.width, mTex.height, mTexR);
				mBatcher.endBatch();

				TT1.draw(gl, 480/2, 800/2+52);

				if(btn1!=null)
				btn1.draw(gl);

			}else{
				// The first call only builds resources, so nothing is drawn until the next frame.
				resume(gl);
			}
   }

	@Override
	public void inputProc() {
		if (GameEngine.mTouchHandler != null) {

			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			// Button press state follows down and drag events. A confirmed release closes the
			// screen.
			for (TouchEvent touchEvent : mTE) {
				// touch up
				if (touchEvent.type == TouchEvent.TOUCH_UP) {
					if(btn1!=null)
						if(btn1.onTouchUpConfirm(touchEvent.x, touchEvent.y)){
							nextScreen();
						}
				}
				// touch down
				if (touchEvent.type == TouchEvent.TOUCH_DOWN) {
					if(btn1!=null)
						btn1.onTouchDown(touchEvent.x, touchEvent.y);
				}
				// touch dragged
				if (touchEvent.type == TouchEvent.TOUCH_DRAGGED) {
					if(btn1!=null)
						btn1.onTouchDrag(touchEvent.x, touchEvent.y);
				}


			}
		}
	}

	public void nextScreen(){
		// Queues this screen for removal from the engine.
		GameEngine.GEOQueueREMOVE(this);
	}
}
