/*
 * Holds one shop item: its tile rectangle, its product fields read from XML, and a picture scaled
 * into that tile. XMLHandler, run by a SAX parser, fills GOsku, name, description, size, cost and
 * layer type on the enclosing object. GOresume then needs GOsku to load GOsku + ".png", and needs
 * x, y, width and height already set to size the picture. GOdraw needs GOresume to have run first,
 * because it uses the batcher and texture made there. getLayerDesc turns a layer index into a
 * label taken from the activity's string resources.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class InStoreObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	Texture          mTex;
	TextureRegion    mTexR;
	
	/**
	 * Tile rectangle of this item; GOresume sizes the picture from width and height, and GOdraw
	 * places it from x, y and height.
	 */
	float            x, 
					 y,
					 width, 
					 height;
	
	boolean          isConstructed = false;
	
	
	// NON-GAMEENGINE INTERACTIVE ITEMS
	SpriteBatcher    tileBGBatcher;
	
	TextureText      GOLayerTypeTT;
	TextureText      GOCostTT;
	TextureText      GONameTT;
	
	Texture          GOmTex;
	TextureRegion    GOmTexR;
	
	SpriteBatcher    GOmBatcher;
	
	
	/**
	 * Item id taken from the igo element's first attribute; it is also the base of both texture
	 * file names.
	 */
	String           GOsku;
	/**
	 * Picture rectangle within the tile; the XML handler may parse x, y, width and height into
	 * these, but GOresume and GOdraw overwrite them from the tile values.
	 */
	float            GOx, 
                     GOy,
                     GOwidth, 
                     GOheight;
	float            GOimgRatio;
	
	/**
	 * Stays 0 when the XML has no cost element.
	 */
	int              GOcost = 0;
	int              GOLayerType;
	
	/**
	 * Copied once when the class is initialised, so later changes to GameEngine.DebugMode do not
	 * reach it.
	 */
	static boolean   DebugMode = GameEngine.DebugMode;
	
	int              GOsize;
	String           GOname;
	String           GOdesc;
	int              xmlFileVersionIndex = 0;
	
	public String    GOgetTextureFName()
		{	return GOsku + ".png";	}
	
	public String    GOgetTextureShopThumbFName()
	{	return GOsku + "shopThumb.png";	}
	
	public Texture   GOgetTexture()
	{   return GOmTex;  }
	
	public void      GOsetTextureRegion(float startX, float startY, float regionWidth, float regionHeight)
	{   GOmTexR = new TextureRegion(GOmTex, startX, startY, regionWidth, regionHeight); }
	
	/**
	 * Region spanning the whole texture, so GOmTex must be loaded before this is called.
	 */
	public void      GOsetTextureRegionF()
	{   GOmTexR = new TextureRegion(GOmTex, 0,0, GOmTex.width, GOmTex.height); }
	
	public TextureRegion GOgetTextureRegion()
	{   return GOmTexR; }
	
	public void      GOloadTexture(GL10 gl)
	{   GOmTex = new Texture(gl, GOgetTextureFName());
	}
	
	/**
	 * Both loaders write the same GOmTex, so loading the thumbnail replaces the full picture, and
	 * a later GOresume reloads the full one.
	 */
	public void      GOloadTextureShopThumb(GL10 gl)
	{   GOmTex = new Texture(gl, GOgetTextureShopThumbFName());
	}
	
	/**
	 * Creates the batcher and the full texture, then fits the picture to 80% of the tile while
	 * keeping the texture's aspect ratio: wide pictures take 80% of the tile width, others take
	 * 80% of half the tile height.
	 */
	public void      GOresume(GL10 gl)
	{
		GOmBatcher = new SpriteBatcher(gl, 1, false);
		GOloadTexture(gl);
		
		// SCALE IMAGE TO TILE REGION
		// USES HEIGHT AND WIDTH OF THE BACKGROUND TILE REGION
		GOsetTextureRegionF();
		GOimgRatio = (float)GOmTex.width / (float)GOmTex.height;
		// A 200x100 texture has ratio 2, so in a tile 100 wide the picture becomes 80x40; a square
		// texture (ratio 1) takes the else branch.
		if (GOimgRatio > 1) // WIDER THAN TALL
		{
			GOwidth = width * 0.8f;
			GOheight = GOwidth / GOimgRatio;
		}
		else  // TALLER THAN WIDE
		{
			// A 100x200 texture (ratio 0.5) in a tile 200 high gives a picture 80 high and 40
			// wide.
			GOheight = (height * 0.5f) * 0.8f;
			GOwidth = GOheight * GOimgRatio;
		}
		
		// POSITION IMAGE IN TILE
		GOx = x;
		// With y = 0 and height 200 the picture sits at y = 50; GOdraw repeats this step so the
		// picture follows the tile.
		GOy = y + (height / 2) - 50;
		
		if (DebugMode) Log.d(getClass().getName(), Float.toString(GOwidth) +"x"+Float.toString(GOheight));
	}
	
	/**
	 * Recomputes the position from the current tile on every call, so changing x or y moves the
	 * picture; GOresume must have run first, or GOmBatcher is still null.
	 */
	public void      GOdraw(GL10 gl)
	{
		GOx = x;
		GOy = y + (height / 2) - 50;
		
		GOmBatcher.beginBatch(GOmTex);
		GOmBatcher.drawSprite(GOx, GOy, GOwidth, GOheight, GOgetTextureRegion());
		GOmBatcher.endBatch();
	}
	
	public void      GOsimulate() {}
	
	/**
	 * Maps layer indexes 0 to 16 to labels; 1 and 2, 5 and 6, and 8 to 11 share a label, and any
	 * other value gives a single space. GameEngine.mActivity must already be set.
	 */
	public String    getLayerDesc(int type)
	{
		String str;
		switch (type)
		{
			case 0:  str = GameEngine.mActivity.getResources().getString(R.string.layerString_background); break;
			case 1: str = GameEngine.mActivity.getResources().getString(R.string.layerString_background_deco);	break;
			case 2: str = GameEngine.mActivity.getResources().getString(R.string.layerString_background_deco);	break;
			case 3: str = GameEngine.mActivity.getResources().getString(R.string.layerString_table);	break;
			case 4: str = GameEngine.mActivity.getResources().getString(R.string.layerString_doily);	break;
			case 5: str = GameEngine.mActivity.getResources().getString(R.string.layerString_table_deco);	break;
			case 6: str = GameEngine.mActivity.getResources().getString(R.string.layerString_table_deco);	break;
			case 7: str = GameEngine.mActivity.getResources().getString(R.string.layerString_timer);	break;
			case 8: str = GameEngine.mActivity.getResources().getString(R.string.layerString_deco);	break;
			case 9: str = GameEngine.mActivity.getResources().getString(R.string.layerString_deco);	break;
			case 10: str = GameEngine.mActivity.getResources().getString(R.string.layerString_deco);	break;
			case 11: str = GameEngine.mActivity.getResources().getString(R.string.layerString_deco);	break;
			case 12: str = GameEngine.mActivity.getResources().getString(R.string.layerString_marimo);	break;
			case 13: str = GameEngine.mActivity.getResources().getString(R.string.layerString_container);	break;
			case 14: str = GameEngine.mActivity.getResources().getString(R.string.layerString_lamp_bulb);	break;
			case 15: str = GameEngine.mActivity.getResources().getString(R.string.layerString_lamp);	break;
			case 16: str = GameEngine.mActivity.getResources().getString(R.string.layerString_frame);	break;
			default: str = " ";
		}
		return str;
	}
	/** PARSES IGO ITEM DATA FROM XML INTO THIS OBJECT **/
	public class XMLHandler extends DefaultHandler 
	{
	
		/**
		 * Collects text across characters() calls, since SAX may split one element's text; each
		 * field's end handler reads the buffer and then empties it.
		 */
		StringBuilder      currentText = new StringBuilder();
		/**
		 * Each flag is true while the parser is inside that element; nsIGO gates all the others,
		 * so tags outside an igo element set no flags.
		 */
		private boolean    nsIGO       = false;
		private boolean    nsX         = false;
		private boolean    nsY         = false;
		private boolean    nsWidth     = false;
		private boolean    nsHeight    = false;
		private boolean    nsName      = false;
		private boolean    nsPrefLang  = false;
		private boolean    nsDesc      = false;
		private boolean    nsSize      = false;
		private boolean    nsCost      = false;
		
		private boolean    nsLayerType = false;
		
		@Override
	    public void endDocument() throws SAXException 
	    {
	    }
	    
	    /**
	     * The nsIGO test comes before the igo test, so the igo start tag itself is not checked as
	     * a child; once igo is open, only its children set flags.
	     */
	    @Override
	    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException 
	    {	
	    	//CHECK IF IN IGO
	    	if (nsIGO)
	    	{	
	    		if (localName.equals("x")) nsX = true;
	    		if (localName.equals("y")) nsY = true;
	    			
	    		if (localName.equals("width")) nsWidth = true;
	    		if (localName.equals("height")) nsHeight = true;
	    			
	    		if (localName.equals("size")) nsSize = true;
	    		if (localName.equals("cost")) nsCost = true;
	    		
	    		if (localName.equals("name")) nsName = true;
	    		if (localName.equals("desc")) nsDesc = true;
	    		
	    		if (localName.equals("layerType")) nsLayerType = true;
	    		
	    		// AS IN PREFERED LANGUAGE
	    		if (localName.equals(GameEngine.prefLang)) nsPrefLang = true;	
	    	} // END NSIGO
	    	
	    	// CHECK IF IGO
	    	if (nsIGO == false)
	    	{
		    	if (localName.equals("igo"))
		    	{
		    		nsIGO = true;
		    		// Reads the attribute by position, so the id must be the igo element's first
		    		// attribute.
		    		GOsku = atts.getValue(0);
		    	} 			
	    	} // END CHECKIGO	    	
	    }

	    @Override
	    public void endElement(String namespaceURI, String localName, String qName) throws SAXException 
	    {
	    	// NAME
	    	if (localName.equals("name")) nsName = false;
	    	// Name and description text arrive in a child element named by GameEngine.prefLang;
	    	// when that element closes inside name or desc, its collected text becomes GOname or
	    	// GOdesc. nsName is cleared only when name itself closes, which comes after its
	    	// language child has closed.
	    	if (localName.equals(GameEngine.prefLang))
	    	{
	    		nsPrefLang = false;
	    		if (nsName)
	    		{
	    			GOname = currentText.toString().trim();
	    			currentText.setLength(0);
	    		}
	    		
	    		if (nsDesc)
	    		{
	    			GOdesc = currentText.toString().trim();
	    			currentText.setLength(0);
	    		}
	    	} 
	    	
	    	// DESC
	    	if (localName.equals("desc")) nsDesc = false;
	    	
	    	
	    	// X
	    	if (localName.equals("x"))
	    	{
	    		nsX = false;
	    		// Float.parseFloat tolerates surrounding whitespace; empty or non-numeric text
	    		// throws NumberFormatException out of the handler.
	    		GOx = Float.parseFloat(currentText.toString());
	    		currentText.setLength(0);
	    	}
	    	
	    	// Y
	    	if (localName.equals("y"))
	    	{
	    		nsY = false;
	    		GOy = Float.parseFloat(currentText.toString());
	    		currentText.setLength(0);
	    	}
	    	
	    	// WIDTH
	    	if (localName.equals("width"))
	    	{
	    		nsWidth = false;
	    		GOwidth = Float.parseFloat(currentText.toString());
	    		currentText.setLength(0);
	    	}
	    	
	    	// HEIGHT
	    	if (localName.equals("height"))
	    	{
	    		nsHeight = false;
	    		GOheight = Float.parseFloat(currentText.toString());
	    		currentText.setLength(0);
	    	}
	    	
	    	// SIZE
	    	if (localName.equals("size"))
	    	{
	    		nsSize = false;
	    		// Integer.parseInt rejects surrounding whitespace and non-digits with
	    		// NumberFormatException, so size, layerType and cost must be bare integers.
	    		GOsize = Integer.parseInt(currentText.toString());
	    		currentText.setLength(0);
	    	}
	    	
	    	// LayerType
	    	if (localName.equals("layerType"))
	    	{
	    		nsLayerType = false;
	    		GOLayerType = Integer.parseInt(currentText.toString());
	    		currentText.setLength(0);
	    	}
	    	
	    	// COST
	    	if (localName.equals("cost"))
	    	{
	    		nsCost = false;
	    		GOcost = Integer.parseInt(currentText.toString());
	    		currentText.setLength(0);
	    	}
	    	
	    	// IGO
	    	if (localName.equals("igo"))
	    	{
	    		// Closing igo stops child parsing; a later igo element would reopen it and
	    		// overwrite GOsku.
	    		nsIGO = false;
	    	}
	    } /** END END ELEMENT **/
	
	    // STORE CONTENTS OF THE XML
	    @Override
	    public void characters(char ch[], int start, int length) 
	    {
	    	// IGONAME AND LANGUAGE CHECK CHAIN
    		if (nsName && nsPrefLang) currentText.append(ch, start, length);
    		// Name and description text is kept only while inside the preferred-language child, so
    		// text in other languages never reaches the buffer.
    		if (nsDesc && nsPrefLang) currentText.append(ch, start, length);
    		
    		
	    	// STORE CHAR DATA
	    	if (nsX || nsY || nsWidth || nsHeight || nsSize || nsCost || nsLayerType)
	    		currentText.append(ch, start, length);
	    }
	    
	    // CHANGE TO STRING
	    public String charToString(final char[] ch, final int start, final int length)
	    {
	    	// Builds a trimmed string from the given slice of the character array.
	    	String data = new String(ch, start, length);
	    	return data.trim();
	    }		
	}	
}
