/*
 * Runs the main play screen of the moss ball game: a 17-layer stack of game objects is simulated
 * and drawn, with a row of five touch buttons and an optional help overlay. The frame loop calls
 * simulate, then draw, and inputProc turns touch events into actions. The first draw runs resume,
 * which loads the GL resources and makes a one-time callback to the screen that posted this one.
 * The input code reads layer 12 as the GOmarimo, layer 13 as the GOcontainer and, when it is not
 * blank, layer 15 as the GOlamp. Feeding starts a worker thread that checks the daily bonus with
 * the server and may queue a bonus screen.
 */
package com.valnovia.marimo;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class ScreenMain extends GameEngineObject {

	private static final long serialVersionUID = 1L;

	TouchButton btn1;
	TouchButton btn2; 
	TouchButton btn3; 
	TouchButton btn4; 
	TouchButton btn5;
	SpriteBatcher btnBatcher; 
	String GEOType = "ScreenMain";
	float mx = 240.0f;
	float my = 300.0f;
	GameEngineObject parentCaller;
	Circle marimo; 

	volatile LayerModel lsScreenMain; //The layer stack object which controls drawing.

	/**
	 * The parent is kept only until the first resume, where it gets its beginTransition callback.
	 * The help overlay shows when the stored "help_main_viewed" flag is false, which is also its
	 * default on first run.
	 */
	public ScreenMain(GameEngineObject parentCaller) {
		//Class to allow callback when calling activity finishes
		this.parentCaller = parentCaller;

		//Check if help has been viewed, if not prepare to display
		helpViewed = GameEngine.mPrefStore.getBoolean("help_main_viewed", false);
		if (!helpViewed) {
			helpVisible = true; //Tell the drawing routine that help contents need to be drawn
		} else {
			helpVisible = false;
		}

		marimo = new Circle(mx, my, 50f); 

		// A new layer stack is built only if this field is still null. It is filled with the
		// default objects only when it is empty, so a stack that already holds layers keeps them.
		if (lsScreenMain == null) {
			lsScreenMain = new LayerModel(17); //New layer stack with 17 layers
			if (DebugMode) { 
				Log.d(getClass().getName(), "Layer Stack NULL"); 
			}
		}

		//Check if layers are already set
		if (lsScreenMain.isEmpty()) {
			if (DebugMode) { 
				Log.d(getClass().getName(), "Layer Stack Empty"); 
			}
			//Set the default layers
			defaultLayers();
		} else {
			if (DebugMode) { 
				Log.d(getClass().getName(), "Layer Stack from previous state"); 
			}
		}

	}

	/**
	 * Called from the constructor when the stack is empty. Each call builds six new game objects,
	 * passes each one the stack and a string code, and stores it through setIGO.
	 */
	public void defaultLayers() {
		//Sets the default layers (i.e. the first time default values)
	
		lsScreenMain.setIGO(new GOcontainer(lsScreenMain, "5000"));				
		lsScreenMain.setIGO(new GObackground(lsScreenMain, "1000"));
		lsScreenMain.setIGO(new GOtable(lsScreenMain, "2000"));
		lsScreenMain.setIGO(new GOdoily(lsScreenMain, "3000")); 
		lsScreenMain.setIGO(new GOframe(lsScreenMain, "7000")); 
		lsScreenMain.setIGO(new GOmarimo(lsScreenMain, "100"));
	} 
	/**
	 * Clearing isConstructed makes the next draw call resume again, which reloads all GL
	 * resources. By then parentCaller is null, so no second transition callback fires.
	 */
	public void equipItem() {
		isConstructed = false; 
		lsScreenMain.setIGO(new GObackground(lsScreenMain, "1001"));
	}
	@Override
	public void simulate() { 
		lsScreenMain.simulateAll();
		// Layers are simulated first. Then any finished screenshot is handed off within the same
		// tick.
		saveFinishedScreenShot();
	}
	/**
	 * Runs only once GameEngine has flagged a captured bitmap as finished. It stores the bitmap in
	 * the device image store under the title "Marimo", then offers it through the system share
	 * chooser.
	 */
	private void saveFinishedScreenShot() { 

		if (GameEngine.saveScreenShotFinished) {

			String path=MediaStore.Images.Media.insertImage(GameEngine.mActivity.getContentResolver(), GameEngine.screenShot,"Marimo", null); 
			// insertImage returns null when the image could not be stored; in that case nothing is
			// shared.
			if (path != null) {
				Uri uriToImage = Uri.parse(path);
				Intent shareIntent = new Intent();  
				shareIntent.setAction(Intent.ACTION_SEND);  
				shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);  
				shareIntent.setType("image/jpg");  
				GameEngine.mActivity.startActivity(Intent.createChooser(shareIntent, GameEngine.mActivity.getResources().getString(R.string.share_title_text)));				
			} else {
				if (DebugMode) { 
					Log.d(getClass().getName(), "path null"); 
				}
			}
			// The bitmap is recycled and the flag cleared on both paths, so each screenshot is
			// handled once.
			GameEngine.screenShot.recycle();
			GameEngine.saveScreenShotFinished = false;
		}

	}
	@Override
	public void resume(GL10 gl) {
		//Sets up needed OpenGL tables and such
		gl.glEnable(GL10.GL_BLEND); 
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Five 76x76 buttons sit in a row at y 50, with centres 96 apart: 48, 144, 240, 336 and
		// 432 across the 480-wide screen.
		btn1 = new TouchButton(gl, "feed_btn.png", 48f, 50f, 76f, 76f, true);
		btn2 = new TouchButton(gl, "water_btn.png", 144f, 50f, 76f, 76f, true); 
		btn3 = new TouchButton(gl, "meds_btn.png", 240f, 50f, 76f, 76f, true); 
		btn4 = new TouchButton(gl, "store_btn.png", 336f, 50f, 76f, 76f, true); 
		btn5 = new TouchButton(gl, "settings_btn.png", 432f, 50f, 76f, 76f, true);

		lsScreenMain.resumeAll(gl);

		//Setup needed for help content if necessary
		if (!helpViewed) {
			// The help texture is chosen by language code; the region covers the full 480x800
			// image.
			helpBatcher = new SpriteBatcher(gl, 1, false);
			if (GameEngine.prefLang.contains("en")) {
				helpTex = new Texture(gl, "help_main_en.png", true);
			} else if (GameEngine.prefLang.contains("ja")) {
				helpTex = new Texture(gl, "help_main_ja.png", true);
			} else if (GameEngine.prefLang.contains("ko")) {
				helpTex = new Texture(gl, "help_main_ko.png", true); 
			}
			helpTexR = new TextureRegion(helpTex, 0, 0, 480f, 800f);			
		} 

		GameEngine.nullBuf();

		// The parent callback fires only on the first construction, and parentCaller is then
		// dropped so that later resumes cannot repeat it.
		if (!isConstructed) {
			isConstructed = true; 
			if (parentCaller != null) {
				//callback to the beginTransition method of the screen which just posted this screen
				//which should be where this screen came from.
				parentCaller.beginTransition();
			}
			parentCaller = null;
		} 
	}
	@Override
	public void draw(GL10 gl) {

		// The first draw after construction, or after equipItem, only loads resources; drawing
		// starts on the next frame.
		if (isConstructed) {
			//Loop through layers and draw each GO
			lsScreenMain.drawAll(gl);

			btn1.draw(gl);
			btn2.draw(gl); 
			btn3.draw(gl);
			btn4.draw(gl);
			btn5.draw(gl);

			//Draw instructions
			if (helpVisible) {
				helpBatcher.beginBatch(helpTex);
				// Centred at (240, 400) with size 480x800, the help image covers the whole screen
				// above the layers and buttons.
				helpBatcher.drawSprite(240f, 400f, 480f, 800f, helpTexR); 
				helpBatcher.endBatch();
			}

		} else {
			//Load resources to video RAM
			resume(gl);
		} 
	} 

	@Override
	public void inputProc() {
		if (GameEngine.mTouchHandler != null) {

			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			Iterator<TouchEvent> it = mTE.iterator();

			while (it.hasNext()) {
				final TouchEvent touchEvent = it.next();
				// Any touch-up first dismisses the help and saves that it was seen. The same touch
				// is then still tested against every button below.
				if (touchEvent.type == TouchEvent.TOUCH_UP) {
					if (helpVisible) {
						helpVisible = false; 
						helpViewed = true;
						helpTex.dispose();
						GameEngine.mPrefEditor.putBoolean("help_main_viewed", helpViewed); 
						GameEngine.mPrefEditor.commit();
					} 

					// Feeding works only while the marimo's health is above 0. At 0 or below, the
					// dead screen is queued instead.
					if (btn1.onTouchUpConfirm(touchEvent.x, touchEvent.y)) { 
						//check if marimo is dead
						if (((GOmarimo) lsScreenMain.getLayer(12)).marimoHealth > 0) {
							//Begin new thread
							if ((feederThread == null) || (!feederThread.isAlive())) {
								feederThread = new Thread(new Runnable() {

									@Override
									public void run() {
										//Check for new daily bonus
										Networking mnet = new Networking();
										JSONObject Rjson; 
										Rjson = mnet.clientCheckIn();
										if (DebugMode) {
											if (Rjson == null) {
												Log.d(getClass().getName(), "null response from server on checkin"); 
											} else {
												Log.d(getClass().getName(), "checkin count:" + Rjson.optString("checkin_count"));
											}
										}
										if (Rjson != null) {
											// The bonus screen is queued when the server's
											// "checkin_show" string contains "1". Its count comes
											// from "checkin_count". The daily effects then run on
											// this worker thread.
											if (Rjson.optString("checkin_show").contains("1")) {
												GameEngine.GEOQueueADD(new ScreenBonusDaily(Integer.parseInt(Rjson.optString("checkin_count"))));
												oncePerFeedPerDayEffects(); 
											} else {
												if (DebugMode) {
													Log.d(getClass().getName(), "checkin_show 0");
												}
											}								
										} 
									}
								});
								feederThread.start();
							} 
							perFeedEffects(); 
						} else {
							//Marimo is dead, no bonus for you
							GameEngine.GEOQueueADD(new ScreenMarimoDead());
						}
					} 
					if (btn2.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
						perChangeWaterEffects();		
					}
					if (btn3.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
						// Health above 50 needs no cure, 1 to 50 asks for confirmation, and 0 or
						// below shows the dead screen. For example, health 50 leads to
						// ScreenCureConfirm.
						if (((GOmarimo) lsScreenMain.getLayer(12)).marimoHealth > 50) {
							//Moss ball is not sick
							GameEngine.GEOQueueADD(new ScreenCureNotNeeded());
						} else if (((GOmarimo) lsScreenMain.getLayer(12)).marimoHealth > 0) {
							GameEngine.GEOQueueADD(new ScreenCureConfirm());
						} else {
							GameEngine.GEOQueueADD(new ScreenMarimoDead());
						}
					}
					if (btn4.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
						//Check for server connection first
						if (Networking.isOnline()) { 
							GameEngine.GEOQueueADD(new ScreenShopLoadingScreen("com.valnovia.marimo.ScreenShopMain"));
						} else {
							GameEngine.GEOQueueADD(new ScreenNoInternet());
						}
					}
					if (btn5.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
						GameEngine.GEOQueueADD(new ScreenShopLoadingScreen("com.valnovia.marimo.ScreenSettings")); 
					}
					// Layer 15 may be blank, so the lamp is cast and used only when the layer is
					// present.
					if (!lsScreenMain.isLayerBlank(15)) {
						if (((GOlamp) lsScreenMain.getLayer(15)).onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							if (DebugMode) { 
								Log.d(getClass().getName(), "Lamp Toggle"); 
							}
							((GOlamp) lsScreenMain.getLayer(15)).toggleLampStatus();
						}
					}
				} 

				if (touchEvent.type == TouchEvent.TOUCH_DOWN) {
					btn1.onTouchDown(touchEvent.x, touchEvent.y); 
					btn2.onTouchDown(touchEvent.x, touchEvent.y);
					btn3.onTouchDown(touchEvent.x, touchEvent.y);
					btn4.onTouchDown(touchEvent.x, touchEvent.y);
					btn5.onTouchDown(touchEvent.x, touchEvent.y);
					if (!lsScreenMain.isLayerBlank(15)) {
						((GOlamp) lsScreenMain.getLayer(15)).onTouchDown(touchEvent.x, touchEvent.y);
					}
				}

				if (touchEvent.type == TouchEvent.TOUCH_DRAGGED) {
					btn1.onTouchDrag(touchEvent.x, touchEvent.y);
					btn2.onTouchDrag(touchEvent.x, touchEvent.y);
					btn3.onTouchDrag(touchEvent.x, touchEvent.y);
					btn4.onTouchDrag(touchEvent.x, touchEvent.y);
					btn5.onTouchDrag(touchEvent.x, touchEvent.y);
					//Move the marimo only while it stays inside the container without touching its boundary
					if (Intersector.isPointInPolygon(new Array<Vector2>(lsScreenMain.getLayer(13).getVerticesList().toArray(new Vector2[0])), new Vector2(touchEvent.x, touchEvent.y))) {
						if (!GameEngine.overlaps(lsScreenMain.getLayer(13).polygonBoundry,  
								new Circle(touchEvent.x, touchEvent.y, (lsScreenMain.getLayer(12).width / 2f)))) {
							lsScreenMain.getLayer(12).x = touchEvent.x;
							lsScreenMain.getLayer(12).y = touchEvent.y;
							// While the marimo is dragged, the lamp's pressed flag is cleared.
							if (!lsScreenMain.isLayerBlank(15)) {
								((GOlamp) lsScreenMain.getLayer(15)).onTouchedDown = false; 
							}
						}
					}
				}
			}
		}
	}

	private void nextScreen() {
		//Remove this GEO and insert a new one in its place
		GameEngine.GEOQueueREMOVE(this);
		GameEngine.GEOQueueADD(new TestScreenAnimation());
	}
	/**
	 * Marked transient, so Java serialization skips this thread field.
	 */
	transient Thread feederThread = null; 
	/**
	 * Called from the check-in worker thread. The marimo is fed and grown before its health is
	 * checked, and health below 50 queues the sick screen, so health 49 triggers it but 50 does
	 * not.
	 */
	private void oncePerFeedPerDayEffects() {		
		((GOmarimo) lsScreenMain.getLayer(12)).feedNow();
		((GOmarimo) lsScreenMain.getLayer(12)).triggerMarimoGrowth();
		if (((GOmarimo) lsScreenMain.getLayer(12)).marimoHealth < 50) {
			//Flag moss ball as sick
			GameEngine.GEOQueueADD(new ScreenMarimoSick());
		}
	}
	/**
	 * Every feed lowers the container's water quality by 5 before the container records the
	 * feeding.
	 */
	private void perFeedEffects() { 
		//Also decrement water quality
		((GOcontainer) lsScreenMain.getLayer(13)).decSafeWaterQuality(5);
		((GOcontainer) lsScreenMain.getLayer(13)).feedMarimoNow();
	}
	/**
	 * Changing the water is delegated entirely to the container layer.
	 */
	private void perChangeWaterEffects() {
		((GOcontainer) lsScreenMain.getLayer(13)).changeWaterNow();
	}

}
