/*
 * Models a lamp that can be switched on and off. The constructor runs a SAX parse of sku + ".xml",
 * and its handler fills the inherited position, size, layer, text and equip fields. loadTexture
 * adds a second texture, and draw uses it instead of the inherited one while lampStatus is true;
 * setLampOn, setLampOff and toggleLampStatus change that flag. Touch input is a three-step
 * sequence: onTouchDown arms onTouchedDown, onTouchDrag disarms it if the touch leaves the box,
 * and onTouchUpConfirm reports a tap only if the touch is still armed and the release is inside
 * the box.
 */
package com.valnovia.marimo;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//lamp with an on and off state, each drawn with its own texture
public class GOlamp extends InGameObject{

	private static final long serialVersionUID = 1L;

	/**
	 * Starts false, so the base texture is drawn until a setter or the toggle runs.
	 */
	boolean lampStatus = false;

	
	/**
	 * Checked only in onTouchDown, so clearing it blocks new touches but does not disarm a touch
	 * already in progress.
	 */
	boolean isActive = true;
	
	public GOlamp(LayerModel lmParent, String sku) {
		super(lmParent);
		
		// The handler must be set before parseXMLFile because the shared provider reports to
		// whichever handler was set last. The file name uses the sku parameter, while the handler
		// writes the inherited sku field from the XML.
		GameEngine.mXMLProvider.setContentHandler(new XMLHandler());
		GameEngine.mXMLProvider.parseXMLFile(sku + ".xml");
	}
	
	Texture mTexOn;

	@Override
	public void loadTexture(GL10 gl) {
		super.loadTexture(gl);
		// sku here is the field the XML handler set from the igo element, so the constructor's
		// parse must already have run; an sku of abc loads abcLampOn.png.
		mTexOn = new Texture(gl, sku  + "LampOn.png", true);
		Log.d(getClass().getName(), "Lamp On Texture Loaded");
		
	}
	
	@Override
	public void draw(GL10 gl){
		// Both branches draw the same texture region at the same centre and size, so the on image
		// has to share the base texture's layout.
		if(lampStatus){
		mBatcher.beginBatch(mTexOn);
		mBatcher.drawSprite(x, y, width, height, getTextureRegion());
		mBatcher.endBatch();
		}else{
			mBatcher.beginBatch(mTex);
			mBatcher.drawSprite(x, y, width, height, getTextureRegion());
			mBatcher.endBatch();
		}
	}
	
	public void setLampOn(){
		lampStatus = true;
	}
	
	public void setLampOff(){
		lampStatus = false;
	}
	
	/**
	 * The new state is logged after the flip, so the log always shows the state the lamp is now
	 * in.
	 */
	public void toggleLampStatus(){
		if(lampStatus){
			lampStatus = false;
		}else{
			lampStatus = true;
		}
		
		if(lampStatus){
			Log.d(getClass().getName(), "Lamp Status: ON");
		}else{
			Log.d(getClass().getName(), "Lamp Status: OFF");
		}
	}
	
	
	//////////////////////
// touch handling
// 	a touch counts when it starts and ends within the lamp bounds
//////////////////////
	boolean onTouchedDown = false;
	
	/**
	 * The hit box is centred on x,y and its edges count as inside: with x=100 and width=40, any
	 * eventX from 80 to 120 hits.
	 */
	public boolean onTouchDown(float eventX, float eventY){
		if(isActive
		&& eventX >= (x - (width / 2))
		&& eventX <= (x + (width / 2))
		&& eventY >= (y - (height / 2))
		&& eventY <= (y + (height / 2))
		) {
			onTouchedDown = true;
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Succeeds only for a touch armed by onTouchDown and not disarmed by a drag; success clears
	 * the flag, so one press confirms at most once. A release outside the box returns false and
	 * leaves the flag as it was.
	 */
	public boolean onTouchUpConfirm(float eventX, float eventY){
		if(onTouchedDown
		&& eventX >= (x - (width / 2))
		&& eventX <= (x + (width / 2))
		&& eventY >= (y - (height / 2))
		&& eventY <= (y + (height / 2))) {
			onTouchedDown = false;
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Once a drag leaves the box, the touch stays disarmed even if it comes back, because only
	 * onTouchDown sets the flag.
	 */
	public void onTouchDrag(float eventX, float eventY) {
		if(onTouchedDown
		&& eventX >= (x - (width / 2))
		&& eventX <= (x + (width / 2))
		&& eventY >= (y - (height / 2))
		&& eventY <= (y + (height / 2))
		) {
			//still within bounds
		}else{
			onTouchedDown = false;
			
		}
	}

///////////////////////////////
// SAX PARSE XML
///////////////////////////////

	
	private class XMLHandler extends DefaultHandler{

		
		/**
		 * Accumulates text across characters callbacks, since SAX may split one element's text
		 * over several calls; each end handler reads the text and then empties the buffer.
		 */
		StringBuilder currentText = new StringBuilder();
		
		
		//element flags
		private boolean nsIGO = false;
		
		private boolean nsX = false;
		private boolean nsY = false;
		private boolean nsWidth = false;
		private boolean nsHeight = false;
		
		private boolean nsName = false;
		private boolean nsPrefLang = false;
		private boolean nsDesc = false;
		private boolean nsLayerType = false;
		private boolean nsVersionIndex = false;
		private boolean nsUEquip = false;
		
		
		@Override
		public void endDocument() throws SAXException {
			
		}
	
		@Override
		public void startElement(String namespaceURI, String localName,
				 String qName,
				 Attributes atts) throws SAXException {
			
			// Field flags are raised only inside an igo element, so elements with the same names
			// elsewhere are ignored.
			if(nsIGO){
				//languageSPECIFIC FIELDS IDENTIFIED
				if(localName.equals("version_index")) nsVersionIndex = true;
				
				if(localName.equals("x")) nsX = true;
				if(localName.equals("y")) nsY = true;
				if(localName.equals("width")) nsWidth = true;
				if(localName.equals("height")) nsHeight = true;
				
				if(localName.equals("name")) nsName = true;
				// A language child counts only inside name or desc, and only when its tag equals
				// GameEngine.prefLang, so text in other languages is dropped.
				if(nsName && localName.equals(GameEngine.prefLang)) nsPrefLang = true;
				if(localName.equals("desc")) nsDesc = true;
				if(nsDesc && localName.equals(GameEngine.prefLang)) nsPrefLang = true;
				
				if(localName.equals("layerType")) nsLayerType = true;
				
				if(localName.equals("uequip")) nsUEquip = true;
			}
    		
			// The !nsIGO check makes a nested igo inside an open one be ignored. The first
			// attribute of the opening igo becomes sku, whatever that attribute is called.
			if(!nsIGO && localName.equals("igo")){
				nsIGO = true;
				sku = atts.getValue(0);
			}
			
		}
	
		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			//languageSPECIFIC ITEMS RESET
			
			if(localName.equals("name")){
				nsName = false;
				name = currentText.toString().trim();
				currentText.setLength(0);
			}
			if(localName.equals(GameEngine.prefLang)) nsPrefLang = false;
			
			if(localName.equals("desc")){
				nsDesc = false;
				desc = currentText.toString().trim();
				currentText.setLength(0);
			}
			
			if(localName.equals("version_index")){
				nsVersionIndex = false;
				versionIndex = Integer.parseInt(currentText.toString());
				currentText.setLength(0);
			}
			
			
			if(localName.equals("x")){
				nsX = false;
				x = Float.parseFloat(currentText.toString());
				currentText.setLength(0);
			}
			if(localName.equals("y")){
				nsY = false;
				y = Float.parseFloat(currentText.toString());
				currentText.setLength(0);
			}
			if(localName.equals("width")){
				nsWidth = false;
				width = Float.parseFloat(currentText.toString());
				currentText.setLength(0);
			}
			if(localName.equals("height")){
				nsHeight = false;
				height = Float.parseFloat(currentText.toString());
				currentText.setLength(0);
			}
			
			if(localName.equals("layerType")){
				nsLayerType = false;
				
				layer = layerStringToLayerInt(currentText.toString());
				
				currentText.setLength(0);
			}
			

			if(localName.equals("uequip")){
				nsUEquip = false;
				// Any text containing the digit 1 sets the flag, so both "1" and "10" count;
				// anything else, including empty text, clears it.
				if(currentText.toString().contains("1")){
					isUnEquipable = true;
				}else{
					isUnEquipable = false;
				}
				currentText.setLength(0);
			}
			
			//languageSPECIFIC FIELDS RESET
			if(localName.equals("igo")){nsIGO = false;}
			
		}
	
		@Override
		public void characters(char[] ch, int start, int length) {
		
			//languageSPECIFIC FIELDS IDENTIFIED
			if(nsName  && nsPrefLang) currentText.append(ch, start, length);
			if(nsDesc  && nsPrefLang) currentText.append(ch, start, length);
			
			if(nsX || nsY || nsWidth || nsHeight || nsLayerType || nsVersionIndex || nsUEquip) currentText.append(ch, start, length);
		  }
		
		
		public String charToString(char[] ch, int start, int length){
			String chars = new String(ch, start, length);
			return chars.trim();
			
		}
	}
	
}
