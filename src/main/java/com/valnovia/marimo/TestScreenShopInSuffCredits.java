/*
 * A screen showing one full-screen image with a back button and a buy-credits button. The first
 * draw call runs resume, which sets blending and builds the batcher, texture and buttons; later
 * draws render the image at splashAlpha and then both buttons. inputProc drains pending touches:
 * touch-downs go to both buttons, touch-ups are checked against both, and only a confirmed back
 * press removes the screen.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TestScreenShopInSuffCredits extends GameEngineObject {

	SpriteBatcher batcher;
	Texture mTex;
	TextureRegion mTexR;

	float splashAlpha = 1f;
	long delayTime;
	boolean isDrawn = false;
	boolean beginNextScreenTransition = false;
	final GameEngineObject GEOcallback = this;
	TouchButton btnBack;
	TouchButton btnBuyCredits;
    public TestScreenShopInSuffCredits(GameEngineObject callBack){
    }

	@Override
	public void simulate() {
	}
	
	@Override
	public void beginTransition(){
		beginNextScreenTransition = true;
	}

	@Override
	public void resume(GL10 gl) {
		// Enable Blending
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Enable Textures
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
        // Setup Sprite Batcher
        batcher = new SpriteBatcher(gl, 1, true);
        mTex = new Texture(gl, "test-texture.png");
        mTexR = new TextureRegion(mTex, 0, 0, 32, 32);
        
        // Reset on each resume so a rebuilt screen starts fully opaque.
        splashAlpha = 1f;
        btnBack = new TouchButton(gl, "button.png", 50, 750, 76, 76, true);
        btnBuyCredits = new TouchButton(gl, "button.png", 300, 50, 100, 50, true);

		// Assign variables
		isConstructed = true;
	}

	@Override
	public void draw(GL10 gl) {
		if (isConstructed) {
			batcher.beginBatch(mTex);
	        batcher.drawSpriteA(240, 400, 480, 800, mTexR, splashAlpha);
	        batcher.endBatch();
	        
	        // Draw Buttons
	        btnBack.draw(gl);
	        btnBuyCredits.draw(gl);
		} else {
			resume(gl);
		}
	}

	@Override
	public void inputProc() {
		if(GameEngine.mTouchHandler != null){
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			for(TouchEvent curTE: mTE){
				// Touch up
				if(curTE.type == TouchEvent.TOUCH_UP){
					// Removal needs onTouchUpConfirm to return true for this touch point; any
					// other touch-up leaves the screen in place.
					if(btnBack.onTouchUpConfirm(curTE.x, curTE.y)){
						nextScreen();
					}
					// Its result is not used, so a confirmed press here leaves the screen in
					// place.
					btnBuyCredits.onTouchUpConfirm(curTE.x, curTE.y);
				}
				// Touch down
				if(curTE.type == TouchEvent.TOUCH_DOWN){
					btnBack.onTouchDown(curTE.x, curTE.y);
					btnBuyCredits.onTouchDown(curTE.x, curTE.y);
				}
			}
		}
	}
	private void nextScreen(){
		GameEngine.GEOQueueREMOVE(this);
	}
}
