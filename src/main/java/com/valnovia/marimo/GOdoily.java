/*
 * Fills an in-game object's inherited fields from the XML file named by the SKU plus ".xml". The
 * constructor installs a SAX handler on the shared GameEngine.mXMLProvider and starts the parse.
 * Inside the igo element, flags mark which tracked element is open and characters() buffers its
 * text. endElement() then converts that text into sku, name, desc, versionIndex, x, y, width,
 * height, layer or isUnEquipable, and clears the buffer.
 */
package com.valnovia.marimo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GOdoily extends InGameObject {

	private static final long serialVersionUID = 1L;


	public GOdoily(LayerModel lmParent, String mSKU) {
		super(lmParent);
		GameEngine.mXMLProvider.setContentHandler(new XMLHandler());
		GameEngine.mXMLProvider.parseXMLFile(mSKU+".xml");
	}
	
	
	private class XMLHandler extends DefaultHandler {

		
		/**
		 * Shared by all fields; text is appended across possibly several characters() calls per
		 * element and emptied at each field's end tag.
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
			nsVersionIndex = false,
			nsUEquip = false;
		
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
				// Only the child whose tag equals GameEngine.prefLang contributes to name or desc.
				// With prefLang "de", a name holding en and de children keeps just the de text.
				if(nsName && localName.equals(GameEngine.prefLang))
					nsPrefLang = true;
				if(localName.equals("desc"))
					nsDesc = true;
				if(nsDesc && localName.equals(GameEngine.prefLang))
					nsPrefLang = true;
				if(localName.equals("layerType"))
					nsLayerType = true;
				if(localName.equals("uequip"))
					nsUEquip = true;
			}
			
			if(!nsIGO){
				if(localName.equals("igo")){
					nsIGO = true;
					// The first attribute of igo becomes the SKU, whatever its name; field start
					// tags before igo opens are not tracked.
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
			// Leaving the language child stops capture but keeps the text for the enclosing name
			// or desc end tag.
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
				// Untrimmed text goes to Integer.parseInt, which throws NumberFormatException on
				// surrounding whitespace; Float.parseFloat below ignores such whitespace.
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
				//0 = false, 1 = true
				if(currentText.toString().contains("1"))
					isUnEquipable = true;
				else
					isUnEquipable = false;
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
			if(nsX || nsY || nsWidth || nsHeight || nsLayerType || nsVersionIndex || nsUEquip)
				currentText.append(ch, start, length);
		}
		
		public String charToString(char[] ch, int start, int length){
			String chars = new String(ch,start,length);
			return chars.trim();
		}
	}

}
