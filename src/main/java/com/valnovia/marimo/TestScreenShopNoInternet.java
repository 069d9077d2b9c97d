/*
 * A screen that, on its first draw, builds a sprite batcher and texture; every later frame draws
 * one 32 by 32 region stretched to 480 by 800 at full opacity, and any touch-up removes it. Unlike
 * the other shop screens, resume here leaves the blend and texture enable state as it finds it.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TestScreenShopNoInternet extends GameEngineObject {

	SpriteBatcher batcher;
	Texture mTex;
	TextureRegion mTexR;

	boolean isDrawn = false;

	@Override
	public void simulate() {
	}

	@Override
	public void resume(GL10 gl) {

        // Setup Sprite Batcher
        batcher = new SpriteBatcher(gl, 1, true);
        mTex = new Texture(gl, "test-texture.png");
        mTexR = new TextureRegion(mTex, 0, 0, 32, 32);

		// Assign variables
		isConstructed = true;
	}

	@Override
	public void draw(GL10 gl) {
		if (isConstructed) {
			batcher.beginBatch(mTex);
	        // The alpha argument is fixed at 1, so the image is drawn fully opaque.
	        batcher.drawSpriteA(240, 400, 480, 800, mTexR, 1);
	        batcher.endBatch();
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
					nextScreen();
				}
			}
		}
	}
	private void nextScreen(){
		GameEngine.GEOQueueREMOVE(this);
	}
}
