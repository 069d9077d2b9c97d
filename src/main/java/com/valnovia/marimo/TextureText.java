/*
 * Renders a string into a power-of-two bitmap, uploads it as a Texture and draws it as one sprite
 * through its own SpriteBatcher. The single-line constructor measures exact glyph bounds, while
 * the wrapping constructor lays text out with StaticLayout at a fixed width in gray at size 10.
 * rasterize must run before width or height in wrap mode and before anything draws, and resume
 * must create the batcher before any draw call. Paint, bounds, layout and bitmap are transient, so
 * after deserialization readResolve rebuilds paint and bounds and rasterize must run again.
 */
package com.valnovia.marimo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

public class TextureText implements Serializable {
	private static final long serialVersionUID = 1L;
	Texture mTex = null;
	transient StaticLayout layout;
	SpriteBatcher mBatcher;
	TextureRegion mTexR;
	
	float boundsWidth, boundsHeight;
	transient Rect bounds = new Rect();
	public transient TextPaint textPaint = new TextPaint();
	transient Bitmap mBitMap;
	String text;
	int textWidth;
	/**
	 * Fixed by whichever constructor ran.
	 */
	final boolean isWrap;

	float[] verticesBuffer;
	int bufferIndex;
	Vertices vertices; //sprite vertices

	boolean isRightAlign = false; //set for drawing anchors

	int a, r, b, g;

	/**
	 * Keeps the default TextPaint settings for colour and size.
	 */
	public TextureText(String theText) {
		text = theText;
		isWrap = false;
	}

	public TextureText(String theText, int textWrapWidth) {
		text = theText;
		isWrap = true;
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(10);
		textWidth = textWrapWidth;
	}
	
	public Bitmap getBitmap() {
		return mBitMap;
	}
	
	/**
	 * Field initializers do not run for a deserialized object, so the transient paint and bounds
	 * would be null; they are recreated here with default settings, and any earlier colour or size
	 * is lost.
	 */
	private Object readResolve() throws ObjectStreamException {
		Log.d(getClass().getName(), "readResolve");
		textPaint = new TextPaint();
		bounds = new Rect();
		return this;
	}	
	
	// find nextPowerOf2 for nonPOW2 numbered textures
	private int nextPowerOf2(int val) {
		// Copies the highest set bit into every lower bit and then adds one: 100 becomes 99, then
		// 127, then 128, and an exact power such as 64 stays 64.
		val--;
		val |= val >> 1;
		val |= val >> 2;
		val |= val >> 4;
		val |= val >> 8;
		val |= val >> 16;
		val++;
		return val;		
	}
	
    public Texture getTexture() {
        return mTex;
    }
	
	public float width() {
		if (isWrap) {
			return layout.getWidth();
		} else {
			return boundsWidth;
		}
	}
	
	public float height() {
		if (isWrap) {
			return layout.getHeight();
		} else {
			return boundsHeight;
		}
	}
	
	public void rasterize(GL10 gl) {
		// Empty or null text is replaced with a space, so measuring and layout always see one
		// character.
		if (text == null || text.isEmpty()) text = " ";
		if (isWrap) {
			layout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
			// The bitmap is rounded up to powers of two, so a 200x45 layout gets 256x64; the
			// region below covers only the laid-out area.
			mBitMap = Bitmap.createBitmap(nextPowerOf2(layout.getWidth()), nextPowerOf2(layout.getHeight()), Bitmap.Config.ARGB_8888);
			float Owidth = mBitMap.getWidth(), Oheight = mBitMap.getHeight(); //log bitmap size
			if (Owidth > 1024.0f || Oheight > 1024.0f)
				Log.w(getClass().getName(), "Warning large texture: " + Float.toString(Owidth) + "x" + Float.toString(Oheight));
			Canvas c = new Canvas(mBitMap);
			layout.draw(c);
			mTex = new Texture(gl, mBitMap);
			mTexR = new TextureRegion(mTex, 0, 0, layout.getWidth(), layout.getHeight()+1);
		} else {
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			boundsWidth = (int) textPaint.measureText(text);
			// bounds.top is negative above the baseline, so top -10 and bottom 3 give a height of
			// 14.
			boundsHeight = -bounds.top+bounds.bottom+1;
			mBitMap = Bitmap.createBitmap(nextPowerOf2((int) boundsWidth),
			nextPowerOf2((int) boundsHeight), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(mBitMap);
			// Offsetting by -left and -top puts the glyph box at the bitmap origin; with top -10
			// the baseline falls at y 10.
			c.drawText(text, -bounds.left, -bounds.top, textPaint);
			mTex = new Texture(gl, mBitMap);
			mTexR = new TextureRegion(mTex, 0, 0, boundsWidth, boundsHeight);
		}
	}
	
	public void resume(GL10 gl) {
		mBatcher = new SpriteBatcher(gl, 1, false);
	}
	
	/**
	 * Draws nothing until rasterize has created mTex.
	 */
	public void draw(GL10 gl, float x, float y) {
		if (mTex != null) {		
			if (!isWrap) {
				mBatcher.beginBatch(mTex);		
				mBatcher.drawSprite(x, y, boundsWidth, boundsHeight, mTexR);
				mBatcher.endBatch();
			} else {
				mBatcher.beginBatch(mTex);		
				mBatcher.drawSprite(x, y, layout.getWidth(), layout.getHeight(), mTexR);
				mBatcher.endBatch();
			}
		}
	}
	
	public void drawRightAnchor(GL10 gl, float x, float y) {
		if (mTex != null) {
			mBatcher.beginBatch(mTex);
			mBatcher.drawSprite(x-(boundsWidth/2.0f), y, boundsWidth, boundsHeight, mTexR);
			mBatcher.endBatch();
		}
	}
	
	public void drawLeftAnchor(GL10 gl, float x, float y) {
		if (mTex != null) {
			mBatcher.beginBatch(mTex);
			mBatcher.drawSprite(x+(boundsWidth/2.0f), y, boundsWidth, boundsHeight, mTexR);
			mBatcher.endBatch();
		}
	}
}
