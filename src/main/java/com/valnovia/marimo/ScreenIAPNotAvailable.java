/*
 * Shows a notice that in-app billing is not available, laid out as a full-screen tint, a panel, an
 * attention icon, two localized text lines and one button. The first draw call builds every
 * texture, batcher, button and text texture through resume and sets isConstructed, and later draw
 * calls paint them. Touch events from GameEngine.mTouchHandler go to the button, and a confirmed
 * release removes the screen through GameEngine.GEOQueueREMOVE.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenIAPNotAvailable extends GameEngineObject{
	long delayTime;
	float splashAlpha = 1.0f;
	
	Texture tintTex;
	SpriteBatcher tintBatcher;
	TextureRegion tintTexR;
	
	Texture bgTex;
	SpriteBatcher bgBatcher;
	TextureRegion bgTexR;
	
	Texture mTex;
	SpriteBatcher mBatcher;
	TextureRegion mTexR;
	
	TouchButton btn1;
	
	boolean isDrawn = false;
	boolean beginNextScreenTransition = false;
	boolean breif = false;
	
	final GameEngineObject GEOcallback = this;
	
	/**
	 * Reads both strings from resources at construction time, so GameEngine.mActivity must be set
	 * before the screen is created.
	 */
	TextureText TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.iab_not_available_1));
	TextureText TT2 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.iab_not_available_2));
	TextureText TT3;
	
	@Override
	public void simulate() {}
	
	@Override
	public void beginTransition() {
		beginNextScreenTransition = true;
	}
	
	@Override
	public void resume(GL10 gl){
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		tintBatcher = new SpriteBatcher(gl, 1, false);
		tintTex = new Texture(gl, "bonus_tint.png");
		tintTexR = new TextureRegion(tintTex, 0f,0f,4f,4f);
		
		bgBatcher = new SpriteBatcher(gl, 1, false);
		bgTex = new Texture(gl, "sick_bg.png");
		bgTexR = new TextureRegion(bgTex, 0f,0f,bgTex.width, bgTex.height);
		
		mBatcher = new SpriteBatcher(gl, 1, false);
		mTex = new Texture(gl, "attention_icon.png");
		mTexR = new TextureRegion(mTex, 0f,0f,mTex.width, mTex.height);
		
		// The first matching substring wins, so a value containing both "en" and "ja" gets
		// ok_btn.png. With no match btn1 stays null and is never drawn or touched.
		if(GameEngine.prefLang.contains("en")){
			btn1 = new TouchButton(gl, "ok_btn.png", 240, 380, 92, 50, true);
		}else
		if(GameEngine.prefLang.contains("ja")){
			btn1 = new TouchButton(gl, "yes_ja.png", 240, 380, 92, 50, true);
		}else
		if(GameEngine.prefLang.contains("ko")){
			btn1 = new TouchButton(gl, "yes_ko.png", 240, 380, 92, 50, true);
		}
		
		TT1.resume(gl);
		TT1.textPaint.setTextSize(18);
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
	public void draw(GL10 gl){
		if(isConstructed){
			
			tintBatcher.beginBatch(tintTex);
			tintBatcher.drawSprite(240f, 400f, 480, 800, tintTexR);
			tintBatcher.endBatch();
			
			bgBatcher.beginBatch(bgTex);
			// The panel is stretched 40 units wider than its texture while keeping its height; for
			// example, a 400-wide image is drawn 440 wide.
			bgBatcher.drawSprite(240f, 460f, bgTex.width+40, bgTex.height, bgTexR);
			bgBatcher.endBatch();
			
			mBatcher.beginBatch(mTex);
			mBatcher.drawSprite(240f, 515f, 72f, 72f, mTexR);
			mBatcher.endBatch();
			
			TT1.draw(gl, 240, 450);
			TT2.draw(gl, 240, 420);
			
			if(btn1!=null)btn1.draw(gl);
			
		}else{
			resume(gl);
		}
	}
	
	@Override
	public void inputProc(){
		if(GameEngine.mTouchHandler!=null){
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			
			for(TouchEvent iTE:mTE){
				
				// Each event is checked against up, down and drag independently. Down and drag
				// only update the button's state, and only an up that the button confirms leaves
				// the screen.
				if(iTE.type == TouchEvent.TOUCH_UP){
					
					if(btn1!=null){
						if(btn1.onTouchUpConfirm(iTE.x, iTE.y)){
							nextScreen();
						}
					}
				}
				
				if(iTE.type == TouchEvent.TOUCH_DOWN){
					
					if(btn1!=null)btn1.onTouchDown(iTE.x, iTE.y);
				}
				
				if(iTE.type == TouchEvent.TOUCH_DRAGGED){
					
					if(btn1!=null)btn1.onTouchDrag(iTE.x, iTE.y);
				}
			}
		}
	}
	
	public void nextScreen(){
		GameEngine.GEOQueueREMOVE(this);
	}
	
}
