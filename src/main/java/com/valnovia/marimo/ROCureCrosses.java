/*
 * One fading cross sprite. Its owner repeatedly calls stepAlpha and stepIndivCrossAnimation, and
 * draw renders the cross at its current alpha and size using crossTex and crossTexR, which the
 * owner must set. When the fade-out ends, the cross asks the owner through ROCureCrossesCallback
 * to remove it.
 */
package com.valnovia.marimo;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

public class ROCureCrosses extends Renderable implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	Texture              crossTex;
	TextureRegion        crossTexR;
	SpriteBatcher	     crossBatcher;
	
	ROCureCrossesCallback parentCaller;
	boolean              alphaPeaked = false;
	
	boolean              isConstructed = false;
	
	
	float	x  = 0,
			y  = 0,
			
			alpha = 0;
	
	int crossType = 0;
	int size	= 5;
	
	public void stepAlpha()
	{		
		if (!alphaPeaked)
		{
			// Alpha rises by 0.16 per call (0.16, 0.32, 0.48, 0.64, 0.80), peaking on the fifth
			// call. It then falls by the same step until it is no longer above zero, and every
			// call after that calls killCross again.
			alpha += 0.16f; // FADE IN UNTIL ALPHA REACHES 0.7f
			if (alpha >= 0.7f)
				alphaPeaked = true;
		}
		else //ALPHA PEAKED
		{
			if (alpha > 0)
				alpha -=  0.16f;
			else
			{
				// DIE CROSS
				parentCaller.killCross(this);
			}
		}
	}

	public void stepIndivCrossAnimation()
	{
		y += 1;
		// Each call adds 1 to y and 2 to size, so after ten calls size is 25.
		size += 2;
	}
	
	
	/*** RENDERABLE METHODS            ***/
	
	@Override public void resume(GL10 gl)
	{
		crossBatcher  = new SpriteBatcher(gl, 1, true);
		isConstructed = true;
	}
	@Override public void draw(GL10 gl)
	{
		// If resume has not run, the first draw only builds the batcher and draws nothing that
		// frame.
		if (isConstructed)
		{
			crossBatcher.beginBatch(crossTex);
			crossBatcher.drawSpriteA(x, y, size, size, crossTexR, alpha);
			crossBatcher.endBatch();
		}
		else resume(gl);
	}
}
