/*
 * Lets the player pick English, Japanese or Korean from three buttons over a full-screen
 * background. resume builds the GL resources, either when the engine calls it or lazily from the
 * first draw, and then tells parentCaller to begin its transition. A confirmed release on a button
 * writes its code into GameEngine.prefLang and removes this screen, adding a ScreenSplash only
 * when the constructor flag asks for it.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenLangSelect extends GameEngineObject {
	private static final long serialVersionUID = 1L;
	Texture bgTex;
	SpriteBatcher bgBatcher;
	TextureRegion bgTextR;
	boolean nextScreenMain;
	
	TouchButton btn1;
	TouchButton btn2;
	TouchButton btn3;
	
	public ScreenLangSelect(boolean nextScreenMain) {
		this.nextScreenMain = nextScreenMain;
	}

	@Override
	public void simulate() {}
	
	@Override
	public void resume(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		bgBatcher = new SpriteBatcher(gl, 1, true);
		bgTex = new Texture(gl,"store_background.png");
		bgTextR = new TextureRegion(bgTex, 0f,0f,bgTex.width,bgTex.height);
		
		btn1 = new TouchButton(gl, "language_en.png", 240f, 570, 230, 75, true);
		btn2 = new TouchButton(gl, "language_ja.png", 240f, 400, 230, 75, true);
		btn3 = new TouchButton(gl, "language_ko.png", 240f, 230, 230, 75, true);
		isConstructed = true;
		
		// Runs each time resume builds the resources, and only after they and isConstructed are
		// set; a null parentCaller is skipped.
		if(parentCaller!=null)parentCaller.beginTransition();
	}

	@Override
	public void draw(GL10 gl) {
		if(isConstructed){
			
			bgBatcher.beginBatch(bgTex);
			bgBatcher.drawSpriteA(240f, 400f, 480, 800, bgTextR, 1.00f);
			bgBatcher.endBatch();
			
			if(btn1!=null)btn1.draw(gl);
			if(btn2!=null)btn2.draw(gl);
			if(btn3!=null)btn3.draw(gl);
			
		}else{
			resume(gl);
		}
	}

	@Override
	public void inputProc() {
		if(GameEngine.mTouchHandler!=null){
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			
			for(TouchEvent iTE:mTE){
				
				if(iTE.type == TouchEvent.TOUCH_UP){
					
					if(btn1!=null){
						if(btn1.onTouchUpConfirm(iTE.x, iTE.y)){
							// The buttons are checked one after another, so if a release were
							// confirmed by several, prefLang would end up holding the last one's
							// code.
							GameEngine.prefLang = "en";
							nextScreen();
						}
					}
					if(btn2!=null){
						if(btn2.onTouchUpConfirm(iTE.x, iTE.y)){
							GameEngine.prefLang = "ja";
							nextScreen();
						}
					}
					if(btn3!=null){
						if(btn3.onTouchUpConfirm(iTE.x, iTE.y)){
							GameEngine.prefLang = "ko";
							nextScreen();
						}
					}
					// Reached on every release, even one that hit no button, so applyLocale runs
					// with whatever prefLang currently holds.
					if(DebugMode)Log.d(this.getClass().getName(), "prefLang: "+GameEngine.prefLang);
					GameEngine.applyLocale();
				}
				
				if(iTE.type == TouchEvent.TOUCH_DOWN){
					
					if(btn1!=null)btn1.onTouchDown(iTE.x, iTE.y);
					if(btn2!=null)btn2.onTouchDown(iTE.x, iTE.y);
					if(btn3!=null)btn3.onTouchDown(iTE.x, iTE.y);
				}
				
				if(iTE.type == TouchEvent.TOUCH_DRAGGED){
					
					if(btn1!=null)btn1.onTouchDrag(iTE.x, iTE.y);
					if(btn2!=null)btn2.onTouchDrag(iTE.x, iTE.y);
					if(btn3!=null)btn3.onTouchDrag(iTE.x, iTE.y);
				}
			}
		}
		
	}
	
	private void nextScreen(){
		GameEngine.GEOQueueREMOVE(this);
		// With nextScreenMain false, this screen is removed and no screen is added in its place.
		if(nextScreenMain)GameEngine.GEOQueueADD(new ScreenSplash());
	}

}
