/*
 * Wraps one OpenGL ES 1.0 texture. Bitmap constructors upload the given image directly, while
 * file-name constructors first look the name up in GameEngine.texProvider and, on a miss, find,
 * decode, scale and upload the image and then record its id and size there. Files are searched in
 * external storage, internal storage and the APK assets, then fetched over the network, with a
 * bundled fallback image used otherwise. Images are stretched to power-of-two sides before upload,
 * but width and height keep the source size. bind, reload and dispose all work through the gl
 * handle captured at construction.
 */
package com.valnovia.marimo;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Texture implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String fallback_texture_fname = "test-texture.png";
	/**
	 * Constructors without a decoder flag pass this value, so they decode with BitmapFactory.
	 */
	final boolean defaultPNGDecoder = false;

	/**
	 * transient fields are not serialized, so gl and assets are null on a deserialized instance
	 * until they are set again.
	 */
	transient GL10 gl;
	File fileChecker;
	int textureId;
	/**
	 * Size of the source image in pixels, not of the power-of-two texture that is uploaded.
	 */
	public int width, height;
	int minFilter, magFilter;
	String fname;
	boolean DebugMode = GameEngine.DebugMode;

	transient AssetManager assets;

	/**
	 * Bitmap constructors skip the file search and the cache: each call creates a new texture
	 * name, with nearest filtering unless a filter is passed.
	 */
	public Texture(GL10 extgl, Bitmap extBitmap) {
		gl = extgl;
		load(extBitmap, GL10.GL_NEAREST, GL10.GL_NEAREST);
	}

	public Texture(GL10 extgl, Bitmap extBitmap, int commonFilter) {
		gl = extgl;
		load(extBitmap, commonFilter, commonFilter);
	}

	/**
	 * File-name constructors need MainActivity.mContext to be set, since they fetch the
	 * AssetManager before loading.
	 */
	public Texture(GL10 extgl, String extfname) {
		fname = extfname;
		gl = extgl;
		assets = MainActivity.mContext.getAssets();
		load(GL10.GL_NEAREST, GL10.GL_NEAREST, defaultPNGDecoder);
	}

	public Texture(GL10 extgl, String extfname, int commonFilter) {
		fname = extfname;
		gl = extgl;
		assets = MainActivity.mContext.getAssets();
		load(commonFilter, commonFilter, defaultPNGDecoder);
	}

	public Texture(GL10 extgl, String extfname, int minFilter, int magFilter) {
		fname = extfname;
		gl = extgl;
		assets = MainActivity.mContext.getAssets();
		load(minFilter, magFilter, defaultPNGDecoder);
	}

	public Texture(GL10 extgl, String extfname, boolean usePNGLoader) {
		fname = extfname;
		gl = extgl;
		assets = MainActivity.mContext.getAssets();
		load(GL10.GL_NEAREST, GL10.GL_NEAREST, usePNGLoader);
	}

	private void load(int minFilter, int magFilter, boolean usePNGLoader) {
		if (DebugMode) Log.d(this.getClass().getName(), "load w/ pngdecode " + fname);
		// On a cache hit the id and size stored by an earlier load are reused, so nothing is
		// decoded or uploaded.
		if (GameEngine.texProvider.exists(fname) == false) // Only reference a
															// cached copy if
															// it exists
		{
			InputStream inputStream = null;
			boolean bufLocked = false;
			int[] textureIds = new int[1];
			// The texture name is generated before any source is found. It is cached only once
			// the image has been read.
			gl.glGenTextures(1, textureIds, 0);
			textureId = textureIds[0];
			if (DebugMode) Log.d(this.getClass().getName(), "load full textureId:" + textureId);
			try {
				// Look in external storage, then internal storage, then the APK assets
				fileChecker = new File(GameEngine.extStoragePath + fname);
				
				if (fileChecker.exists()) {
					inputStream = new FileInputStream(GameEngine.extStoragePath + fname);
				} else {
					fileChecker = new File(GameEngine.intStoragePath + fname);
					if (fileChecker.exists()) {
						inputStream = new FileInputStream(GameEngine.intStoragePath + fname);
					} else {
						List<String> asl = Arrays.asList(GameEngine.mActivity.getResources().getAssets().list(""));
						if (asl.contains(fname)) {
							// Stream from APK
							inputStream = assets.open(fname);
						} else {
							if(Networking.isOnline()){
								Networking mn = new Networking();
								// The network key is the name up to its first dot, e.g.
								// "item42.png" gives "item42"; a successful pull is then read from
								// the app's private files under the full name.
								String sku = fname.substring(0, fname.indexOf("."));
								if(mn.clientPullPNG(sku)){
									inputStream = GameEngine.mActivity.openFileInput(fname);
								}else{
									// Fallback to the error file
									inputStream = assets.open(fallback_texture_fname);
								}
							}else{
								// Use the error file
								inputStream = assets.open(fallback_texture_fname);	
							}
						}
					}
				}
				
				// Build a BufferedInputStream
				BufferedInputStream binputStream = new BufferedInputStream(
						inputStream);
				
				if (usePNGLoader == true) {
					// Decode using PNGDecoder
					PNGDecoder pngD = new PNGDecoder(binputStream);
					// Acquire the Semaphore lock
					GameEngine.bufSem.acquireUninterruptibly();
					bufLocked = true;
					
					// Allocate the shared buffer if missing or too small
					if (GameEngine.buf == null
							|| GameEngine.buf.capacity() < pngD.getWidth() * 4
									* pngD.getHeight()) {
						// Four bytes are needed per RGBA pixel, e.g. a 100 by 60 image needs 24000
						// bytes.
						GameEngine.allocBuf(pngD.getWidth() * 4 * pngD.getHeight());
					}
					// Decode to buffer
					GameEngine.buf.clear();
					pngD.decode(GameEngine.buf, pngD.getWidth() * 4, PNGDecoder.Format.RGBA);
					GameEngine.buf.flip(); // reset buffer position
					// bind the texture to OpenGL
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
					
					// Create Bitmap
					Bitmap originalbitmap = Bitmap.createBitmap(pngD.getWidth(),
							pngD.getHeight(), Bitmap.Config.ARGB_8888);
					
					// copyPixelsFromBuffer reads from the buffer position, which flip has set back
					// to 0.
					originalbitmap.copyPixelsFromBuffer(GameEngine.buf);
					
					// Each side is stretched to the next power of two, e.g. 300 by 200 becomes 512
					// by 256; the false flag turns off filtering while scaling.
					Bitmap bitmap = Bitmap.createScaledBitmap(originalbitmap,
							nextPowerOf2(originalbitmap.getWidth()),
							nextPowerOf2(originalbitmap.getHeight()), false);
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
					setFilters(minFilter, magFilter);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
					width = pngD.getWidth();
					height = pngD.getHeight();
					GameEngine.bufSem.release(); // Release Semaphore lock
					bufLocked = false;
					bitmap.recycle();
					originalbitmap.recycle();
				} else {
					// Decode using Android's built-in methods
					Bitmap originalbitmap = BitmapFactory
							.decodeStream(binputStream);
					// BitmapFactory returns null for data it cannot decode; turning that into an
					// IOException sends control to the catch, so no cache entry is made.
					if (originalbitmap == null) throw new IOException("cannot decode " + fname);
					Bitmap bitmap = Bitmap.createScaledBitmap(originalbitmap,
							nextPowerOf2(originalbitmap.getWidth()),
							nextPowerOf2(originalbitmap.getHeight()), false);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
					setFilters(minFilter, magFilter);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
					width = originalbitmap.getWidth();
					height = originalbitmap.getHeight();
					bitmap.recycle();
					originalbitmap.recycle();
				}
				// A failed read is not cached, so the next load of the name tries again.
				GameEngine.texProvider.add(fname, textureId, width, height);
			} catch (IOException e) {
				// Errors are only printed; the constructor still returns, with textureId holding
				// the generated name.
				e.printStackTrace();
			} finally {
				// Covers exceptions thrown between the acquire and the normal release above.
				if (bufLocked) GameEngine.bufSem.release();
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					// Ignore
				}
			}
		} else {
			textureId = GameEngine.texProvider.getTexID(fname);
			width = GameEngine.texProvider.getWidth(fname);
			height = GameEngine.texProvider.getHeight(fname);
			if (DebugMode) Log.d(this.getClass().getName(), "load w/ fast textureId: " + textureId);
		}
	}

	private void load(Bitmap extBitmap, int minFilter, int magFilter) {
		if (DebugMode) Log.d(this.getClass().getName(), "load bitmap");
		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// The bitmap is uploaded at its own size, with no power-of-two scaling.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, extBitmap, 0);
		setFilters(minFilter, magFilter);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		width = extBitmap.getWidth();
		height = extBitmap.getHeight();
	}

	/**
	 * The parameters apply to whichever texture is bound to GL_TEXTURE_2D at the time, so callers
	 * bind first, as both load paths do; the values are also stored for reload.
	 */
	public void setFilters(int minFilter, int magFilter) {
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				minFilter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				magFilter);
	}

	/**
	 * Repeats the file load with the stored filters; if the name is still cached, load only copies
	 * the cached id and size, and the bind and setFilters below then reapply the filters to that
	 * id.
	 */
	public void reload() {
		if (DebugMode) Log.d(this.getClass().getName(), "reload");
		load(minFilter, magFilter, defaultPNGDecoder);
		bind();
		setFilters(minFilter, magFilter);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	public void bind() {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

	/**
	 * The cache entry goes too, so a later load of the name builds a new texture. Every Texture
	 * loaded under the same name holds this same id.
	 */
	public void dispose() {
		if (DebugMode) Log.d(this.getClass().getName(), "dispose");
		// Unbinds first so the deleted id is not left bound to GL_TEXTURE_2D.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		int[] textureIds = new int[] { textureId };
		gl.glDeleteTextures(1, textureIds, 0);
		GameEngine.texProvider.remove(fname);
	}

	/**
	 * Returns ARGB ints in row order with a stride equal to the width, so pixel (x, y) sits at
	 * index y * w + x.
	 */
	public static int[] extractPixels(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pix = new int[w * h];
		int x = 0;
		int y = 0;
		src.getPixels(pix, 0, w, x, y, w, h);
		return pix;
	}

	/**
	 * Rounds up to a power of two by spreading the highest set bit of val - 1 into every lower
	 * bit, e.g. 300 becomes 299, then 511, then 512; an exact power such as 256 stays 256, and 0
	 * gives 0.
	 */
	private int nextPowerOf2(int val) {
		val--;
		val |= val >> 1;
		val |= val >> 2;
		val |= val >> 4;
		val |= val >> 8;
		val |= val >> 16;
		val++;
		return val;
	}
}
