/*
 * Shows a settings overlay with the marimo's current status and up to six localized buttons, and
 * sends taps to other screens, to browser pages or to a screenshot request. The constructor reads
 * the marimo and its container from the main screen's layers, builds the four status strings once,
 * and starts a credit-balance pull. All GL resources are created in resume, which draw calls on
 * its own until isConstructed is set. After that, draw paints the layers back to front each frame,
 * and inputProc passes every touch event to the buttons. Because the strings are fixed at
 * construction, the stats do not refresh while the screen is open.
 */
package com.valnovia.marimo;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenSettings extends GameEngineObject {

	private static final long serialVersionUID = 1L;

	// Texture
	SpriteBatcher bgBatcher;
	/**
	 * Each sprite has its own batcher of capacity one, its texture and a region covering the part
	 * to draw. All of them are created in resume, so they stay null until the first draw call.
	 */
	Texture bgTex;
	TextureRegion bgTextR;
	
	SpriteBatcher frameBatcher;    
    Texture frameTex;
	TextureRegion frameTexR;
	
	SpriteBatcher marimoSizeBatcher;    
	Texture marimoSizeTex;
    /**
     * Set in resume from the marimo's width to one of three 54x54 cells of the badge sheet.
     */
    TextureRegion marimoSizeTexR;
    
    SpriteBatcher marimoStatsBatcher;    
	Texture marimoStatsTex;
    TextureRegion marimoStatsTexR;
    
    SpriteBatcher settingsHeaderBatcher;    
	Texture settingsHeaderTex;
    TextureRegion settingsHeaderTextR;
    
    // Buttons
    TouchButton btnBack;
    /**
     * These are assigned only when prefLang matches one of the three handled languages, and
     * otherwise stay null. That is why draw and inputProc check each one before use.
     */
    TouchButton btn1;
    TouchButton btn2;
    TouchButton btn3;
    TouchButton btn4;
    TouchButton btn5;
    TouchButton btn6;
    
	/**
	 * The status labels: age, health, water quality and size. Their text is fixed in the
	 * constructor, and resume styles and rasterizes it.
	 */
	TextureText TT1;
	TextureText TT2;
	TextureText TT3;
	TextureText TT4;
	
	/**
	 * Shows the credit balance and also acts as a button that opens the credit shop.
	 */
	ROShopCredits creditBalanceButton;
	
	// Marimo
	GOmarimo mMarimo;
		
	public ScreenSettings(ScreenShopLoadingScreen parentCallback){
		parentCaller = parentCallback;
		// Layer 12 of the main screen is cast to the marimo, and layer 13 to its container, to
		// read water quality. The screen depends on those layer indices holding these types.
		mMarimo = (GOmarimo)((ScreenMain)GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(12);
		
		
    	// Age in whole days. The long division by 86400000 ms happens before Math.round, so
    	// partial days are already dropped. For example, 3 days 5 hours gives 3.
    	TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimoStatus_age) + ": " + Math.round((System.currentTimeMillis() - mMarimo.marimobday)/86400000L) + " " + GameEngine.mActivity.getResources().getString(R.string.days));
    	TT2 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimoStatus_health) + ": " + mMarimo.marimoHealth);
    	TT3 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimoStatus_waterQuality) + ": " + ((GOcontainer)((ScreenMain)GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(13)).waterQuality);
    	TT4 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.marimoStatus_size) + ": " + (int)mMarimo.width);
    	
    	creditBalanceButton = new ROShopCredits();
    	// Starts fetching the balance now, so it may already be known when resume and draw first
    	// use the widget.
    	creditBalanceButton.clientPullCreditBalance();
    	
	}
	
	/**
	 * Does nothing per tick, so nothing on this screen animates or updates over time.
	 */
	@Override
	public void simulate() {
	}

	@Override
	public void resume(GL10 gl) {
    	
    	// Alpha blending lets the transparent parts of the PNG sprites show the layers beneath
    	// them.
    	gl.glEnable(GL10.GL_BLEND);
    	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		bgBatcher = new SpriteBatcher(gl, 1, true);
		bgTex = new Texture(gl, "store_background.png");
		bgTextR = new TextureRegion(bgTex, 0,0,bgTex.width, bgTex.height);

		frameBatcher = new SpriteBatcher(gl, 1, true);
		frameTex = new Texture(gl, "store_frame_coin.png");
		frameTexR = new TextureRegion(frameTex, 0,0,frameTex.width, frameTex.height);

		marimoSizeBatcher = new SpriteBatcher(gl, 1, true);
		marimoSizeTex = new Texture(gl, "igo_size_badges.png");
		// size badge: small, medium or large
		if (mMarimo.width <= 80.0f){
			// Widths up to 80 use the cell at x 0, up to 120 the cell at x 55, and anything larger
			// the cell at x 110. For example, width 100 picks x 55.
			marimoSizeTexR = new TextureRegion(marimoSizeTex, 0.0f,0.0f,54.0f, 54.0f);
		}else if(mMarimo.width <= 120.0f){
			marimoSizeTexR = new TextureRegion(marimoSizeTex, 55.0f,0.0f,54.0f, 54.0f);
		}else{
			marimoSizeTexR = new TextureRegion(marimoSizeTex, 110.0f,0.0f,54.0f, 54.0f);
		}

		marimoStatsBatcher = new SpriteBatcher(gl, 1, true);
		marimoStatsTex = new Texture(gl, "marimo_stats_bg.png");
		marimoStatsTexR = new TextureRegion(marimoStatsTex, 0,0,marimoStatsTex.width, marimoStatsTex.height);
		
		settingsHeaderBatcher = new SpriteBatcher(gl, 1, true);
		// Checked in the order en, ja, ko with contains, so the first tag found in prefLang
		// decides the header and button images.
		if(GameEngine.prefLang.contains("en")){
			settingsHeaderTex = new Texture(gl, "settings_en.png", true);
			btn1 = new TouchButton(gl, "select_language_en.png", 118.0f, 358.0f, 182.0f, 60.0f, true);
			btn2 = new TouchButton(gl, "credits_en.png", 118.0f, 259.0f, 182.0f, 60.0f, true);
			btn3 = new TouchButton(gl, "backup_en.png", 118.0f, 155.0f, 182.0f, 60.0f, true);
			btn4 = new TouchButton(gl, "help_en.png", 363.0f, 358.0f, 182.0f, 60.0f, true);
			btn5 = new TouchButton(gl, "contact_en.png", 363.0f, 259.0f, 182.0f, 60.0f, true);
			btn6 = new TouchButton(gl, "share_en.png", 363.0f, 155.0f, 182.0f, 60.0f, true);
		}else if(GameEngine.prefLang.contains("ja")){
			settingsHeaderTex = new Texture(gl, "settings_ja.png", true);
			btn1 = new TouchButton(gl, "select_language_ja.png", 118.0f, 358.0f, 182.0f, 60.0f, true);
			btn2 = new TouchButton(gl, "credits_ja.png", 118.0f, 259.0f, 182.0f, 60.0f, true);
			btn3 = new TouchButton(gl, "backup_ja.png", 118.0f, 155.0f, 182.0f, 60.0f, true);
			btn4 = new TouchButton(gl, "help_ja.png", 363.0f, 358.0f, 182.0f, 60.0f, true);
			btn5 = new TouchButton(gl, "contact_ja.png", 363.0f, 259.0f, 182.0f, 60.0f, true);
			btn6 = new TouchButton(gl, "share_ja.png", 363.0f, 155.0f, 182.0f, 60.0f, true);
		}else if(GameEngine.prefLang.contains("ko")){
			settingsHeaderTex = new Texture(gl, "settings_ko.png", true);
			btn1 = new TouchButton(gl, "select_language_ko.png", 118.0f, 358.0f, 182.0f, 60.0f, true);
			btn2 = new TouchButton(gl, "credits_ko.png", 118.0f, 259.0f, 182.0f, 60.0f, true);
			btn3 = new TouchButton(gl, "backup_ko.png", 118.0f, 155.0f, 182.0f, 60.0f, true);
			btn4 = new TouchButton(gl, "help_ko.png", 363.0f, 358.0f, 182.0f, 60.0f, true);
			btn5 = new TouchButton(gl, "contact_ko.png", 363.0f, 259.0f, 182.0f, 60.0f, true);
			btn6 = new TouchButton(gl, "share_ko.png", 363.0f, 155.0f, 182.0f, 60.0f, true);
		}
		settingsHeaderTextR = new TextureRegion(settingsHeaderTex, 0,0,settingsHeaderTex.width, settingsHeaderTex.height);
		
		// Created outside the language branches, so the back button exists whatever prefLang
		// holds.
		btnBack = new TouchButton(gl, "back_btn.png", 30.0f, 772.0f, 39.0f, 39.0f, true);
		
		// TT1's paint is configured first because the other three labels reuse it.
		TT1.resume(gl);
    	TT1.textPaint.setTextSize(18.0f);
    	TT1.textPaint.setAntiAlias(true);
    	TT1.textPaint.setARGB(0xff, 0x44, 0x3f, 0x37);
		TT1.rasterize(gl);
		
		TT2.resume(gl);
    	// This shares the same Paint object rather than copying its settings, so changing one
    	// label's paint changes all four. It must be assigned before rasterize for the style to
    	// apply.
    	TT2.textPaint = TT1.textPaint;
		TT2.rasterize(gl);

		TT3.resume(gl);
    	TT3.textPaint = TT1.textPaint;
		TT3.rasterize(gl);
		
		TT4.resume(gl);
    	TT4.textPaint = TT1.textPaint;
		TT4.rasterize(gl);
		
		creditBalanceButton.resume(gl);
	
		// Set only after every resource exists, so draw never renders half-built fields. The
		// parent is then told to start its transition.
		isConstructed = true;
		if(parentCaller != null) parentCaller.beginTransition();
	}

	@Override
	public void draw(GL10 gl) {
		// Until resume has run, a frame draws nothing and builds the resources instead.
		if (isConstructed){
			
			bgBatcher.beginBatch(bgTex);
    		// A 480x800 quad centred at (240, 400) fills the whole coordinate space the screen
    		// draws in.
    		bgBatcher.drawSpriteA(240.0f, 400.0f, 480.0f, 800.0f, bgTextR, 1.0f);
			bgBatcher.endBatch();

			frameBatcher.beginBatch(frameTex);
    		frameBatcher.drawSpriteA(240.0f, 400.0f, 480.0f, 800.0f, frameTexR, 1.0f);
			frameBatcher.endBatch();

			settingsHeaderBatcher.beginBatch(settingsHeaderTex);
    		settingsHeaderBatcher.drawSpriteA(240.0f, 640.0f, settingsHeaderTex.width, settingsHeaderTex.height, settingsHeaderTextR, 1.0f);
			settingsHeaderBatcher.endBatch();

			marimoStatsBatcher.beginBatch(marimoStatsTex);
    		marimoStatsBatcher.drawSpriteA(240.0f, 480.0f, marimoStatsTex.width, marimoStatsTex.height, marimoStatsTexR, 1.0f);
			marimoStatsBatcher.endBatch();
			
			mMarimo.mBatcher.beginBatch(mMarimo.mTex);
			// A marimo with health above 50 is drawn untinted. At 50 or below, the last three
			// colour arguments use marimoHealthColor.
			if (mMarimo.marimoHealth > 50){
	    		// The preview is capped at 100x100 so it fits the stats panel. For example, width
	    		// 130 is drawn at 100x100, while width 90 keeps its own width and height.
	    		if (mMarimo.width <= 100.0f){
	    			mMarimo.mBatcher.drawSpriteA(95.0f, 480.0f, mMarimo.width,mMarimo.height,mMarimo.mTexR,1.0f,1.0f,1.0f,1.0f);
	    		}else{
	    			mMarimo.mBatcher.drawSpriteA(95.0f, 480.0f, 100.0f, 100.0f, mMarimo.mTexR, 1.0f,1.0f,1.0f,1.0f);
	    		}
			}else{
	    		if (mMarimo.width <= 100.0f){
	    			mMarimo.mBatcher.drawSpriteA(95.0f, 480.0f, mMarimo.width, mMarimo.height, mMarimo.mTexR, 1.0f,
		    				mMarimo.marimoHealthColor, mMarimo.marimoHealthColor, mMarimo.marimoHealthColor);
	    		}else{
	    			mMarimo.mBatcher.drawSpriteA(95.0f, 480.0f, 100.0f, 100.0f, mMarimo.mTexR, 1.0f,
		    				mMarimo.marimoHealthColor, mMarimo.marimoHealthColor, mMarimo.marimoHealthColor);
	    		}
			}
			mMarimo.mBatcher.endBatch();
    		
    		// Buttons come after the panels so they sit on top of them.
    		btnBack.draw(gl);
    		if(btn1 != null) btn1.draw(gl);
    		if(btn2 != null) btn2.draw(gl);
    		if(btn3 != null) btn3.draw(gl);
    		if(btn4 != null) btn4.draw(gl);
    		if(btn5 != null) btn5.draw(gl);
    		if(btn6 != null) btn6.draw(gl);
    		
			// Age, health and water quality stack in the left column. Size is drawn to the right,
			// beside its badge.
			TT1.drawLeftAnchor(gl, 171.0f, 509.0f);
			TT2.drawLeftAnchor(gl, 171.0f, 480.0f);
			TT3.drawLeftAnchor(gl, 171.0f, 445.0f);
			TT4.drawLeftAnchor(gl, 340.0f, 509.0f);
			
			marimoSizeBatcher.beginBatch(marimoSizeTex);
			marimoSizeBatcher.drawSpriteA(390.0f, 460.0f, 50, 50, marimoSizeTexR, 1.0f);
			marimoSizeBatcher.endBatch();

			creditBalanceButton.draw(gl);
    		
    	} else {
    		resume(gl);
    	}
	}

	@Override
	public void inputProc() {
		if(GameEngine.mTouchHandler != null){
    		List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
    		for(TouchEvent touchEvent : mTE){
        		// Each button is tested with its own if, not else-if, so one release can trigger
        		// every button whose area contains the point.
        		if(touchEvent.type == TouchEvent.TOUCH_UP){
        			if(btnBack.onTouchUpConfirm(touchEvent.x, touchEvent.y)){
        				// Leaving only removes this screen. The marimo and the main screen are
        				// untouched.
        				GameEngine.GEOQueueREMOVE(this);
        			}
        			if(btn1 != null && btn1.onTouchUpConfirm(touchEvent.x, touchEvent.y)){
        				GameEngine.GEOQueueADD(new ScreenLangSelect(false));
        			}
        			if(btn2 != null && btn2.onTouchUpConfirm(touchEvent.x, touchEvent.y)){
        				// Opens an external browser page, passing the current language as the
        				// prefLang query parameter.
        				Uri uriUrl = Uri.parse("http://apps.vendor.example/marimo/app_credits.php?prefLang=" + GameEngine.prefLang);
    					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    					GameEngine.mActivity.startActivity(launchBrowser);
        			}
        			if(btn3 != null && btn3.onTouchUpConfirm(touchEvent.x, touchEvent.y)){
        				GameEngine.GEOQueueADD(new ScreenBackupPreamble(null));
        			}
        			if(btn4 != null && btn4.onTouchUpConfirm(touchEvent.x, touchEvent.y)){
        				Uri uriUrl = Uri.parse("http://apps.vendor.example/marimo/app_help.php?prefLang=" + GameEngine.prefLang);
    					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    					GameEngine.mActivity.startActivity(launchBrowser);
        			}
        			if(btn5 != null && btn5.onTouchUpConfirm(touchEvent.x, touchEvent.y)){
        				GameEngine.GEOQueueADD(new ScreenSupportPreamble(null));
        			}
        			if(btn6 != null && btn6.onTouchUpConfirm(touchEvent.x, touchEvent.y)){
        				// Removes this screen and raises the engine-wide screenshot flag in the
        				// same tap.
        				if (DebugMode) Log.d(this.getClass().getName(), "saveScreenShot triggered");
        				GameEngine.GEOQueueREMOVE(this);
        				GameEngine.saveScreenShot = true;
        			}
        			if(creditBalanceButton != null && creditBalanceButton.onTouchUpConfirm(touchEvent.x, touchEvent.y)){
        				GameEngine.GEOQueueADD(new ScreenShopBuyCredits(null));
        			}
        			
        		}
        		
        		// Presses and drags go to every button so each can track the gesture that
        		// onTouchUpConfirm later judges.
        		if(touchEvent.type == TouchEvent.TOUCH_DOWN){
        			btnBack.onTouchDown(touchEvent.x, touchEvent.y);
        			if(btn1 != null) btn1.onTouchDown(touchEvent.x, touchEvent.y);
        			if(btn2 != null) btn2.onTouchDown(touchEvent.x, touchEvent.y);
        			if(btn3 != null) btn3.onTouchDown(touchEvent.x, touchEvent.y);
        			if(btn4 != null) btn4.onTouchDown(touchEvent.x, touchEvent.y);
        			if(btn5 != null) btn5.onTouchDown(touchEvent.x, touchEvent.y);
        			if(btn6 != null) btn6.onTouchDown(touchEvent.x, touchEvent.y);
        			if(creditBalanceButton != null) creditBalanceButton.onTouchDown(touchEvent.x, touchEvent.y);
        		}
        		
        		if(touchEvent.type == TouchEvent.TOUCH_DRAGGED){
        			btnBack.onTouchDrag(touchEvent.x, touchEvent.y);
        			if(btn1 != null) btn1.onTouchDrag(touchEvent.x, touchEvent.y);
        			if(btn2 != null) btn2.onTouchDrag(touchEvent.x, touchEvent.y);
        			if(btn3 != null) btn3.onTouchDrag(touchEvent.x, touchEvent.y);
        			if(btn4 != null) btn4.onTouchDrag(touchEvent.x, touchEvent.y);
        			if(btn5 != null) btn5.onTouchDrag(touchEvent.x, touchEvent.y);
        			if(btn6 != null) btn6.onTouchDrag(touchEvent.x, touchEvent.y);
        			if(creditBalanceButton != null) creditBalanceButton.onTouchDrag(touchEvent.x, touchEvent.y);
        		}
			}
			

				
    	}
	}
	
	private void nextScreen(){
	}

}
