/*
 * Base for serializable scene items. Each holds a SKU, a position and size, a layer index and a
 * boundary polygon, and draws its SKU-named texture with its own batcher. resume(gl) must run
 * before draw(gl), since it creates the batcher, loads the texture and sets the full-texture
 * region that draw uses. The boundary is kept as a flat float array so it survives serialization,
 * and the transient libGDX Polygon is rebuilt from it on deserialization.
 */
package com.valnovia.marimo;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public abstract class InGameObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Layer indices 0 to 16. layerStringToLayerInt maps the same numbers to these fields, and
	 * GameEngine.saveGameState reads layers 12 and 13 as the marimo and the container.
	 */
	final int layer_wallpaper 			= 0;
	final int layer_wall_deco_1 		= 1;
	final int layer_wall_deco_2 		= 2;
	final int layer_table 				= 3;
	final int layer_doily 				= 4;
	final int layer_table_deco_1 		= 5;
	final int layer_table_deco_2 		= 6;
	final int layer_timer 				= 7;
	final int layer_container_deco_1 	= 8;
	final int layer_container_deco_2 	= 9;
	final int layer_container_deco_3 	= 10;
	final int layer_container_deco_4 	= 11;
	final int layer_marimo 				= 12;
	final int layer_container 			= 13;
	final int layer_lamp_light 			= 14;
	final int layer_lamp 				= 15;
	final int layer_frame				= 16;	

	String desc;
	String timeStamp;
	String name;
	String sku;

	float width;
	float height;
	float x;
	float y;
	/**
	 * Boundary as x,y pairs; the length must be even, because getVerticesList reads index i+1.
	 */
	float[] fPolygonBoundry;

	int igo_size;
	int size;

	volatile int layer;
	
	boolean isDLC;
	boolean isClickable;
	boolean isPlayerMovable;
	boolean isUnEquipable;
	boolean isLongTouchable;
	
	int versionIndex;

	Texture mTex;
	TextureRegion mTexR;
	SpriteBatcher mBatcher;
	transient Polygon polygonBoundry;
	
	final LayerModel lmParent;
	
	public InGameObject(LayerModel lmParent) {
		this.lmParent = lmParent;
	}

	/**
	 * {0,0, 10,0, 10,5} gives three vectors: (0,0), (10,0) and (10,5).
	 */
	public List<Vector2> getVerticesList() {
		List<Vector2> vectorList = new ArrayList<Vector2>();
		for (int i = 0; i < fPolygonBoundry.length; i+=2) {
			vectorList.add(new Vector2(fPolygonBoundry[i], fPolygonBoundry[i+1]));
		}
		return vectorList;
	}
	
	public void buildPolygonBoundry() {
		polygonBoundry = new Polygon( fPolygonBoundry );
	}

	// Polygon is not Serializable; fPolygonBoundry already holds its world coordinates.
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Restores every non-transient field first, so fPolygonBoundry is available to rebuild the
		// transient polygon.
		in.defaultReadObject();
		if (fPolygonBoundry != null) buildPolygonBoundry();
	}
	
	
	
	/**
	 * Mirrors every odd index, which is the y of each x,y pair, in place: with fResolutionAxis
	 * 800, y 100 becomes 700, and x values are untouched.
	 */
	public void flipOddCoords( float[] faArray, float fResolutionAxis ) {
		for (int i = 0; i < faArray.length; i++) {
			if (i % 2 > 0) {
				faArray[i] = fResolutionAxis - faArray[i];
			}
		}
	}

	/**
	 * sku "lamp" gives "lamp.png", and a null sku gives "null.png".
	 */
	public String getTextureFName() {
		return sku + ".png";
	}

	public Texture getTexture() {
		return this.mTex;
	}

	// params: x, y, width, height
	public void setTextureRegion(float x, float y, float width, float height) {
		mTexR = new TextureRegion(mTex, x, y, width, height);
	}
	public void setTextureRegionF() {
		// Needs mTex from loadTexture(); the region covers the whole texture.
		mTexR = new TextureRegion(mTex, 0f, 0f, mTex.width, mTex.height);
	}
	public TextureRegion getTextureRegion() {
		return this.mTexR;
	}

	public void loadTexture(GL10 gl) {
		mTex = new Texture(gl, getTextureFName());
	}

	/**
	 * Creates the batcher, loads the texture, then sets the full region, in that order because
	 * setTextureRegionF reads mTex.
	 */
	public void resume(GL10 gl) {
		mBatcher = new SpriteBatcher(gl, 1, false);
		loadTexture( gl );
		setTextureRegionF();
	}

	/**
	 * Needs mBatcher and mTex from resume(); draws this object's x, y, width and height as one
	 * batch.
	 */
	public void draw( GL10 gl ) {
		mBatcher.beginBatch(mTex);
		mBatcher.drawSprite(x, y, width, height, getTextureRegion());
		mBatcher.endBatch();
	}

	public void simulate() {

	}
	
	/**
	 * Parses the string as an integer, so non-numeric input throws NumberFormatException. Values 0
	 * to 16 map to the layer field of the same value, e.g. "12" gives layer_marimo, and anything
	 * else gives 0.
	 */
	public int layerStringToLayerInt( String extInLayerType ) {
		
		int iLayerInt = 0;
		
		switch (Integer.parseInt(extInLayerType) ) { // switch layerType
		case 0:
			iLayerInt = layer_wallpaper;
			break;
		case 1:
			iLayerInt = layer_wall_deco_1;
			break;
		case 2:
			iLayerInt = layer_wall_deco_2;
			break;
		case 3:
			iLayerInt = layer_table;
			break;
		case 4:
			iLayerInt = layer_doily;
			break;
		case 5:
			iLayerInt = layer_table_deco_1;
			break;
		case 6:
			iLayerInt = layer_table_deco_2;
			break;
		case 7:
			iLayerInt = layer_timer;
			break;
		case 8:
			iLayerInt = layer_container_deco_1;
			break;
		case 9:
			iLayerInt = layer_container_deco_2;
			break;
		case 10:
			iLayerInt = layer_container_deco_3;
			break;
		case 11:
			iLayerInt = layer_container_deco_4;
			break;
		case 12:
			iLayerInt = layer_marimo;
			break;
		case 13:
			iLayerInt = layer_container;
			break;
		case 14:
			iLayerInt = layer_lamp_light;
			break;
		case 15:
			iLayerInt = layer_lamp;
			break;
		case 16:
			iLayerInt = layer_frame;
			break;
		default:
			iLayerInt = 0;
			break;
		}	
		return iLayerInt;
	}

	//used for saving extended variables in a child
	public void savePrefs() {}
			
}
