package com.valnovia.marimo;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

/**
 * Horizontal strip of SOtile items that share one xOffset, moved by drags and eased to a page
 * boundary by simulate().
 */
public class SOslider extends InStoreObject implements Serializable {
	//root object serialize ID
	private static final long serialVersionUID = 1L;
	
	float tileWidth;
    Texture tileBGTex;
    TextureRegion tileBGTexR;
    
    //action coin assets
    SpriteBatcher coinBatcher;
    Texture coinTex;
    TextureRegion coinTexR;
	
	/**
	 * Filled by loadData on a loader thread while the GL thread iterates it; iterators work on a
	 * snapshot and do not throw on concurrent adds.
	 */
	CopyOnWriteArrayList<SOtile> arrSOT;
	
	//transient variable to pass the original JSON Array 
	//from main thread to loader
	transient JSONArray jarr;
	boolean snappingToTile = false;
	SOSliderCallBacks parentCallBack = null;
	ScreenShopLoadingScreen mScreenShopLoadingScreen = null;
	boolean singleRoundLoader = false;
	boolean firstDraw = true;
	boolean allLoaded = false;
	
	//touch transform processing vars
	boolean validTouch = false;
	boolean wasDragged = false;
	float prevXPos = 0f;
	float fmod;
	float dragXDistance = 0f;
	float dragAccumulator = 0f;
	int dragDirection = 0;
	float dragStartAccumulator = 0f;
	float lastXOffset;
	
	//snap to tile animation variables
	float newXOffset;
	float currXOffset;
	
	//layout vars
	int visibleTiles; //number of visible slider items
	
	SOtile refTile;
	
	//individual slider tiles
	SOtile tile1;
	SOtile tile2;
	SOtile tile3;
	SOtile tile4;
	SOtile tile5;
	SOtile tile6;
	
	/**
	 * Constructor. Tiles are built later by loadData().
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param visibleTiles - number of visible slider items
	 * @param jarr
	 */
	public SOslider(float x, float y, float width, float height, int visibleTiles, JSONArray jarr) {
		//store arguments
		this.x = x; //center x
		this.y = y; //center y
		this.width = width;
		this.height = height;
		this.jarr = jarr;
		this.visibleTiles = visibleTiles;
	}
	
	/**
	 * Execute this within a loader thread
	 */
	public void loadData() {
		int numItems = jarr.length();
		arrSOT = new CopyOnWriteArrayList<SOtile>();
		//determine width of each tile
		tileWidth = width/(float)visibleTiles;
		
		// First tile centre is the left edge plus half a tile: x 240, width 480 and 4 visible give
		// 60, 180, 300, 420, then 540 off screen.
		float xOffsetTileSetup = this.x - (this.width)/2f + tileWidth/2f;
		
		for (int i=0; i<numItems; i++) {
			// Tiles are drawn at a fixed 120 by 150; tileWidth only spaces them.
			SOtile tmpTile = new SOtile(xOffsetTileSetup + (float)i*tileWidth, this.y, 120f, 150f); //fixed tile size
			if (mScreenShopLoadingScreen != null) tmpTile.setLoaderScreen(mScreenShopLoadingScreen);
			arrSOT.add(tmpTile);
		}

		// Each entry must be a JSON object with a sku and a numeric version_index; parseInt throws
		// NumberFormatException otherwise.
		for (int i=0; i<numItems; i++){
			updateLoaderText("... loading xml " + Integer.toString(i+1) + " of " + Integer.toString(numItems) + " ...");
			arrSOT.get(i).loadIGOfromXML(jarr.optJSONObject(i).optString("sku"), Integer.parseInt(jarr.optJSONObject(i).optString("version_index")));
			updateLoaderText(" ");
		}
	}

	
	
	/**
	 * Provide a callback class to provide tile selection events to parent
	 * @param callback
	 */
	public void setTileSelectCallBack(SOSliderCallBacks callback) {
		parentCallBack = callback;
		// Selects the first item straight away; in debug mode arrSOT must already hold a tile.
		if (DebugMode) Log.d(getClass().getName(), arrSOT.get(0).GOsku + ".png");
		parentCallBack.flagNewMainItemIdx(0);
	}
	
	/**
	 * Called by parent.
	 * Simply pass the parent screen pointer. We'll ask for methods we need w/in
	 * @param mloader
	 */
	public void setLoaderScreen(ScreenShopLoadingScreen mloader) {
		mScreenShopLoadingScreen = mloader;
	}
	
	private void updateLoaderText(String statusText) {
		//call update to the loader.
		if (mScreenShopLoadingScreen != null) {
			mScreenShopLoadingScreen.enableStatusText(statusText);
		}
	}
	
	private void loaderScreenInvokeDraw(GL10 gl) {
		//call here for full draw cycle of the loader
		if (mScreenShopLoadingScreen != null) {
			mScreenShopLoadingScreen.draw(gl);
		}
	}
	
	public 
	void resume(GL10 gl) {
		//instantiate new gfx objects
		tileBGBatcher = new SpriteBatcher(gl, 1, false);
	    tileBGTex = new Texture(gl, "shop_tile_bg.png");
        tileBGTexR = new TextureRegion(tileBGTex, 0f, 0f, tileBGTex.width, tileBGTex.height);
        
        //add coin gfx assets
        coinBatcher = new SpriteBatcher(gl, 1, false);
	    coinTex = new Texture(gl, "coin.png");
        coinTexR = new TextureRegion(coinTex, 0f, 0, coinTex.width, coinTex.height);
	    
        
        //init the subtiles with the shared gfx objects
		for (SOtile thisTile : arrSOT) {
			thisTile.resumeTileBG(gl, tileBGBatcher, tileBGTex, tileBGTexR);
			thisTile.resume(gl);
			thisTile.resumeCoin(coinBatcher, coinTex, coinTexR);
		}
		// Set last so draw and simulate skip the slider until every tile has its GL objects.
		isConstructed = true;
	}
	
	public
	void draw(GL10 gl) {
		if (isConstructed) {
			for (SOtile thisTile : arrSOT) {
				thisTile.draw(gl); //let sub tiles decide if and where they will be drawn
			}
		}
	}
	
	private boolean checkTileHorVis(SOtile tile) {
		//if tile falls between the outer slider points.
		if (
				tile.getTransformedXPos() + (tileWidth/2f) >= (this.x - this.width/2f)
				&&
				tile.getTransformedXPos() - (tileWidth/2f) <= (this.x + this.width/2f)) {
			return true;
		} else {
			return false;
		}
	}
	
	public
	void inputProc(List<TouchEvent> mTE) {

		/*
		 * This input processor detects events that occur within it's coordinate boundaries
		 * 
		 * Inside evaluation occurrs if the original CONTACT is within the touch boundaries
		 */
		
		for (TouchEvent touchEvent : mTE) {

			//touch down
			if (touchEvent.type == TouchEvent.TOUCH_DOWN) {
				wasDragged = false; //just make sure to always reset this

				// Bounds are strict, so a touch exactly on the edge is ignored; only a touch that
				// starts inside is tracked.
				if (touchEvent.x > this.x - this.width/2f &&
						touchEvent.x < this.x + this.width/2f &&
						touchEvent.y > this.y - this.height/2f &&
						touchEvent.y < this.y + this.height/2f) {
					if (DebugMode) Log.d(this.getClass().getName(),"valid touch down inside slider");
					validTouch = true;
					prevXPos = touchEvent.x;
					// A new touch stops any snap in progress and starts a fresh drag total.
					snappingToTile = false;
					dragAccumulator = 0;
					dragStartAccumulator = 0;
				}
			} //valid touchdown

			//check for valid touch up
			if (touchEvent.type == TouchEvent.TOUCH_UP) {
				// A tap with no drag; touchInsideTile returns 0 on a miss, so a tap between tiles
				// selects the first.
				if (validTouch && !wasDragged) {
					if (DebugMode) Log.d(this.getClass().getName(),"valid touch up");
					//not a drag, so find the touched tile
					Integer tileTouched = this.touchInsideTile(touchEvent);
					
					//tell the parent which tile was selected
					if (tileTouched != null) {
						parentCallBack.flagNewMainItemIdx(tileTouched);
					}
				}
				
				//snap to element based on how far dragged
				if (validTouch && wasDragged) {
					// All tiles share the same xOffset, so the first stands for them; the list
					// must not be empty.
					lastXOffset = arrSOT.get(0).xOffset; //doesn't matter which one, just grab the first
					
					if (dragAccumulator < 0) {
						dragDirection = -1;
					}
					
					if (dragAccumulator > 0) {
						dragDirection = 1;
					}
					
					if (dragAccumulator == 0) {
						dragDirection = 0;
					}
					if (DebugMode) Log.d(this.getClass().getName(),"dragDirection " + Integer.toString(dragDirection));
					
					snappingToTile = true;
				}
				
				validTouch = false; //kill processing at the end
				wasDragged = false; //always reset that
			}
			
			//touch cancel
			if (touchEvent.type == TouchEvent.TOUCH_CANCELED) {
				validTouch = false; //marked as nullified
				wasDragged = false;
			}
			
			//check for dragged touch event
			if (touchEvent.type == TouchEvent.TOUCH_DRAGGED) {
				if (validTouch && wasDragged) {
					dragXDistance = touchEvent.x - prevXPos;
					//move all the other tiles
					for (SOtile thisTile : arrSOT) {
						thisTile.xOffset += dragXDistance;
					}
					dragAccumulator += dragXDistance;
					prevXPos = touchEvent.x;
					wasDragged = true;
				} else if (validTouch && !wasDragged) {
					/* not dragged yet.
					 * Wait until the drag exceeds a total minimum width then handle it 
					 */
					dragXDistance = touchEvent.x - prevXPos;
					dragStartAccumulator += dragXDistance;
					prevXPos = touchEvent.x;
					// Movement under 10 px total still counts as a tap. Moves of +4, +4, +3 reach
					// 11, start the drag and carry all 11 into dragAccumulator.
					if (Math.abs(dragStartAccumulator) > 10f) { 
						//it's recognized as dragged.
						//dragAccumulator INTENTIONALLY is NOT zeroed because of potential energy left over from touch
						// accumulation period
						dragAccumulator += dragStartAccumulator;
						dragStartAccumulator = 0f;
						wasDragged = true;
					}
				}
			}				
		}
	}
	
	/**
	 * Looks in external storage, then internal storage, then the top level of assets; an
	 * IOException while listing assets yields false.
	 */
	private boolean skuPNGExists(String sku) {
		//accepts SKU string. 
		//looks for matching PNG in any location we know of
		//and signals whether it can be loaded into a TexRegion
		boolean status = false; 
		try {
			String fname = sku + ".png";
			//check local storage, and if not check assets
	        File fileChecker = new File(GameEngine.extStoragePath + fname);
	        if (fileChecker.exists()) {
	        	status = true; // great, that's all we need to know here.
        	} else {
	        	File fileChecker2 = new File(GameEngine.intStoragePath + fname);
		        if (fileChecker2.exists()) {
		        	status = true;
	        	} else {
					AssetManager myAssets = GameEngine.mActivity.getResources().getAssets();
					//scan the list of local assets
					String[] assetList;
					List <String> assetArrList;
					assetList = myAssets.list("");
					assetArrList = Arrays.asList(assetList);
					
					if (assetArrList.contains(fname)) {
						// we found it.
		    			status = true;
		    		} //asset checker
	        	} //check interal storage 
	        } //check external storage
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
	/**
	 * Uses each tile's own 120 by 150 size at its shifted x; the first hit in list order wins.
	 */
	public 
	int touchInsideTile(TouchEvent touchEvent) {
		boolean foundTile = false;
		SOtile thisTile;
		int tileNum = 0;
		Iterator<SOtile> mi = arrSOT.iterator();
		while (!foundTile && mi.hasNext()) {
			thisTile = mi.next();
			if (touchEvent.x > thisTile.getTransformedXPos() - (thisTile.width)/2f &&
					touchEvent.x < thisTile.getTransformedXPos() + (thisTile.width)/2f &&
					touchEvent.y > thisTile.y - (thisTile.height)/2f &&
					touchEvent.y < thisTile.y + (thisTile.height)/2f) {
				tileNum = arrSOT.indexOf(thisTile);
				foundTile = true;
			}
		}
		if (!foundTile) {tileNum = 0;} //fall back to the first tile
		return tileNum;
	}
	
	//set the X offset value for all subsliders
	private void setXOffset(float newOffset) {
		for (SOtile thisTile : arrSOT) {
			thisTile.xOffset = newOffset;
		}
	}
	
	/**
	 * Eases every tile toward a page boundary, a multiple of -width; a drag of a quarter to half a
	 * width goes one page past the rounded release offset.
	 */
	public //SOSliderItem simulator
	void simulate() {
		if (isConstructed && snappingToTile){
			refTile = arrSOT.get(0);
			fmod = Math.abs(refTile.xOffset) % width;
			newXOffset = 
					(float)Math.round(Math.abs(refTile.xOffset)/width)
					*-width;
			
			//a drag between a quarter and half of the width moves one page in the drag direction
			if (dragDirection < 0 && 
					Math.abs(dragAccumulator) > width/4f &&
					Math.abs(dragAccumulator) < width/2f ) {
				// With width 480, released at -630 after dragging 150 left: round(630/480) = 1, so
				// the target is -480 - 480 = -960.
				newXOffset = 
					//going left
					(float)Math.round(Math.abs(lastXOffset)/width)
					*-width
					-width;
			} else
			if (dragDirection > 0 &&
					Math.abs(dragAccumulator) > width/4f &&
					Math.abs(dragAccumulator) < width/2f ) {
				newXOffset = 
					//going right
					(float)Math.round(Math.abs(lastXOffset)/width)
					*-width 
					+width;
				
			} else {
				//flip the signs so we get negative values here
				newXOffset =
						(float)Math.round(Math.abs(refTile.xOffset)/width)
						*-width;
				
			}
			//the below are last resort max/min boundaries
			//maximum right size of xOffset should be 0.
			//if it's greater than that, then we force it to 0
			if (newXOffset > 0) {newXOffset = 0f;} 
			//check for maximum left
			if (newXOffset < (float)-Math.floor((arrSOT.size()-1)/visibleTiles)*width) {
				// (size()-1)/visibleTiles is integer division before floor: 10 tiles with 4 visible
				// give 2, so the limit is -2 * width; 8 tiles give 1.
				newXOffset = (float)-Math.floor((arrSOT.size()-1)/visibleTiles)*width;
			}
			
			//first check for difference between the points
			if (refTile.xOffset != newXOffset) {
				currXOffset = refTile.xOffset;
				
				// Moves a fifth of the gap per step beyond 10 px, half beyond 5, then lands
				// exactly: a gap of 100 becomes 80, then 64.
				if (Math.abs(refTile.xOffset - newXOffset) > 10) {
					setXOffset(currXOffset+(newXOffset - currXOffset)/5f);
				} else if (Math.abs(refTile.xOffset - newXOffset) > 5) {
					setXOffset(currXOffset+(newXOffset - currXOffset)/2f);
				} else {
					setXOffset(newXOffset);
				}
			} else {
				//stop simulating because
				//we're at snapped to tile position
				snappingToTile = false;

			}
			
		} //if snappingToTile
	} //simulate
	
} //end class
