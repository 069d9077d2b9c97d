package com.valnovia.marimo;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

public class ROWaterStars extends Renderable implements Serializable {
	private static final long serialVersionUID = 1L;

	//simple water image that displays stars

	//Callbacks ref
	/*
	 * The parent is told through this when the star should be deleted
	 */
	ROWaterStarsCallback parentCaller;
	
	//gfx
	SpriteBatcher starBatcher;
    Texture starTex;
    TextureRegion starTexR;
	boolean alphaPeaked = false;
	boolean isConstructed = false;
	
	//position vars
	float x = 0f;
	float y = 0f;
	
	//animation vars
	float alpha = 0f;
	
	//sprite source coords selector
	int starType = 0;
	
	/**
	 * Fades in by 0.16 per step until alpha reaches 0.7 (0.8 after five steps), then fades out;
	 * once alpha is not above 0 the parent is asked to remove the star.
	 */
	public
	void stepAlpha() {
		if (!alphaPeaked) {
			alpha += 0.16f;
			
			if (alpha >= 0.7f) {
				alphaPeaked = true;
			}
		} else if (alpha > 0f){
			alpha -= 0.16f;
		} else { //alpha has faded out
			//call parent for deletion
			parentCaller.killStar(this);
		}
	}

	@Override
	public 
	void resume(GL10 gl) {
		starBatcher = new SpriteBatcher(gl, 1, true);
		isConstructed = true;
	}

	@Override
	public
	void draw(GL10 gl) {
		// The first draw only builds the batcher and shows nothing.
		if (isConstructed) {
			starBatcher.beginBatch(starTex);
			starBatcher.drawSpriteA(x, y, 10, 10, starTexR ,alpha);
			starBatcher.endBatch();
		} else {
			resume(gl);
		}
	}
}
