/*
 * One fading sun sprite, driven by its owner through stepAlpha and stepIndivSunsAnimation. draw
 * renders it at its current alpha and size using the owner-supplied sunTex and sunTexR. Once the
 * fade-out ends, the sun calls killSun on its ROFeedSunsCallback.
 */
package com.valnovia.marimo;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

public class ROFeedSuns extends Renderable implements Serializable
{
	private static final long serialVersionUID = 1L;

	Texture              sunTex;
	TextureRegion        sunTexR;
	SpriteBatcher	     sunsBatcher;
	
	ROFeedSunsCallback   parentCaller;
	boolean              alphaPeaked = false;
	
	boolean              isConstructed = false;
	
	
	float	x  = 0,
			y  = 0,
			
			alpha = 0;
	
	int sunType = 0;
	int size	= 5;
	
	public void stepAlpha()
	{		
		if (!alphaPeaked)
		{
			// Same fade as the crosses: five steps of 0.16 up to 0.80, then down until alpha is no
			// longer above zero, after which every call invokes killSun.
			alpha += 0.16f;
			
			if (alpha >= .7f)
				alphaPeaked = true;
		}
		else //ALPHA PEAKED
		{
			if (alpha > 0)
				alpha -=  0.16f;
			else
			{
				// DIE SUN
				parentCaller.killSun(this);	
			}
		}
	}

	public void stepIndivSunsAnimation()
	{
		y -= 1;
		// After ten calls size is 45 and y is 10 lower.
		size += 4;
	}
	
	
	/*** RENDERABLE METHODS            ***/
	
	@Override public void resume(GL10 gl)
	{
		sunsBatcher  = new SpriteBatcher(gl, 1, true);
		isConstructed = true;
	}
	
	@Override public void draw(GL10 gl)
	{
		// If resume has not run, the first draw only builds the batcher and draws nothing that
		// frame.
		if (isConstructed)
		{
			sunsBatcher.beginBatch(sunTex);
			sunsBatcher.drawSpriteA(x, y, size, size, sunTexR, alpha);
			sunsBatcher.endBatch();
		}
		else resume(gl);
	}
}
