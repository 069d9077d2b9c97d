/*
 * Steps through the frames of a sprite sheet strip and produces a TextureRegion for the current
 * frame. Frames sit side by side from (x, y), horizontally by default or stacked vertically, and
 * each is frameWidth by frameHeight. Callers move the frame with nextFrame, nextInterFrame or
 * prevFrame, then call getTextureRegion so the region follows the new currentFrame.
 */
package com.valnovia.marimo;

import java.io.Serializable;

public class TextureRegionAnimator implements Serializable {

	private static final long serialVersionUID = 1L;
	Texture mTex;
	TextureRegion mTexRegion = null;
	float x, y, frameWidth, frameHeight, currentFrame = 0.0f;
	/**
	 * Frame indices run from 0 to numKeyframes inclusive, so a strip of 4 frames passes 3.
	 */
	int numKeyframes; // numKeyframes is last keyframe index
	boolean horDir = true, looping;
	/**
	 * prevFrameTime is the wall clock time in ms of the last timed advance; a positive
	 * lastFrameTime adds a hold on the last frame before a looping wrap.
	 */
	long prevFrameTime = 0, lastFrameTime = 0;
	
	public TextureRegionAnimator(Texture theTex, float spriteX, float spriteY, float frameW, float frameH, int startFrame, int numberFrames, boolean looping) {
		mTex = theTex;
		x = spriteX;
		y = spriteY;
		frameWidth = frameW;
		frameHeight = frameH;
		currentFrame = startFrame;
		numKeyframes = numberFrames;
		this.looping = looping;
	}

	public TextureRegionAnimator(Texture theTex, float spriteX, float spriteY, float frameW, float frameH, int startFrame, int numberFrames, boolean looping, boolean hozFrameDirection) {
		horDir = hozFrameDirection;
		mTex = theTex;
		x = spriteX;
		y = spriteY;
		frameWidth = frameW;
		frameHeight = frameH;
		currentFrame = startFrame;
		numKeyframes = numberFrames;
		this.looping = looping;
	}
	
	/**
	 * One region object is created on the first call and then updated in place, so a reference
	 * returned earlier also changes. Example: x 0, frameWidth 32, currentFrame 3 gives a left edge
	 * of 96; fractional frames from nextInterFrame land between cells.
	 */
	public TextureRegion getTextureRegion() {
		if (mTexRegion == null) {
			if (horDir)
				mTexRegion = new TextureRegion(mTex, x + (frameWidth*currentFrame), y, frameWidth, frameHeight);
			else
				mTexRegion = new TextureRegion(mTex, x, y + (frameHeight*currentFrame), frameWidth, frameHeight);			
		} else {
			if (horDir)
				mTexRegion.updateRegion(mTex, x + (frameWidth*currentFrame), y, frameWidth, frameHeight);
			else
				mTexRegion.updateRegion(mTex, x, y + (frameHeight*currentFrame), frameWidth, frameHeight);
		}			
		return mTexRegion;
	}
	
	// return without frame animation control; open to dev
	public void nextFrame(){
		// At the last index a non-looping animation stays put, and a looping one wraps to 0.
		if (currentFrame < numKeyframes) {
			currentFrame += 1;
		} else {
			if (looping)
				currentFrame = 0;
		}
	}

	// internal frame animation control; frameDelay controlled
	public void nextFrame(long frameDelay){
		// Advances at most one frame per call, only after more than frameDelay ms since the last
		// advance; prevFrameTime starts at 0, so the first call advances at once.
		if (System.currentTimeMillis() - prevFrameTime > frameDelay){
			if (currentFrame < numKeyframes) {
				currentFrame += 1;
				prevFrameTime = System.currentTimeMillis();
			} else {
				if (looping) {
					if (lastFrameTime > 0) {
						if ((System.currentTimeMillis()-prevFrameTime) > lastFrameTime) {
							currentFrame = 0;
						}
					} else {
						currentFrame = 0;
					}
				}
			}
		}
	}

	// internal frame animation control; enables inter frame animation with stepsize
	public void nextInterFrame(float stepSize, long frameDelay){
		if (System.currentTimeMillis() - prevFrameTime > frameDelay){
			// The <= test lets currentFrame pass numKeyframes by one step before wrapping: with
			// numKeyframes 3 and step 0.5, 3.0 becomes 3.5 and the next due call resets it to 0.
			if (currentFrame <= numKeyframes) {
				currentFrame += stepSize;
				prevFrameTime = System.currentTimeMillis();
			} else {
				if (looping) {
					if (lastFrameTime > 0) {
						if ((System.currentTimeMillis()-prevFrameTime) > lastFrameTime) {
							currentFrame = 0;
						}
					} else {
						currentFrame = 0;
					}
				}
			}
		}
	}
	
	public void prevFrame(){
		// Stepping back from 0 wraps to the last index only when looping.
		if (currentFrame > 0) {
			currentFrame -= 1;
		} else {
			if (looping)
				currentFrame = numKeyframes;
		}
	}
}
