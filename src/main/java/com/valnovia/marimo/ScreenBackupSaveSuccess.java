/*
 * Same dialog layout as the failure notice, but the text comes from R.string.backup_save_success.
 * Nothing is built until draw first sees isConstructed false and calls resume, so the first frame
 * only loads resources. After that each draw paints the tint, background, icon, text and optional
 * button in order. Touch events go to the button, and a confirmed release calls nextScreen, which
 * passes this object to GameEngine.GEOQueueREMOVE.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenBackupSaveSuccess extends GameEngineObject {
	
	
	Texture mTex, tintTex, bgTex;
	TextureRegion mTexR, tintTexR, bgTexR;
	SpriteBatcher mBatcher, tintBatcher, bgBatcher;
	TouchButton btn1;
	long delayTime;
	float splashAlpha = 1.0f;
	boolean isDrawn = false;
	boolean beginNextScreenTransition = false;
	boolean breif = false;
	final GameEngineObject GEOcallback = this;
	
	/**
	 * The resource lookup runs during construction, so GameEngine.mActivity has to be set before
	 * this object is created.
	 */
	TextureText TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.backup_save_success));
	
	@Override
	public void simulate() {
	}
	
	@Override
	public void beginTransition() {
		beginNextScreenTransition = true;
	}
	
	@Override
	public void resume(GL10 gl){
		gl.glEnable(gl.GL_BLEND);														// enable renderer blend
		gl.glBlendFunc(gl.GL_SRC_ALPHA, gl.GL_ONE_MINUS_SRC_ALPHA);	// diffuse surface blend
		gl.glEnable(gl.GL_TEXTURE_2D);													// enable texture mapping
		
		//background tint
		tintBatcher = new SpriteBatcher(gl, 1, false);
		tintTex = new Texture(gl, "bonus_tint.png");
		// The 4x4 region is later stretched to 480x800. A 480x800 size at position 240,400, half
		// of each, lines the tint up with the full layout area.
		tintTexR = new TextureRegion(tintTex, 0f, 0f, 4, 4);
		
		//dialog bg
		bgBatcher = new SpriteBatcher(gl, 1, false);
		bgTex = new Texture(gl, "dead_bg.png");	
		bgTexR = new TextureRegion(bgTex, 0f, 0f, bgTex.width, bgTex.height);
		
		//dialog icon
		mBatcher = new SpriteBatcher(gl, 1, false);
		mTex = new Texture(gl, "attention_icon.png");
		mTexR = new TextureRegion(mTex, 0f, 0f, mTex.width,mTex.height);
		
		// Only en, ja and ko are matched, in that order; any other prefLang leaves btn1 null, and
		// draw and inputProc skip it.
		if (GameEngine.prefLang.contains("en")){
			btn1 = new TouchButton(gl, "ok_btn.png", 240, 403, 92, 50, true);
		} else if (GameEngine.prefLang.contains("ja")){
			btn1 = new TouchButton(gl, "yes_ja.png", 240, 403, 92, 50, true);
		}else if (GameEngine.prefLang.contains("ko")){
			btn1 = new TouchButton(gl, "yes_ko.png", 240, 403, 92, 50, true);
		}
		// Text settings are applied between resume and rasterize so the rasterized text uses size
		// 18, antialiasing and the given ARGB colour.
		TT1.resume(gl);
		TT1.textPaint.setTextSize(18f);
		TT1.textPaint.setAntiAlias(true);
		TT1.textPaint.setARGB(0xff, 0x44, 0x3F, 0x37);// 0xff443f37
		TT1.rasterize(gl);
		
		isConstructed = true;
	}

	@Override
	public void draw(GL10 gl) {
		//do initialize
		if (isConstructed) {
			// Draw order matters: the tint goes first so the dialog background, icon at y 506,
			// text at y 452 and button at y 403 are painted over it.
			tintBatcher.beginBatch(tintTex);
			tintBatcher.drawSprite(240, 400, 480, 800, tintTexR);
			tintBatcher.endBatch();
			
			bgBatcher.beginBatch(bgTex);
			bgBatcher.drawSprite(240, 460, bgTex.width, bgTex.height, bgTexR);
			bgBatcher.endBatch();

			mBatcher.beginBatch(mTex);
			mBatcher.drawSprite(240, 506, mTex.width,mTex.height, mTexR);
			mBatcher.endBatch();
			
			TT1.draw(gl, 240, 452);
			if (btn1 != null) btn1.draw(gl);
		} else {
			resume(gl);
		}
	}

	@Override
	public void inputProc() {
		if (GameEngine.mTouchHandler != null){
			// Every event is tested against all three types. Down and drag events only update the
			// button. A release calls nextScreen only when onTouchUpConfirm accepts that point.
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			int len = mTE.size();
			TouchEvent event;
			for(int i=0; i < len; i++){
				event = mTE.get(i);
				// 1 = up, 0 = down, 2 = drag
				if (event.type == TouchEvent.TOUCH_UP) {
					if(btn1 != null && btn1.onTouchUpConfirm(event.x, event.y)){
						nextScreen();
					}
				}
				if(event.type == TouchEvent.TOUCH_DOWN){
					if(btn1 != null) btn1.onTouchDown(event.x, event.y);
				}
				if(event.type == TouchEvent.TOUCH_DRAGGED){
					if (btn1 != null) btn1.onTouchDrag(event.x, event.y);
				}
			}
		}
	}
	
	/**
	 * This is the only exit from the screen, and it is reached only through a confirmed button
	 * release.
	 */
	public void nextScreen(){
		GameEngine.GEOQueueREMOVE(this);
	}
	
}
