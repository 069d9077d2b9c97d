/*
 * A shop tile that fills its item data by parsing "<sku>.xml" with a SAX handler and then shows a
 * thumbnail, a layer-type label and a cost with a coin icon. The two-argument load fetches a fresh
 * XML file when the given net version is newer, and clears that sku's PNG files and cached
 * textures. After either load, resume must run: it builds the GL sprites and rasterized text, then
 * sets isConstructed, which draw checks. The background and coin batchers are shared and handed in
 * through resumeTileBG and resumeCoin, so they must be set before draw. xOffset shifts every drawn
 * element sideways without changing x.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SOtile extends InStoreObject implements Serializable {

	private static final long serialVersionUID = 1L;

	SpriteBatcher coinBatcher;
	Texture coinTex;
	TextureRegion coinTexR;

	boolean xmlLoaded = false;
	public float xOffset = 0;

	/**
	 * True when the parsed cost is 0: draw then shows the localized free label centred, with no
	 * coin.
	 */
	boolean noCoinCostFree = false;

	ScreenShopLoadingScreen mScreenShopLoadingScreen = null;

	public SOtile(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setLoaderScreen(ScreenShopLoadingScreen mloader) {
		mScreenShopLoadingScreen = mloader;
	}

	private void updateLoaderText(String statusText) {
		if (mScreenShopLoadingScreen != null)
			mScreenShopLoadingScreen.enableStatusText(statusText);
	}

	private void loaderScreenInvokeDraw(GL10 gl) {
		if (mScreenShopLoadingScreen != null)
			mScreenShopLoadingScreen.draw(gl);
	}

	public float getTransformedXPos() {
		return x + xOffset;
	}

	public void loadIGOfromXML(String sku) {
		updateLoaderText(GameEngine.mActivity.getResources().getString(
				R.string.loadingStatus_building_shop_sku)
				+ sku + " ...");
		// The handler writes the parsed values, such as GOcost and GOLayerType, into this object,
		// so parsing must finish before the labels below are built from those fields.
		GameEngine.mXMLProvider.setContentHandler(new XMLHandler());
		// do ANDROID PARSER READ
		GameEngine.mXMLProvider.parseXMLFile(sku + ".xml");
		// END PARSING DATA
		GOLayerTypeTT = new TextureText(getLayerDesc(GOLayerType));
	
		if (GOcost == 0) {
			GOCostTT = new TextureText(GameEngine.mActivity.getResources()
					.getString(R.string.shop_free));
			noCoinCostFree = true;
		} else {
			GOCostTT = new TextureText(Integer.toString(GOcost));
			noCoinCostFree = false;
		}
		xmlLoaded = true;
	}

	/**
	 * Each sku owns three files, for example sku "a" gives "a.png", "ashopThumb.png" and
	 * "aLampOn.png".
	 */
	private void deletePNG(String sku) {
		if (DebugMode)
			Log.d(getClass().getName(),
					"Deleting all associated PNG files from internal storage for sku: "
							+ sku);
		GameEngine.mActivity.deleteFile(sku + ".png");
		GameEngine.mActivity.deleteFile(sku + "shopThumb.png");
		GameEngine.mActivity.deleteFile(sku + "LampOn.png");
	}

	/**
	 * Removes the same three names from the texture cache, so a later load reads the newly written
	 * images instead of stale GPU copies.
	 */
	private void flushFromTexCache(String sku) {
		if (DebugMode)
			Log.d(getClass().getName(),
					"Flushing all associated textures from GPU cache for sku: "
							+ sku);
		GameEngine.texProvider.remove(sku + ".png");
		GameEngine.texProvider.remove(sku + "shopThumb.png");
		GameEngine.texProvider.remove(sku + "LampOn.png");

	}

	public void loadIGOfromXML(String sku, int net_version) {
		updateLoaderText(GameEngine.mActivity.getResources().getString(
				R.string.loadingStatus_building_shop_sku)
				+ sku + " ...");

		// The local file is parsed first so that xmlFileVersionIndex holds its version_index for
		// the comparison with net_version.
		GameEngine.mXMLProvider.setContentHandler(new XMLHandler());
		// do ANDROID PARSER READ
		GameEngine.mXMLProvider.parseXMLFile(sku + ".xml");
		// END PARSING DATA
		if (xmlFileVersionIndex < net_version) {
			if (DebugMode)
				Log.d(getClass().getName(),
						"Existing XML file older than Net version - downloading new file");
			// For example, a local version 3 and a net version 5 trigger a download, a reparse
			// with the same handler (so every field, including the version index, comes from the
			// new file), and removal of the old images.
			Networking mnet = new Networking();
			mnet.setLoaderScreen(mScreenShopLoadingScreen);
			// download xml file
			mnet.clientPullXML(sku);
			// reparse to get latest version index
			GameEngine.mXMLProvider.parseXMLFile(sku + ".xml");
			deletePNG(sku);
			flushFromTexCache(sku);
		}
		GOLayerTypeTT = new TextureText(getLayerDesc(GOLayerType));
		if (GOcost == 0) {
			GOCostTT = new TextureText(GameEngine.mActivity.getResources()
					.getString(R.string.shop_free));
			noCoinCostFree = true;
		} else {
			GOCostTT = new TextureText(Integer.toString(GOcost));
			noCoinCostFree = false;
		}
		xmlLoaded = true;
	}

	/**
	 * Shared coin sprite resources, which draw uses only when the cost is not free.
	 */
	public void resumeCoin(SpriteBatcher extBatcher, Texture extTex,
			TextureRegion extTextR) {
		coinBatcher = extBatcher;
		coinTex = extTex;
		coinTexR = extTextR;
	}

	public void resumeTileBG(GL10 gl, SpriteBatcher extBatcher, Texture extTex,
			TextureRegion extTextR) {
		tileBGBatcher = extBatcher;
		mTex = extTex;
		mTexR = extTextR;
	}

	/**
	 * The loading screen is redrawn first so it stays visible while textures load, then the
	 * thumbnail and the two text textures are built.
	 */
	public void resume(GL10 gl) {
		loaderScreenInvokeDraw(gl);
		GOresume(gl);
		GOLayerTypeTT.resume(gl);
		GOLayerTypeTT.textPaint.setTextSize(12);
		GOLayerTypeTT.textPaint.setAntiAlias(true);
		GOLayerTypeTT.textPaint.setARGB(255, 165, 42, 42);
		GOLayerTypeTT.rasterize(gl);
		
		GOCostTT.resume(gl);
		// Both labels now share one Paint, so the cost keeps the brown colour. Its size change to
		// 16 comes after the layer label was rasterized at 12, and draw later reads 16 from this
		// shared paint.
		GOCostTT.textPaint = GOLayerTypeTT.textPaint;
		GOCostTT.textPaint.setTextSize(16);
		GOCostTT.textPaint.setAntiAlias(true);
		GOCostTT.rasterize(gl);
		// Until this is set, draw renders nothing.
		isConstructed = true;
	}

	public void draw(GL10 gl) {
		if (isConstructed) {
			// draw contents
			tileBGBatcher.beginBatch(mTex);
			// The background is drawn at 90% of the tile size, centred on the shifted position.
			tileBGBatcher.drawSprite(x + xOffset, y, width * 0.9f, height * 0.9f, mTexR);
			tileBGBatcher.endBatch();
			
			// Text rows sit above the tile's bottom edge. For y=400 and height=200 the edge is
			// 300, the layer label is at 350 and the cost at 325. A non-free cost is shifted right
			// by half its text size (8 for size 16) to leave room for the coin.
			GOdraw(gl);
			// draw layer type
			GOLayerTypeTT.draw(gl, x+xOffset, y - height / 2f + 50f);
			// draw cost, shifted right to make room for the coin unless free
			if (!noCoinCostFree)
				GOCostTT.draw(gl, x + xOffset + GOCostTT.textPaint.getTextSize()/2f, y - height / 2f + 25f);
			else
				GOCostTT.draw(gl, x + xOffset, y - height / 2f + 25f);

			// coin
			if (!noCoinCostFree) {
				coinBatcher.beginBatch(coinTex);
				// The coin is a square the size of the cost text (16×16), centred half the cost
				// text's width left of the tile centre, on the cost row.
				coinBatcher.drawSprite(x + xOffset - GOCostTT.boundsWidth/2f, y
						- height / 2f + 25f, GOCostTT.textPaint.getTextSize(),
						GOCostTT.textPaint.getTextSize(), coinTexR);
				coinBatcher.endBatch();
			}
		}
	}

	@Override
	public void GOresume(GL10 gl) {
		// Fits the thumbnail to the tile while keeping its aspect ratio.
		GOmBatcher = new SpriteBatcher(gl, 1, false);
		GOloadTextureShopThumb(gl);
		GOsetTextureRegionF();
		GOimgRatio = GOmTex.width / (float) GOmTex.height;
		// Wide image, ratio 2 with tile width 150: width 120, height 60. Tall image, ratio 0.5
		// with tile height 200: height 80, width 40.
		if (GOimgRatio > 1f) {
			// fill width
			GOwidth = width * .8f;
			GOheight = GOwidth / GOimgRatio;
		} else {
			// fill height
			GOheight = ((height * .5f) * .8f);
			GOwidth = GOheight * GOimgRatio;
		}
		// This overwrites any x or y parsed from the XML. The thumbnail sits 50 below the tile's
		// top edge.
		GOx = x + xOffset;
		GOy = (height / 2f + y) - 50f;
		if (DebugMode)
			Log.d(getClass().getName(), Float.toString(GOwidth) + "x"
					+ Float.toString(GOheight));
	}

	@Override
	public void GOdraw(GL10 gl) {
		// The position is recomputed each frame so that changes to xOffset take effect.
		GOx = x + xOffset;
		GOy = (height / 2f + y) - 50f;
		GOmBatcher.beginBatch(GOmTex);
		// The sprite is drawn 2 units smaller than the fitted size in each dimension.
		GOmBatcher.drawSprite(GOx, GOy, GOwidth-2, GOheight-2, GOgetTextureRegion());
		GOmBatcher.endBatch();
	}
	
	/**
	 * Tracks the currently open element with flags and gathers element text in one buffer. Each
	 * value is consumed and the buffer cleared when its element closes.
	 */
	public class XMLHandler extends DefaultHandler {
		StringBuilder currentText = new StringBuilder();

		private boolean nsIGO = false;
		private boolean nsX = false;
		private boolean nsY = false;
		private boolean nsWidth = false;
		private boolean nsHeight = false;
		private boolean nsName = false;
		private boolean nsPrefLang = false;
		private boolean nsDesc = false;
		private boolean nsSize = false;
		private boolean nsCost = false;
		private boolean nsVersionIndex= false;
		private boolean nsLayerType = false;

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Child elements are flagged only inside an igo element.
			if (nsIGO) {
				if (localName.equals("x"))
					nsX = true;
				if (localName.equals("y"))
					nsY = true;
				if (localName.equals("width"))
					nsWidth = true;
				if (localName.equals("height"))
					nsHeight = true;
				if (localName.equals("size"))
					nsSize = true;
				if (localName.equals("cost"))
					nsCost = true;
				if (localName.equals("name"))
					nsName = true;
				if (localName.equals("desc"))
					nsDesc = true;
				if (localName.equals("layerType"))
					nsLayerType=true;
				if (localName.equals("version_index"))
					nsVersionIndex=true;
				// A child named by the preferred language code (for example "en") marks which
				// localized text of name or desc to collect.
				if (localName.equals(GameEngine.prefLang))
					nsPrefLang = true;
			}

			// This test runs after the child checks, so the igo element itself is never matched as
			// a child. Its first attribute is taken as the sku.
			if (!nsIGO && localName.equals("igo")) {
				nsIGO = true;
				GOsku = atts.getValue(0);
			}

		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// The language element closes inside name or desc, so nsName and nsDesc are still set
			// when it ends and the text goes to the right field. desc is cleared only after that
			// check.
			if (localName.equals("name"))
				nsName = false;
			if (localName.equals(GameEngine.prefLang)) {
				nsPrefLang = false;
				if (nsName) {
					GOname = currentText.toString().trim();
					currentText.setLength(0);
				}
				if (nsDesc) {
					GOdesc = currentText.toString().trim();
					currentText.setLength(0);
				}
			}
			if (localName.equals("desc"))
				nsDesc = false;

			if (localName.equals("x")) {
				nsX = false;
				// Numeric end tags are handled whether or not they are inside igo. Empty or
				// non-numeric text throws NumberFormatException out of the parse.
				GOx = Float.parseFloat(currentText.toString());
				currentText.setLength(0);
			}
			if (localName.equals("y")) {
				nsY = false;
				GOy = Float.parseFloat(currentText.toString());
				currentText.setLength(0);
			}
			if (localName.equals("width")) {
				nsWidth = false;
				GOwidth = Float.parseFloat(currentText.toString());
				currentText.setLength(0);
			}
			if (localName.equals("height")) {
				nsHeight = false;
				GOheight = Float.parseFloat(currentText.toString());
				currentText.setLength(0);
			}
			if (localName.equals("size")) {
				nsSize = false;
				GOsize = Integer.parseInt(currentText.toString());
				currentText.setLength(0);
			}
			if (localName.equals("cost")) {
				nsCost = false;
				GOcost = Integer.parseInt(currentText.toString());
				currentText.setLength(0);
			}
			if (localName.equals("layerType")) {
				nsLayerType = false;
				GOLayerType = Integer.parseInt(currentText.toString());
				currentText.setLength(0);
			}
			if (localName.equals("version_index")) {
				nsVersionIndex= false;
				xmlFileVersionIndex = Integer.parseInt(currentText.toString());
				currentText.setLength(0);
			}
			// Closing igo stops child tracking. A later igo would be parsed again and would
			// replace GOsku.
			if (localName.equals("igo"))
				
				nsIGO = false;
		}

		/**
		 * SAX may deliver one element's text in several chunks, so chunks are appended. Text in
		 * other languages is skipped because nsPrefLang is false there.
		 */
		@Override
		public void characters(char[] ch, int start, int length) {
			if (nsName && nsPrefLang)
				currentText.append(ch, start, length);
			if (nsDesc && nsPrefLang)
				currentText.append(ch, start, length);
			if (nsX || nsY || nsWidth || nsHeight || nsSize || nsCost || nsVersionIndex || nsLayerType)
				currentText.append(ch, start, length);
		}

		/**
		 * Builds a trimmed String from a SAX character range.
		 */
		public String charToString(char[] ch, int start, int length) {
			String chars = new String(ch, start, length);
			return chars.trim();
		}
	}

}
