/*
 * Shows a notice over the current view: a full-area tint, a background panel, an icon, one line of
 * text from the marimoStatus_sick_1 string resource and a single button. The first draw call runs
 * resume to build the GL resources, and later draws render the layers back to front. inputProc
 * passes touches to the button, and a confirmed release calls nextScreen, which queues this object
 * for removal in GameEngine.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenMarimoSick extends GameEngineObject
{	
	SpriteBatcher tintBatcher;
	SpriteBatcher bgBatcher;
	SpriteBatcher mBatcher;
	Texture tintTex;
	Texture bgTex;
	Texture mTex;
	TextureRegion tintTexR;
	TextureRegion bgTexR;
	TextureRegion mTexR;
	
	float splashAlpha = 1f;
	boolean isDrawn = false;
	boolean beginNextScreenTransition = false;
	long delayTime;
	boolean breif = false;
	TouchButton btn1;
	
	final GameEngineObject GEOcallback = this;
	/**
	 * The string is read when the object is created, but its texture is only produced later, in
	 * resume.
	 */
	TextureText TT1 = new TextureText( GameEngine.mActivity.getResources().getString(R.string.marimoStatus_sick_1));

	@Override
	public void simulate() 
	{
	}

	@Override
	public void beginTransition() 
	{
		beginNextScreenTransition = true;
	}

	@Override
	public void resume(GL10 gl) 
	{
    	gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Enable Texture Mapping
		gl.glEnable(GL10.GL_TEXTURE_2D); 
		
		// Each of the three layers gets its own single-sprite batcher and texture; the tint uses
		// only a 4x4 pixel corner of its texture, which draw stretches over the whole 480x800
		// area.
		tintBatcher = new SpriteBatcher(gl, 1, false);
		tintTex = new Texture(gl,"bonus_tint.png");
		tintTexR = new TextureRegion(tintTex, 0, 0, 4, 4);
		bgBatcher = new SpriteBatcher(gl, 1, false);
		bgTex = new Texture(gl,"dead_bg.png");
		bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);
		mBatcher = new SpriteBatcher(gl, 1, false);
		mTex = new Texture(gl,"sick_icon.png");
		mTexR = new TextureRegion(mTex, 0, 0, mTex.width, mTex.height);
		
		// The button image follows the language preference; if prefLang contains none of en, ja or
		// ko, btn1 stays null, so the screen shows no button and cannot be dismissed by touch.
		if(GameEngine.prefLang.contains("en"))
		{
			btn1 = new TouchButton(gl, "ok_btn.png", 480/2, 403, 92, 50, true);
		}
		else if(GameEngine.prefLang.contains("ja"))
		{
			btn1 = new TouchButton(gl, "yes_ja.png", 480/2, 403, 92, 50, true);
		}
		else if(GameEngine.prefLang.contains("ko"))
		{
			btn1 = new TouchButton(gl, "yes_ko.png", 480/2, 403, 92, 50, true);
		}
		TT1.resume(gl);
		// Text size, anti-aliasing and an opaque dark color are set after TT1.resume and before
		// rasterize is called.
		TT1.textPaint.setTextSize(18);
		TT1.textPaint.setAntiAlias(true);
		TT1.textPaint.setARGB(0xff, 0x44, 0x3f, 0x37);

		TT1.rasterize(gl);
		
		isConstructed = true;
	}

	@Override
	public void draw(GL10 gl) 
	{
		// Until resume has run, a call to draw only builds the resources and draws nothing that
		// frame.
		if(isConstructed)
		{
			tintBatcher.beginBatch(tintTex);
			tintBatcher.drawSprite((480f/2f), (800f/2f), 480, 800, tintTexR);
			tintBatcher.endBatch();
			bgBatcher.beginBatch(bgTex);
			bgBatcher.drawSprite((480f/2f), (920f/2f), bgTex.width, bgTex.height, bgTexR);
			bgBatcher.endBatch();
			mBatcher.beginBatch(mTex);
			mBatcher.drawSprite((480f/2f), (1012f/2f), mTex.width, mTex.height, mTexR);
			mBatcher.endBatch();
			TT1.draw(gl, 480/2f, 452f);
			
			if(btn1 != null) btn1.draw(gl);
			return;
		}
		resume(gl);
	}

	@Override
	public void inputProc() 
	{
		if(GameEngine.mTouchHandler != null)
		{
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			for(TouchEvent touchEvent: mTE)
			{
				if(touchEvent.type == TouchEvent.TOUCH_UP)
				{
					if(btn1 != null)
					{
						if(btn1.onTouchUpConfirm(touchEvent.x, touchEvent.y)) nextScreen();
					}
				}
				if(touchEvent.type == TouchEvent.TOUCH_DOWN)
				{
					if(btn1 != null) btn1.onTouchDown(touchEvent.x, touchEvent.y);
				}
				
				if(touchEvent.type == TouchEvent.TOUCH_DRAGGED)
				{
					if(btn1 != null) btn1.onTouchDrag(touchEvent.x, touchEvent.y);
				}
			}
			return;
		}
	}
	public void nextScreen()
	{
		GameEngine.GEOQueueREMOVE(this);
	}
}
