/*
 * Caches, by file name, the GL texture id and pixel size of each loaded texture so that Texture
 * can reuse an upload instead of decoding again. Lookups of unknown names return 0 for id, width
 * and height. In debug mode it also sums width times height over every add and logs the total as
 * megabytes.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.util.HashMap;

public class TexProvider {

	boolean DebugMode = GameEngine.DebugMode;

	HashMap<String, TextureMeta> texList = new HashMap<String, TextureMeta>();
	long tPixels = 0;

	private void TexProvider() {
		if (DebugMode) Log.d(this.getClass().getName(), "Texture Host-Cache Ready");
		
	}

	public void add(String fName, int extTexID, int extWidth, int extHeight) {
		TextureMeta meta = new TextureMeta();
		meta.texID = extTexID;
		meta.width = extWidth;
		meta.height = extHeight;
		texList.put(fName, meta);
		// Re-adding a name replaces its entry but counts its pixels again, and remove never
		// subtracts, so the total only resets in clearTexList.
		if (DebugMode) tPixels = tPixels + (extWidth * extHeight);
		if (DebugMode) debugPrintStats();
	}

	public int getTexID(String fName) {
		TextureMeta meta = texList.get(fName);
		return (meta != null) ? meta.texID : 0;
	}

	public int getWidth(String fName) {
		TextureMeta meta = texList.get(fName);
		return (meta != null) ? meta.width : 0;
	}

	public int getHeight(String fName) {
		TextureMeta meta = texList.get(fName);
		return (meta != null) ? meta.height : 0;
	}

	public boolean exists(String fName) {
		return texList.containsKey(fName);
	}

	public void remove(String fName) {
		texList.remove(fName);
	}

	public void clearTexList() {
		texList.clear();
		tPixels = 0;
		if (DebugMode) Log.d(this.getClass().getName(), "Texture Host-Cache Cleared");
	}

	private void debugPrintStats() {
		// Counts four bytes per pixel and uses integer division by 1000000, e.g. 512 by 512 gives
		// 1048576 bytes, logged as 1.
		Log.d(this.getClass().getName(), "Texture GPU Loaded MBytes: " + Long.toString(((tPixels * 4) / 1000000)));
	}

	private class TextureMeta {
		int texID;
		int width, height;
	}
}
