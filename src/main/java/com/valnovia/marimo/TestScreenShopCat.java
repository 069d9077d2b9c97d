/*
 * A placeholder screen that, on its first draw, enables alpha blending and 2D texturing and then
 * draws nothing; any touch-up event in the queue removes it from the engine through
 * GEOQueueREMOVE.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TestScreenShopCat extends GameEngineObject {

	private static final long serialVersionUID = 1L;
    SOtile ms;

	@Override
	public void simulate() {
	}

	@Override
	public void resume(GL10 gl) {
		// Enable Blending
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Enable Textures
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Assign variables
		isConstructed = true;
	}

	@Override
	public void draw(GL10 gl) {
		// Once the screen is built nothing is drawn; until then each draw call runs resume to set
		// the GL state.
		if (isConstructed) {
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
