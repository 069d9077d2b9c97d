/*
 * Creates a decoration object configured from the XML file named after the given sku and able to
 * load its own texture. The constructor installs a private SAX handler on the shared
 * GameEngine.mXMLProvider and parses sku + ".xml". The handler fills the enclosing object's sku,
 * name, desc, versionIndex, x, y, width, height, layer and isUnEquipable as parse events arrive.
 * Per-element flags decide which text goes into one shared buffer, and each closing tag converts
 * and clears it. Texture creation is done separately in loadTexture, which needs a GL10 context.
 */
package com.valnovia.marimo;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GOtable_deco_1 extends InGameObject {
	private static final long serialVersionUID = 1L;
    
  public GOtable_deco_1(LayerModel lmParent, String sku) {
    super(lmParent);
    
    // Installing the handler first lets this parse report to this object's handler.
    GameEngine.mXMLProvider.setContentHandler(new XMLHandler());
    GameEngine.mXMLProvider.parseXMLFile(sku + ".xml");
  }
  
  @Override
  public void loadTexture(GL10 gl) {
    // Runs when a GL10 context is supplied, not during XML loading in the constructor. It assigns
    // a new Texture built from getTextureFName() to mTex, replacing the previous reference.
    mTex = new Texture(gl, getTextureFName(), true);
  }
  
  /**
   * Writes through GOtable_deco_1.this and keeps only parsing state.
   */
  private class XMLHandler extends DefaultHandler {
    StringBuilder currentText = new StringBuilder(); //holds characters read in by characters()
    
    /**
     * Gates all child matching: tags are considered only between the opening and closing igo tags.
     */
    private boolean nsIGO = false;
    private boolean nsX = false;
    private boolean nsY = false;
    private boolean nsWidth = false;
    private boolean nsHeight = false;
    private boolean nsName = false;
    /**
     * True only while inside the child of name or desc whose tag equals GameEngine.prefLang. Text
     * in other language children is never buffered.
     */
    private boolean nsPrefLang = false;
    private boolean nsDesc = false;
    private boolean nsLayerType = false;
    private boolean nsVersionIndex = false;
    /**
     * Tracks the uequip element, whose text decides isUnEquipable.
     */
    private boolean nsUEquip = false;
    
    public XMLHandler () {
      
    }
    
    public void endDocument() throws SAXException {
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
    throws SAXException {
      // Checked before the igo test below, so the igo tag itself is not treated as a child.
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
        if (localName.equals("uequip")) {nsUEquip = true;}
      }
      if (!nsIGO && localName.equals("igo")) {
        nsIGO = true;
        // Takes the first attribute of igo by position and overwrites the constructor's sku.
        GOtable_deco_1.this.sku = atts.getValue(0); //igo names
      }
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
    throws SAXException {
      if (localName.equals("name")) { 
        nsName = false;
        // Trimming removes whitespace inside the chosen language element. With no matching
        // language child, name is set to "".
        GOtable_deco_1.this.name = currentText.toString().trim();
        currentText.setLength(0); //clear XML text
      }
      // Ending the language element halts buffering even though the enclosing name or desc stays
      // open.
      if (localName.equals(GameEngine.prefLang)) { nsPrefLang = false; }
      if (localName.equals("desc")) {
        nsDesc = false;
        GOtable_deco_1.this.desc = currentText.toString().trim();
        currentText.setLength(0);
      }
      if (localName.equals("version_index")) {
        nsVersionIndex = false;
        // The untrimmed buffer goes to Integer.parseInt, and a NumberFormatException propagates
        // out of endElement.
        GOtable_deco_1.this.versionIndex = Integer.parseInt(currentText.toString());
        currentText.setLength(0);
      }
      if (localName.equals("x")) {
        nsX = false;
        // Float.parseFloat trims the text itself. Each coordinate is set on its own, so an absent
        // element leaves its field unchanged.
        GOtable_deco_1.this.x = Float.parseFloat(currentText.toString()); //hope no NumberFormatException
        currentText.setLength(0);
      }
      if (localName.equals("y")) {
        nsY = false;
        GOtable_deco_1.this.y = Float.parseFloat(currentText.toString()); //hope no NumberFormatException
        currentText.setLength(0);
      }
      if (localName.equals("width")) { 
        nsWidth = false;
        GOtable_deco_1.this.width = Float.parseFloat(currentText.toString()); //hope no NumberFormatException
        currentText.setLength(0);
      }
      if (localName.equals("height")) {
        nsHeight = false; 
        GOtable_deco_1.this.height = Float.parseFloat(currentText.toString());  //hope no NumberFormatException
        currentText.setLength(0);
      }
      if (localName.equals("layerType")) {
        nsLayerType = false;
        GOtable_deco_1.this.layer = layerStringToLayerInt(currentText.toString());
        currentText.setLength(0);
      }
      if (localName.equals("uequip")) {
      	nsUEquip = false;
      	// Any '1' in the text counts. "1" and "10" give true, while "0" or an empty element give
      	// false. With no uequip element, isUnEquipable keeps its earlier value.
      	if (currentText.toString().contains("1")) {
          GOtable_deco_1.this.isUnEquipable = true;
        } else { GOtable_deco_1.this.isUnEquipable = false; }
      	currentText.setLength(0);
      }
      if (localName.equals("igo")) {
        // Later tags are ignored until another igo element opens.
        nsIGO = false;
      }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
      // Text can be split across calls, so it is accumulated here and converted only in
      // endElement.
      if (nsName && nsPrefLang) { //filter out non prefLang <name>
        currentText.append(ch, start, length);
      }
      if (nsDesc && nsPrefLang) { //filter out non prefLang <desc>
        currentText.append(ch, start, length);
      }
      // Numeric, layer and uequip text is buffered regardless of language.
      if (nsX || nsY || nsWidth || nsHeight || nsLayerType || nsVersionIndex || nsUEquip) {
        currentText.append(ch, start, length);
      }
    }
    
    /**
     * Builds a trimmed String from the given slice; it leaves currentText alone.
     */
    public String charToString(char[] ch, int start, int length) {
      String chars = new String(ch, start, length);
      return chars.trim();
    }
    
  } //XMLHandler class
}
