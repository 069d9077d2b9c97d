/*
 * Test screen for sprite batching and animated textures. It tiles 1500 copies of an animated 16x16
 * sprite across the screen and draws a rasterized text texture through a second animator whose
 * regions are one eighth of the texture's height. resume sets up blending, loads the sprite sheet,
 * rasterizes the text and builds both animators, and draw calls resume until isConstructed is set.
 * simulate advances the animators only after construction, because they are null before resume.
 */
package com.valnovia.marimo;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TestScreenAnimation extends GameEngineObject {

	Texture mtex;
	SpriteBatcher batcher;
	TextureRegionAnimator animation;
	
	public TestScreenAnimation() {
		super();
	}

	@Override
	public void simulate() {
		
		if (isConstructed) {
			animation.nextFrame();
            scrollani.nextInterFrame(0.010f, 10L);
		}

	}

	/**
	 * The text is paired with 200; resume rasterizes it with an 80-pixel red paint.
	 */
	TextureText TT1 = new TextureText("Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. ", 200);
	float tBoxX = 240, tBoxY = 400;
	TextureRegionAnimator scrollani;
	SpriteBatcher scrollBatcher;
	List<TouchEvent> mTE = new ArrayList<TouchEvent>();

	@Override
	public void resume(GL10 gl) {

		if (DebugMode)
			Log.d(this.getClass().getName(), "resume");

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// create a sprite batcher for 1500 sprites
		batcher = new SpriteBatcher(gl, 1500, false);

		// load the textures
		mtex = new Texture(gl, "240jump.png");

		animation = new TextureRegionAnimator(mtex, 0, 0, 64, 64, 0, 10, true);

        // scroller

		scrollBatcher = new SpriteBatcher(gl, 5, false);

		TT1.textPaint.setTextSize(80);
		TT1.textPaint.setColor(Color.RED);
		TT1.rasterize(gl);

        // Each region is the full texture width and one eighth of its height.
        scrollani = new TextureRegionAnimator(TT1.getTexture(), 0, 0, TT1.getTexture().width, TT1.getTexture().height / 8, 0, 7, true, false);

        scrollani.lastFrameTime = 1000L; // reset the last frame time

		isConstructed = true;

	}

	@Override
	public void draw(GL10 gl) {
		if (isConstructed) {

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			// glClear uses the clear colour already set, so this colour applies from the next
			// frame on.
			gl.glClearColor(1, 1, 1, 1);

			batcher.beginBatch(mtex);

			int x = 8, y = 8;
			// Rows hold 30 tiles: x runs 8 to 472 in steps of 16, then wraps and y rises by 16.
			// 1500 tiles make 50 rows, so the last row sits at y 792.
			for (int i = 0; i < 1500; i++) {

				// tBoxX and tBoxY are not changed in this class, so the offset stays zero.
				batcher.drawSprite(x + (tBoxX - 240) / 2, y + (tBoxY - 400) / 2, 16, 16, animation.getTextureRegion());

				if (x < 472)
					x += 16;
				else {
					x = 8;
					y += 16;
				}
			}

			batcher.endBatch();

			scrollBatcher.beginBatch(TT1.getTexture());
            // The text sprite's height is fixed at 256, whatever the region's pixel height.
            scrollBatcher.drawSprite(tBoxX, tBoxY, TT1.width(), 256, scrollani.getTextureRegion());
            scrollBatcher.endBatch();

		} else
			resume(gl);
	}

	@Override
	public void inputProc() {
        // abort if no events to process
        if (GameEngine.mTouchHandler == null) {
            return;
        }

        List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
        
        for (TouchEvent touchEvent : mTE) {
        	 int type = touchEvent.type;
		}
		
	}
}
