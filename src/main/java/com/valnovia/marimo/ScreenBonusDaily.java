/*
 * Shows a daily check-in reward: a full-screen tint, a 476x187 reward image picked by the bonus
 * level passed to the constructor, and two lines of text below it. As in the other screens, the
 * first draw runs resume to load textures and rasterize the text, and later draws paint them. Any
 * touch release calls nextScreen, which passes this object to GameEngine.GEOQueueREMOVE.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenBonusDaily extends GameEngineObject {

	Texture dialogTex, bgTex;
	TextureRegion dialogTexR, bgTexR;
	SpriteBatcher dialogBatcher, dblBatcher, bgBatcher;
	boolean isDrawn = false;
	TextureText dailyBonusLine1, dailyBonusLine2;
	int bonusLevel;	//selects the reward image
	
	/**
	 * Both text objects are created here, so GameEngine.mActivity must be available when the
	 * screen is built; rasterizing waits for resume.
	 */
	public ScreenBonusDaily(int _bonusLevel){
		bonusLevel = _bonusLevel;
		//bonus words
		dailyBonusLine1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.bonus_daily_checkin_1));
		dailyBonusLine2 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.bonus_daily_checkin_2));	
	}
	
	@Override
	public void simulate() {
	}

	@Override
	public void resume(GL10 gl){
		
		//background tint
		bgBatcher = new SpriteBatcher(gl, 1, true);
		dialogBatcher = new SpriteBatcher(gl, 1, true);
		dblBatcher = new SpriteBatcher(gl, 1, true);
		
		bgTex = new Texture(gl, "bonus_tint.png");
		bgTexR = new TextureRegion(bgTex, 0f, 0f, 4, 4);
		
		//change reward image based on level
		switch(bonusLevel){
			case 0:{dialogTex = new Texture(gl, "test-texture.png"); break;}
			case 1:{dialogTex = new Texture(gl, "bonus1.png"); break;}
			case 2:{dialogTex = new Texture(gl, "bonus2.png"); break;}
			case 3:{dialogTex = new Texture(gl, "bonus3.png"); break;}
			case 4:{dialogTex = new Texture(gl, "bonus4.png"); break;}
			case 5:{dialogTex = new Texture(gl, "bonus5.png"); break;}
			default:{dialogTex = new Texture(gl, "bonus5.png"); break;}
		}
		
		// A fixed 476x187 region is used whatever image was loaded, which matches the size draw
		// uses for the dialog.
		dialogTexR = new TextureRegion(dialogTex, 0f, 0f, 476, 187);
		
		//bonus info
		dailyBonusLine1.resume(gl);
		dailyBonusLine1.textPaint.setTextSize(14f);
		dailyBonusLine1.textPaint.setAntiAlias(true);
		dailyBonusLine1.textPaint.setARGB(0xff, 0x89, 0x89, 0x89);
		dailyBonusLine1.rasterize(gl);
	
		dailyBonusLine2.resume(gl);
		dailyBonusLine2.textPaint = dailyBonusLine1.textPaint;
		dailyBonusLine2.rasterize(gl);
		
		isConstructed = true;
	}
	
	@Override
	public void draw(GL10 gl) {
		//do initialize
		if (isConstructed) {
			//background draw
			bgBatcher.beginBatch(bgTex);
			// The tint is drawn first so the reward image and both text lines, at y 341 and 325,
			// sit on top of it.
			bgBatcher.drawSpriteA(240, 400, 480, 800, bgTexR, 1f);
			bgBatcher.endBatch();
			//dialog draw
			dialogBatcher.beginBatch(dialogTex);
			dialogBatcher.drawSpriteA(240, 400, 476, 187, dialogTexR, 1f );
			dialogBatcher.endBatch();
			//bonus info
			dailyBonusLine1.draw(gl, 240, 341);
			dailyBonusLine2.draw(gl, 240, 325);
		} else {
			resume(gl);
		}
	}

	@Override
	public void inputProc() {
		if (GameEngine.mTouchHandler != null){
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			int len = mTE.size();
			TouchEvent event;
			for(int i=0; i < len; i++){
				// Only TOUCH_UP is acted on and there is no button hit test, so a release anywhere
				// dismisses the screen; if one batch holds two releases, nextScreen is called
				// twice.
				event = mTE.get(i);
				// 1 = touch up
				if (event.type == TouchEvent.TOUCH_UP)nextScreen();
			}
		}
	}
	
	private void nextScreen(){
		GameEngine.GEOQueueREMOVE(this);
	}
	
}
