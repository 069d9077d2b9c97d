/*
 * Loads an in-game object's fields, including an unequip flag, from its XML file. It then draws
 * the object's sprite clipped to a polygon taken from the container layer of the parent layer
 * model. The polygon's x,y pairs are expanded into an interleaved buffer of position plus color,
 * which resume() fills. draw() first writes the polygon into the stencil buffer, then draws the
 * sprite only where the stencil holds 1. needfPolyRefresh() makes the next draw() rerun resume()
 * so the buffer follows the current polygon.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GOcontainer_deco_1 extends InGameObject implements Serializable {
	

	private static final long serialVersionUID = 1L;
	
	/**
	 * Refers to the container layer's own array, not a copy, so changes to it reach the vertex
	 * buffer only when resume() runs again.
	 */
	float fPolygonBoundry[];
	/**
	 * Transient, so after deserialization this is null until resume() rebuilds it.
	 */
	transient FloatBuffer vertexBuffer;
	ShortBuffer indices;
	float[] color;
	/**
	 * Set by needfPolyRefresh() and cleared by draw() when it rebuilds the buffer.
	 */
	boolean needfPolyRefresh = false;
	
	public GOcontainer_deco_1(LayerModel lmParent,String mSKU) {
		super(lmParent);
		GameEngine.mXMLProvider.setContentHandler(new XMLHandler());
		GameEngine.mXMLProvider.parseXMLFile(mSKU+".xml");
		fPolygonBoundry = lmParent.getLayer(layer_container).fPolygonBoundry;
		Log.d("fPolygonBoundry", Arrays.toString(fPolygonBoundry));
		
        // Each x,y pair becomes six 4-byte floats (x, y, r, g, b, a), which is 12 bytes per
        // boundary float. For example, 8 floats (4 points) give 96 bytes, room for 24 floats. The
        // buffer stays empty until resume() fills it.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(fPolygonBoundry.length * 12);
        
        // use the device hardware's native byte order
        byteBuffer.order(ByteOrder.nativeOrder());
        
        // create a floating point buffer from the ByteBuffer
        this.vertexBuffer = byteBuffer.asFloatBuffer();
	}
	
	
	
	private class XMLHandler extends DefaultHandler {

		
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
					// The SKU is the first attribute of the igo element, whatever its name.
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
			// Text is buffered only while a tracked element is open, so whitespace between tags is
			// dropped. Name and desc text also has to sit inside the prefLang child.
			if(nsX || nsY || nsWidth || nsHeight || nsLayerType || nsVersionIndex || nsUEquip)
				currentText.append(ch, start, length);
		}
		
		public String charToString(char[] ch, int start, int length){
			String chars = new String(ch,start,length);
			return chars.trim();
		}
	}

	public void needfPolyRefresh(){
		needfPolyRefresh = true;
	}

	@Override
	public void resume(GL10 gl){
		super.resume(gl);
		// Re-reading the layer picks up a replaced boundary array before the buffer is rebuilt
		// from it.
		this.fPolygonBoundry = lmParent.getLayer(layer_container).fPolygonBoundry;
		
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(fPolygonBoundry.length * 12);
        
        // use the device hardware's native byte order
        byteBuffer.order(ByteOrder.nativeOrder());
        
        // create a floating point buffer from the ByteBuffer
        this.vertexBuffer = byteBuffer.asFloatBuffer();
        
        float rcolor = 1.0f;
        
        int i,j;
		
        
     // set the vertices
        j=0;
        // The loop runs length/2 times with j = 2i, so an odd trailing float is skipped and an
        // empty array writes nothing.
        for(i = 0; i <= (fPolygonBoundry.length /2)-1 ; i++){
        	vertexBuffer.put(fPolygonBoundry[j]);
        	vertexBuffer.put(fPolygonBoundry[j+1]);
        	// Every vertex is opaque white; the color only feeds the stencil pass.
        	vertexBuffer.put(rcolor);
        	vertexBuffer.put(rcolor);
        	vertexBuffer.put(rcolor);
            vertexBuffer.put(1.0f);
        	j+=2;
        }
        
        // make the buffer point to the first element
        vertexBuffer.position(0);
        
	}

	@Override
	public void draw(GL10 gl) {
		if(needfPolyRefresh == true){
			needfPolyRefresh = false;
			resume(gl);
		}
		//draw stencil
		gl.glEnable(GL10.GL_STENCIL_TEST);
		// This is the action taken when the stencil test fails; the depth-fail and pass cases keep
		// the stored value. The polygon always fails, so it writes 1 and draws nothing on screen.
		gl.glStencilFunc(GL10.GL_NEVER, 1, 0xFF);
		gl.glStencilOp(GL10.GL_REPLACE,GL10.GL_KEEP,GL10.GL_KEEP);
		// The write mask is opened before glClear because a stencil clear only touches bits the
		// mask allows; this wipes the previous frame's mask to 0.
		gl.glStencilMask(0xFF);
		gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);
		// Blending and texturing are switched off for the mask pass, which uses vertex colors
		// only.
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	
		                    	    
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		
	 // set the buffer to the first element
        vertexBuffer.position(0);
        
        // set the vertex (2) and `color` (4) pointers
        gl.glVertexPointer(2, GL10.GL_FLOAT, 6*4, vertexBuffer);
        vertexBuffer.position(2); // skip the two position floats
        // Both pointers use a 24-byte stride, one six-float vertex. The fan drawn next starts at
        // the first boundary point, so it covers the polygon exactly only when every point is
        // reachable from that first point without crossing the boundary.
        gl.glColorPointer(4, GL10.GL_FLOAT, 6*4, vertexBuffer);
		
		//draw the stencil itself
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0,this.fPolygonBoundry.length/2);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		// Stencil writes stop, and the test now passes only where the mask pass stored 1, so the
		// sprite shows only inside the polygon.
		gl.glStencilMask(0x00);
		gl.glStencilFunc(GL10.GL_EQUAL, 1, 0xFF);

		gl.glEnable(GL10.GL_BLEND);
		// Blending and texturing come back for the textured sprite drawn through the batcher.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		mBatcher.beginBatch(mTex);  // Begins a sequentially contained batch of renderings with a texture
		mBatcher.drawSprite(x, y, width, height, getTextureRegion());  // Draws image
	    mBatcher.endBatch(); // Finished rendering	    
	    
	    // Stencil testing is turned off so later objects draw unclipped.
	    gl.glDisable(GL10.GL_STENCIL_TEST);
	}

	

}
