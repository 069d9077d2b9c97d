/*
 * Builds an in-game object from the XML file named by the SKU plus ".xml". The constructor
 * installs a SAX handler on the shared GameEngine.mXMLProvider and then starts the parse. The
 * handler writes into inherited fields such as sku, name, desc, versionIndex, position, size and
 * layer. Boolean flags mark which tracked element is open, characters() buffers text only while
 * one is, and endElement() converts that text into its field and empties the buffer.
 */
package com.valnovia.marimo;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GObackground extends InGameObject implements Serializable {
	
	private static final long serialVersionUID = 1L;


	public GObackground(LayerModel lmParent,String mSKU) {
		super(lmParent);
		// The provider is a shared static, so this object's handler is installed right before the
		// parse to receive its events.
		GameEngine.mXMLProvider.setContentHandler(new XMLHandler());
		GameEngine.mXMLProvider.parseXMLFile(mSKU+".xml");
	}
	
	
	private class XMLHandler extends DefaultHandler {

		
		/**
		 * One buffer serves every field. SAX may split an element's text over several characters()
		 * calls, so the pieces are appended here and each field's end tag reads and then clears
		 * the buffer.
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
			// Field start tags only count once an igo element is open.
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
				// Name and description text is kept only from the child whose tag equals
				// GameEngine.prefLang. With prefLang "en",
				// <name><en>Rock</en><fr>Roche</fr></name> yields "Rock".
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
					// The SKU is the igo element's first attribute, whatever that attribute is
					// called.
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
			// Closing the language child stops capture but keeps the buffer, so the text is read
			// when the enclosing name or desc closes.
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
				// The text is not trimmed here, so Integer.parseInt throws NumberFormatException
				// on whitespace around the number, while Float.parseFloat below ignores such
				// whitespace.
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
		
		public String charToString(char[] ch, int start, int length){
			String chars = new String(ch,start,length);
			return chars.trim();
		}
	}


}
