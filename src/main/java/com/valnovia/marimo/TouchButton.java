/*
 * Draws an on-screen button as a textured sprite and hit-tests touches against a rectangle centred
 * on (x, y). Touch input flows through onTouchDown, onTouchDrag and onTouchUpConfirm, and
 * onTouchedDown records whether a press is in progress. draw shades the sprite while the button is
 * pressed or inactive. flagNewTexture only records a name, and the next draw loads that texture,
 * because a GL10 is available there.
 */
package com.valnovia.marimo;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

public class TouchButton implements Serializable {

	SpriteBatcher btnBatcher;
	Texture btnTex;
	TextureRegion btnTexR;
	
	float x, y, width, height;
	float normalR, normalG, normalB, pressedR, pressedG, pressedB;
	/**
	 * Scales the normal colours when shaded, so 1.0 becomes 0.6.
	 */
	float shadedMult = 0.6f;
	float normalAlpha, pressedAlpha;
	boolean isActive = true;

	boolean onTouchedDown = false;

	boolean pendNewTexture = false;
	String pendNewTextureName;
	
	/**
	 * No texture is loaded here; flagNewTexture supplies one, and the next draw loads it.
	 */
	public TouchButton(GL10 gl, float x, float y, float width, float height) {
	    this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		btnBatcher = new SpriteBatcher(gl, 1, true);
		normalR = normalG = normalB = 1.0f;
		pressedR = pressedG = pressedB = 1.0f;
		normalAlpha = pressedAlpha = 1.0f;
	}

	/**
	 * With autoTextureRegion the region maps the whole texture; otherwise setTextureRegion must be
	 * called before draw.
	 */
	public TouchButton(GL10 gl, String textureFName, float x, float y, float width, float height, boolean autoTextureRegion) {
		btnTex = new Texture(gl, textureFName);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		btnBatcher = new SpriteBatcher(gl, 1, true);
		normalR = normalG = normalB = 1.0f;
		pressedR = pressedG = pressedB = 1.0f;
		normalAlpha = pressedAlpha = 1.0f;
		if (autoTextureRegion)
			setTextureRegion(0, 0, btnTex.width, btnTex.height);
	}
	
	public void setTextureRegion(float upx, float upy, float unscaledWidth, float unscaledHeight) {
		btnTexR = new TextureRegion(btnTex, upx, upy, unscaledWidth, unscaledHeight);
	}
	
    public Texture getTexture() {
        return btnTex;
    }
    
    public TextureRegion getTextureRegion() {
        return btnTexR;
    }
    
    public void flagNewTexture(String newTextureName) {
    	pendNewTexture = true;
    	pendNewTextureName = newTextureName;
    }
	
	public void draw(GL10 gl) {
		// The flag is cleared first, so each request loads once, and the region is reset to the
		// full new texture.
		if (pendNewTexture) {
			pendNewTexture = false;
			btnTex = new Texture(gl, pendNewTextureName);
			setTextureRegion(0, 0, btnTex.width, btnTex.height);
		}
		btnBatcher.beginBatch(btnTex);
		// A pressed or inactive button reuses the normal colours scaled by shadedMult, with
		// normalAlpha.
		if (!onTouchedDown && isActive) {
			btnBatcher.drawSpriteA(x, y, width, height, btnTexR, normalAlpha, normalR, normalG, normalB);
		} else {
			btnBatcher.drawSpriteA(x, y, width, height, btnTexR, normalAlpha,
					normalR*shadedMult, normalG*shadedMult, normalB*shadedMult);
		}
		btnBatcher.endBatch();
	}
	
	public boolean onTouchDown(float touchX, float touchY) {
		if (isActive) {
			// The rectangle is centred on x and y with inclusive edges: x 100 and width 40 accept
			// touches from 80 to 120.
			float halfWidth = width / 2;
			float halfHeight = height / 2;
			if (touchX >= (x - halfWidth) && touchX <= (x + halfWidth) && touchY
					>= (y - halfHeight) && touchY <= (y + halfHeight)) {
				onTouchedDown = true;
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
	
	// requires that the finger is released inside the button
	public boolean onTouchUpConfirm(float touchX, float touchY) {
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		// Succeeds only if a press began inside and no drag has cancelled it since.
		if (onTouchedDown && touchX >= (x - halfWidth) && touchX <= (x + halfWidth)
				&& touchY >= (y - halfHeight) && touchY <= (y + halfHeight)) {
			onTouchedDown = false;
			return true;
		}
		return false;
	}
	
	public void onTouchDrag(float touchX, float touchY) {
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		// Once a drag leaves the rectangle the press is dropped, and moving back inside does not
		// restore it.
		if (!onTouchedDown || !(touchX >= (x - halfWidth) && touchX <= (x + halfWidth)
				&& touchY >= (y - halfHeight) && touchY <= (y + halfHeight)))
			onTouchedDown = false;
	}
}
