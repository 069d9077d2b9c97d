/*
 * Asks the player to confirm switching to a smaller bowl while the marimo is too big for it,
 * showing two buttons over a tinted full-screen layer. The ScreenShopCatBowl passed in is kept so
 * that a confirmation can call its equipCurrentMainItm. Resources load lazily on the first draw
 * via resume. Pressing the first button only closes the dialog. Pressing the second one closes it,
 * equips the item through the parent, and then calls forceFitMarimoToContainer on the GOmarimo
 * taken from the main screen's layer list.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenBowlDownsizeConfirm extends GameEngineObject {
	
	
	Texture mTex, tintTex, bgTex;
	TextureRegion mTexR, tintTexR, bgTexR;
	SpriteBatcher mBatcher, tintBatcher, bgBatcher;
	TouchButton btn1, btn2;
	long delayTime;
	float splashAlpha = 1.0f;
	boolean isDrawn = false;
	boolean beginNextScreenTransition = false;
	boolean breif = false;
	
	ScreenShopCatBowl parentCallback;
	
	TextureText TT1;
	
	/**
	 * A null parent is allowed: inputProc then skips the equip step, but it still forces the
	 * marimo fit.
	 */
	public ScreenBowlDownsizeConfirm(ScreenShopCatBowl screenShopCatBowlParent){
		parentCallback = screenShopCatBowlParent;
		TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimo_container_too_small_1));
	}
	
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
		tintTexR = new TextureRegion(tintTex, 0f, 0f, 4, 4);
		
		//dialog bg
		bgBatcher = new SpriteBatcher(gl, 1, false);
		bgTex = new Texture(gl, "sick_bg.png");
		bgTexR = new TextureRegion(bgTex, 0f, 0f, bgTex.width, bgTex.height);
		
		//dialog marimo
		mBatcher = new SpriteBatcher(gl, 1, false);
		mTex = new Texture(gl, "toobig_icon.png");
		mTexR = new TextureRegion(mTex, 0f, 0f, mTex.width,mTex.height);
		
		// btn1 is the "no" button at x 177 and btn2 the "yes" button at x 308. Languages other
		// than en, ja or ko leave both null, so neither is drawn or can be pressed.
		if (GameEngine.prefLang.contains("en")){
			btn1 = new TouchButton(gl, "no_en.png", 177, 403, 92, 50, true);
			btn2 = new TouchButton(gl, "yes_en.png", 308, 403, 92, 50, true);
		} else if (GameEngine.prefLang.contains("ja")){
			btn1 = new TouchButton(gl, "no_ja.png", 177, 403, 92, 50, true);
			btn2 = new TouchButton(gl, "yes_ja.png", 308, 403, 92, 50, true);
		} else if (GameEngine.prefLang.contains("ko")){
			btn1 = new TouchButton(gl, "no_ko.png", 177, 403, 92, 50, true);
			btn2 = new TouchButton(gl, "yes_ko.png", 308, 403, 92, 50, true);
		}
		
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
			tintBatcher.beginBatch(tintTex);
			tintBatcher.drawSprite(240, 400, 480, 800, tintTexR);
			tintBatcher.endBatch();
			
			bgBatcher.beginBatch(bgTex);
			bgBatcher.drawSprite(240, 484, bgTex.width, bgTex.height, bgTexR);
			bgBatcher.endBatch();

			mBatcher.beginBatch(mTex);
			mBatcher.drawSprite(240, 506, mTex.width,mTex.height, mTexR);
			mBatcher.endBatch();
			
			// The text is placed at y 567, above the icon at 506, and the background is centred at
			// 484 so that it spans the text, the icon and the buttons at 403.
			TT1.draw(gl, 240, 567);
			if (btn1 != null) btn1.draw(gl);
			if (btn2 != null) btn2.draw(gl);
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
				event = mTE.get(i);
				// 1 = up, 0 = down, 2 = drag
				if (event.type == TouchEvent.TOUCH_UP) {
					// Both buttons are tested against the same release with independent ifs, so
					// each one's onTouchUpConfirm runs on every release.
					if(btn1 != null && btn1.onTouchUpConfirm(event.x, event.y)){
						//cancel
						nextScreen();
					}
					// nextScreen is queued first, and the equip and fit work still runs in the
					// same call afterwards.
					if(btn2 != null && btn2.onTouchUpConfirm(event.x, event.y)){
						//ok
						nextScreen();
						//send reequip request
						ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
						GOmarimo mm = (GOmarimo)mo.lsScreenMain.getLayer(12);
						// The item is equipped before the fit so that forceFitMarimoToContainer
						// works against the newly equipped container.
						if(parentCallback != null){
							//do new marimo item equip
							parentCallback.equipCurrentMainItm();
						}
						//do force marimo size fit to new item container
						mm.forceFitMarimoToContainer();
					}
				}
				if(event.type == TouchEvent.TOUCH_DOWN){
					if(btn1 != null) btn1.onTouchDown(event.x, event.y);
					if(btn2 != null) btn2.onTouchDown(event.x, event.y);
				}
				if(event.type == TouchEvent.TOUCH_DRAGGED){
					if (btn1 != null) btn1.onTouchDrag(event.x, event.y);
					if (btn2 != null) btn2.onTouchDrag(event.x, event.y);
				}
			}
		}
	}
	
	public void nextScreen(){
		GameEngine.GEOQueueREMOVE(this);
	}
	
}
