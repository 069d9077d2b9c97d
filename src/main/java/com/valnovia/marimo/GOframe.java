/*
 * Reads an in-game object's fields from the XML file named by the SKU plus ".xml" through a SAX
 * handler installed on the shared GameEngine.mXMLProvider. It also loads its texture with its own
 * Texture call. Flags track which element inside igo is open, and characters() buffers text only
 * then. endElement() parses that text into the inherited fields and clears the buffer.
 */
package com.valnovia.marimo;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GOframe extends InGameObject {

	private static final long serialVersionUID = 1L;
	
	public GOframe(LayerModel lmParent, String mSKU) {
		super(lmParent);
		GameEngine.mXMLProvider.setContentHandler(new XMLHandler());
		GameEngine.mXMLProvider.parseXMLFile(mSKU+".xml");
	}
	
	/**
	 * Replaces the inherited loading with a Texture built from getTextureFName() and a true flag.
	 */
	@Override
	public void loadTexture(GL10 gl) {
		mTex = new Texture(gl, getTextureFName(), true);
	}
	
	private class XMLHandler extends DefaultHandler {

		
		/**
		 * One buffer serves all fields; SAX may split text over several characters() calls, so
		 * pieces accumulate until the field's end tag reads and clears it.
		 */
		StringBuilder currentText = new StringBuilder();
		
		private boolean
			nsIGO = false,
			nsX = false,
			nsY = false,
			nsWidth = false,
			nsHeight = false,
			nsName = false,
			nsPrefLang = false,
			nsDesc = false,
			nsLayerType = false,
			nsVersionIndex = false;
		
		@Override
		public void endDocument() throws SAXException {
		}
		
		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			if(nsIGO){
				
				if(localName.equals("version_index"))
					nsVersionIndex = true;
				if(localName.equals("x"))
					nsX = true;
				if(localName.equals("y"))
					nsY = true;
				if(localName.equals("width"))
					nsWidth = true;
				if(localName.equals("height"))
					nsHeight = true;
				if(localName.equals("name"))
					nsName = true;
				// Name and desc text counts only inside the child tagged with GameEngine.prefLang.
				// With prefLang "en", <desc><en>Gilt</en><fr>Doré</fr></desc> yields "Gilt".
				if(nsName && localName.equals(GameEngine.prefLang))
					nsPrefLang = true;
				if(localName.equals("desc"))
					nsDesc = true;
				if(nsDesc && localName.equals(GameEngine.prefLang))
					nsPrefLang = true;
				if(localName.equals("layerType"))
					nsLayerType = true;
				
			}
			
			if(!nsIGO){
				if(localName.equals("igo")){
					nsIGO = true;
					// The first attribute of the igo element becomes the SKU, whatever its name.
					sku = atts.getValue(0);
				}
			}
		}
		
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException{
			if(localName.equals("name")){
				nsName = false;
				name = currentText.toString().trim();
				currentText.setLength(0);
			}
			// Closing the language child stops capture but leaves the buffer for the enclosing
			// name or desc end tag.
			if(localName.equals(GameEngine.prefLang)){
				nsPrefLang = false;
			}
			if(localName.equals("desc")){
				nsDesc = false;
				desc = currentText.toString().trim();
				currentText.setLength(0);
			}
			if(localName.equals("version_index")){
				nsVersionIndex = false;
				// The text is not trimmed, so Integer.parseInt throws NumberFormatException on
				// whitespace around the number; Float.parseFloat below ignores it.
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
			if(localName.equals("igo")){
				nsIGO = false;
			}
		}
		
		public void characters(char[] ch, int start, int length){
			if(nsName && nsPrefLang)
				currentText.append(ch, start, length);
			if(nsDesc && nsPrefLang)
				currentText.append(ch, start, length);
			if(nsX || nsY || nsWidth || nsHeight || nsLayerType || nsVersionIndex)
				currentText.append(ch, start, length);
		}
		
		/**
		 * Returns the character slice as a trimmed String, so "  12 " becomes "12".
		 */
		public String charToString(char[] ch, int start, int length){
			String chars = new String(ch,start,length);
			return chars.trim();
		}
	}

}
