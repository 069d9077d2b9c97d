/*
 * Builds a game object whose fields are read from an XML description named after the sku passed to
 * the constructor. The constructor puts a private SAX handler on the shared
 * GameEngine.mXMLProvider and asks it to parse sku + ".xml". As parse events arrive, the handler
 * writes the inherited sku, name, desc, versionIndex, x, y, width, height and layer of the
 * enclosing object. It tracks the open element with one flag per field and collects text in a
 * single buffer that each matching closing tag reads and then clears.
 */
package com.valnovia.marimo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 Do NOT load texture(s) in the constructor.
*/
public class GOtable extends InGameObject {
	private static final long serialVersionUID = 1L;
  
  public GOtable(LayerModel lmParent, String sku) {
    super(lmParent);
    // The handler is set before parsing so that this file's events reach a handler bound to this
    // object.
    GameEngine.mXMLProvider.setContentHandler(new XMLHandler());
    GameEngine.mXMLProvider.parseXMLFile(sku + ".xml");
  }
  
  /**
   * Inner class so that it can write straight into GOtable.this; it returns no result of its own.
   */
  private class XMLHandler extends DefaultHandler {
    StringBuilder currentText = new StringBuilder(); //holds characters read in by characters()
    
    /**
     * Child elements are recognised only while this is true, so tags outside an igo element are
     * ignored.
     */
    private boolean nsIGO = false;
    private boolean nsX = false;
    private boolean nsY = false;
    private boolean nsWidth = false;
    private boolean nsHeight = false;
    private boolean nsName = false;
    /**
     * Set only when the element named by GameEngine.prefLang opens inside name or desc. For
     * example, with prefLang "en", <name><fr>Tafel</fr><en>Table</en></name> buffers only "Table".
     */
    private boolean nsPrefLang = false;
    private boolean nsDesc = false;
    private boolean nsLayerType = false;
    private boolean nsVersionIndex = false;
    
    public XMLHandler () {
      
    }
    
    public void endDocument() throws SAXException {
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
    throws SAXException {
      // This test runs before the igo check below, so the opening igo tag is never handled as a
      // child, and a nested igo tag is not matched again.
      if (nsIGO) {
        if (localName.equals("version_index")) { nsVersionIndex = true; }
        if (localName.equals("x")) { nsX = true; }
        if (localName.equals("y")) { nsY = true; }
        if (localName.equals("width")) { nsWidth = true; }
        if (localName.equals("height")) { nsHeight = true; }
        if (localName.equals("name")) { nsName = true; }
        if (nsName && localName.equals(GameEngine.prefLang)) { nsPrefLang = true; }
        if (localName.equals("desc")) { nsDesc = true; }
        if (nsDesc && localName.equals(GameEngine.prefLang)) { nsPrefLang = true; }
        if (localName.equals("layerType")) {nsLayerType = true;}
      }
      if (!nsIGO && localName.equals("igo")) {
        nsIGO = true;
        // The first attribute of igo, whatever its name, overwrites the sku given to the
        // constructor.
        GOtable.this.sku = atts.getValue(0); //igo names
      }
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
    throws SAXException {
      if (localName.equals("name")) { 
        nsName = false;
        // Only text inside the preferred-language child was buffered. If there was none, name
        // becomes an empty string.
        GOtable.this.name = currentText.toString().trim();
        currentText.setLength(0); //clear XML text
      } 
      // Closing the language element stops buffering while name or desc is still open, so any text
      // after it is dropped.
      if (localName.equals(GameEngine.prefLang)) { nsPrefLang = false; }
      if (localName.equals("desc")) {
        nsDesc = false;
        GOtable.this.desc = currentText.toString().trim();
        currentText.setLength(0);
      }
      if (localName.equals("version_index")) {
        nsVersionIndex = false;
        // Integer.parseInt gets the raw buffer, so any NumberFormatException it throws propagates
        // out of endElement.
        GOtable.this.versionIndex = Integer.parseInt(currentText.toString());
        currentText.setLength(0);
      }
      if (localName.equals("x")) {
        nsX = false;
        // Float.parseFloat ignores leading and trailing whitespace. A missing coordinate element
        // leaves the field at whatever value it already held.
        GOtable.this.x = Float.parseFloat(currentText.toString()); //hope no NumberFormatException
        currentText.setLength(0);
      }
      if (localName.equals("y")) {
        nsY = false;
        GOtable.this.y = Float.parseFloat(currentText.toString()); //hope no NumberFormatException
        currentText.setLength(0);
      }
      if (localName.equals("width")) { 
        nsWidth = false;
        GOtable.this.width = Float.parseFloat(currentText.toString()); //hope no NumberFormatException
        currentText.setLength(0);
      }
      if (localName.equals("height")) {
        nsHeight = false; 
        GOtable.this.height = Float.parseFloat(currentText.toString());  //hope no NumberFormatException
        currentText.setLength(0);
      }
      if (localName.equals("layerType")) {
        nsLayerType = false;
        GOtable.this.layer = layerStringToLayerInt(currentText.toString());
        currentText.setLength(0);
      }
      if (localName.equals("igo")) {
        // After the closing igo tag, child tags are ignored until another igo opens.
        nsIGO = false;
      }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
      // One element's text may arrive over several calls, so it is appended and read only at the
      // closing tag.
      if (nsName && nsPrefLang) { //filter out non prefLang <name>
        currentText.append(ch, start, length);
      }
      if (nsDesc && nsPrefLang) { //filter out non prefLang <desc>
        currentText.append(ch, start, length);
      }
      if (nsX || nsY || nsWidth || nsHeight || nsLayerType || nsVersionIndex) {
        currentText.append(ch, start, length);
      }
    }
    
    /**
     * Returns the slice as a new trimmed String, without touching currentText.
     */
    public String charToString(char[] ch, int start, int length) {
      String chars = new String(ch, start, length);
      return chars.trim();
    }
    
  } //XMLHandler class
}
