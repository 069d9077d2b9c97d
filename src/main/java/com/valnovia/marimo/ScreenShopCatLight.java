package com.valnovia.marimo;

import android.util.Log;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ----------------------------------
// Shop screen for a single item category
// ----------------------------------
public class ScreenShopCatLight extends GameEngineObject implements SOSliderCallBacks {

	private static final long serialVersionUID = 1L;

	transient Networking mNet = new Networking();

	//textures
	Texture bgTex;
	Texture itmTex;
	Texture frameTex;
	Texture itmSizeTex;
	
	//texture regions
	TextureRegion bgTexR;
	TextureRegion itmTexR;
	TextureRegion frameTexR;
	TextureRegion itmSizeSmallTexR;
	TextureRegion itmSizeMediumTexR;
	TextureRegion itmSizeLargeTexR;
	
	//SpriteBatchers
	SpriteBatcher bgBatcher;
	SpriteBatcher itmBatcher;
	SpriteBatcher frameBatcher;
	SpriteBatcher itmSizeBatcher;
	
	TouchButton btnBack;
	TouchButton btnBuy;
	TouchButton btnEquip;
	TouchButton btnClear;
	
	TextureText itmNameTT;
	
	//Sliders
	SOslider mSlider;
	
	//Object References
		//pointer to array of objects
	final transient JSONArray jarr;
		//pointer to currently selected object
	transient JSONObject currentMainItem;
		//pointer to currently object index
	int currentMainItemIdx;
		//pointer to currently object timestamp string
	String currentMainItemTimeStamp;
		//pointer to currently object timestamp long
	long lcurrentMainItemTimeStamp;
		// pointer to new texture name
	String pendNewMainItmTextureName;
	// variable to store item width/height
	final float itmDrawWidthBound = 300;
	final float itmDrawHeightBound = 300;
	float itmDrawWidth;
	float itmDrawHeight;
	int currentMainitemSize = 0;
	boolean currentMainItemIsEquipped = false;
	boolean currentMainItemIsUEquip = false;
	
	//Credits
	ROShopCredits creditBalanceButton;
	
	// behaviour control
	boolean abortLoad = false;
	boolean pendNewMainItmTexture = false;
	
	public ScreenShopCatLight(ScreenShopLoadingScreen parentCallback) {
		super();
		
		parentCaller = parentCallback;
		//set throbber
		parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_downloading_shop_data));
		
		// load data from server
		mNet.setLoaderScreen(parentCaller);
		JSONObject job = mNet.clientPullCatagoryList(5);
        if (job == null) {
            parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_check_internet));
            GameEngine.GEOQueueREMOVE(this); //remove this screen
        }

		// copy data into references
		jarr = job.optJSONArray("skuList");

        // Load text
        itmNameTT = new TextureText(" ");

		//load slider gameobjects / data source
		mSlider = new SOslider(240, 200, 460, 150, 4, jarr);

		// assign the slider callback
		mSlider.setLoaderScreen(parentCallback);
		mSlider.loadData();
		mSlider.setTileSelectCallBack(this);
		
		// check if help has been viewed
        helpViewed = GameEngine.mPrefStore.getBoolean("help_cat_viewed", false);        
        
        // Help shows only while the stored flag says it has not been viewed.
        if (!helpViewed) {
            helpVisible = true;
        }
        else {
            helpVisible = false;
        }

		// load credits button
        creditBalanceButton = new ROShopCredits();
        creditBalanceButton.clientPullCreditBalance();

		//set throbber
		parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_building_shop_tiles));
		
		
	}


	/**
	 * Slider callback. It only records the selection and flags the texture load, because the
	 * texture itself is built in draw() with the GL context. The "sku" plus ".png" names the image
	 * asset. "igo_size" must hold a decimal integer, since optString gives "" for a missing key
	 * and parseInt("") throws.
	 */
	@Override
	public void flagNewMainItemIdx (int arrayIndex) {
		pendNewMainItmTexture = true;
		currentMainItemIdx = arrayIndex;
		currentMainItem = jarr.optJSONObject(arrayIndex);
		pendNewMainItmTextureName = currentMainItem.optString("sku") + ".png";
		//get the sku size
		currentMainitemSize = Integer.parseInt(currentMainItem.optString("igo_size"));

		// determine equip status
		updateEquipStatus();

        //set name text
        if (GameEngine.prefLang.contains("en")) {
            itmNameTT.text = currentMainItem.optString("name_en");
        }
        else if (GameEngine.prefLang.contains("ja")) {
            itmNameTT.text = currentMainItem.optString("name_ja");
        }
        else if (GameEngine.prefLang.contains("ko")) {
            itmNameTT.text = currentMainItem.optString("name_ko");
        }

        //disallow/default to english for missing names
        if (itmNameTT.text.contains("null")) {
            // A JSON null name comes back from optString as the text "null", so any such name
            // falls back to "name_en". A language other than en/ja/ko leaves the previous text in
            // place.
            itmNameTT.text = currentMainItem.optString("name_en");
        }
	}
	
	/**
	 * btnEquip is null until resume(), hence the checks. These two flags decide whether equip or
	 * clear is drawn and hit-tested.
	 */
	private void updateEquipStatus() {
		// determine equip status
		if (currentMainItem_CheckIfEquipped()){
			currentMainItemIsEquipped = true;
			if (btnEquip != null) {
				btnEquip.isActive = false;
			}
		}
		else {
			currentMainItemIsEquipped = false;
			if (btnEquip != null) {
				btnEquip.isActive = true;
			}
		}

		if (currentMainItem_CheckIfUEquip()) {
			currentMainItemIsUEquip = true;
		}
		else {
			currentMainItemIsUEquip = false;
		}
	}
	
	/**
	 * Equipped means the item's layer is not blank and that layer's sku contains this item's sku
	 * as a substring. "layerType" must be a decimal integer.
	 */
	private boolean currentMainItem_CheckIfEquipped() {
		int layerType = Integer.parseInt(currentMainItem.optString("layerType"));
		//check for layerType
		//then check for sku
		//if matching sku returns true

		ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();

		//get the IGO at that layer
		InGameObject igo = mo.lsScreenMain.getLayer(layerType);
		
		// Because && short-circuits, igo.sku is only read when the layer is not blank.
		if (!mo.lsScreenMain.isLayerBlank(layerType) && igo.sku.contains(currentMainItem.optString("sku"))){
			return true;
		}
		
		return false;

	}
	
	private boolean currentMainItem_CheckIfUEquip() {
		// A missing "uequip" key gives "", so the item is treated as not clearable.
		if (currentMainItem.optString("uequip").contains("1")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Clears whatever occupies the item's layer, whatever its sku.
	 */
	private void clearCurrentMainItm() {
		int layerType = Integer.parseInt(currentMainItem.optString("layerType"));

		ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();

		//get the IGO at that layer
		InGameObject igo = mo.lsScreenMain.getLayer(layerType);
		
		//clear the layer
		mo.lsScreenMain.clearLayer(layerType);
	}
	
	private boolean	currentMainItem_ATB() {
		//item is available to buy until its "atb_end" timestamp (seconds);
		//without one it counts as available for another day
		if (!currentMainItem.isNull("atb_end")) {
			currentMainItemTimeStamp = currentMainItem.optString("atb_end");
		}
		else {
			// With no "atb_end", the end is set one day ahead (86400 s), e.g. now 1,700,000,000
			// gives 1,700,086,400, so the item always counts as available.
			currentMainItemTimeStamp = Long.toString((System.currentTimeMillis()/1000)+86400);
		}
		
		// "atb_end" must be a decimal seconds value, or parseLong throws.
		lcurrentMainItemTimeStamp = Long.parseLong(currentMainItemTimeStamp);
		// Strictly later than now: at the exact end second the item is no longer buyable.
		if (lcurrentMainItemTimeStamp > (System.currentTimeMillis()/1000)) {
			if (DebugMode) {Log.d(this.getClass().getName(),"currentMainItem available to buy");}
			return true;
		}
		else {
			if (DebugMode) {Log.d(this.getClass().getName(),"currentMainItem not available to buy");}
			return false;
		}
	}
	
	private boolean currentMainItem_owned() {
		//does this item contain an owned flag?
		if (currentMainItem.optString("owned").contains("1")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Rebuilt on every texture change, because a region is tied to the texture object it was made
	 * from.
	 */
	public void setNewMainItemTextureRegion (float x, float y, float width, float height) {
		itmTexR = new TextureRegion(itmTex, x, y, width, height);
	}
	

	@Override
	public void simulate() {

		//update slider tile anims
		if (isConstructed) {
			mSlider.simulate();
		}
	}


	/**
	 * Builds all GL resources. draw() calls this while isConstructed is false. The flag is set
	 * only at the end, so simulate, draw and input never touch batchers that are still null.
	 */
	@Override
	public void resume(GL10 gl) {
		//enable blending and texturing
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		

		//BACKGROUND
		
		//init batcher
			bgBatcher = new SpriteBatcher(gl, 1, true);
		//init texture
		bgTex = new Texture(gl, "store_background_1.png");
		//init textureregion
		bgTexR = new TextureRegion(bgTex,0,0,bgTex.width, bgTex.height);
		
		//FRAME
		
		//init batcher
			frameBatcher = new SpriteBatcher(gl, 1, true);
		//init texture
		frameTex = new Texture(gl, "store_frame_coin.png");
		//init textureregion
		frameTexR = new TextureRegion(frameTex,0,0,frameTex.width, frameTex.height);
		
		//ITEM IMAGE
		
		//init batcher
			itmBatcher = new SpriteBatcher(gl, 1, true);
		//init texture
		itmTex = new Texture(gl, "9999.png");
		//init textureregion
		itmTexR = new TextureRegion(itmTex,0,0,itmTex.width, itmTex.height);
		
		//ITEM SIZE
		
		//init batcher
			itmSizeBatcher = new SpriteBatcher(gl, 1, true);

		//init texture
		itmSizeTex = new Texture(gl, "igo_size_badges.png");

		//init textureregions
		itmSizeSmallTexR = new TextureRegion(itmSizeTex, 0, 0, 54, 54);
		// The badge atlas holds 54x54 cells at x = 0, 55 and 110, with a 1 px gap between them.
		// Sizes 1, 2 and 3 pick small, medium and large.
		itmSizeMediumTexR = new TextureRegion(itmSizeTex, 55, 0, 54, 54);
		itmSizeLargeTexR = new TextureRegion(itmSizeTex, 110, 0, 54, 54);

        // Textures for text
        itmNameTT.resume(gl);
        itmNameTT.textPaint.setTextSize(32);
        itmNameTT.textPaint.setAntiAlias(true);
        itmNameTT.textPaint.setARGB(0xff, 0xa5, 0x2a, 0x2a);
        // Rasterized after the paint is set, so the bitmap uses this size and colour. draw()
        // rasterizes again after each name change.
        itmNameTT.rasterize(gl);


		
		
		// inits the buttons
		btnBack = new TouchButton(gl, "back_btn.png",30,772, 39, 39, true);
		if (GameEngine.prefLang.contains("en")) {
			btnBuy = new TouchButton(gl, "buy_en.png",300,50, 92, 50, true);
		}
        else if (GameEngine.prefLang.contains("ja")) {
            btnBuy = new TouchButton(gl, "buy_ja.png",300,50, 92, 50, true);
        }
        else if (GameEngine.prefLang.contains("ko")) {
            btnBuy = new TouchButton(gl, "buy_ko.png",300,50, 92, 50, true);
        }

        if (GameEngine.prefLang.contains("en")) {
            btnEquip = new TouchButton(gl, "equip_en.png",180,50, 92, 50, true);
            btnClear = new TouchButton(gl, "clear_en.png",180,50, 92, 50, true);
        }
        else if (GameEngine.prefLang.contains("ja")) {
            btnEquip = new TouchButton(gl, "equip_ja.png",180,50, 92, 50, true);
            btnClear = new TouchButton(gl, "clear_ja.png",180,50, 92, 50, true);
        }
        else if (GameEngine.prefLang.contains("ko")) {
            btnEquip = new TouchButton(gl, "equip_ko.png",180,50, 92, 50, true);
            btnClear = new TouchButton(gl, "clear_ko.png",180,50, 92, 50, true);
        }

        mSlider.resume(gl);

        // help overlay, only while it has not been viewed
        if (!helpViewed) {
            // The help texture and region exist only while help has not been viewed. helpVisible
            // is set from the same flag, so draw() never uses them otherwise.
            helpBatcher = new SpriteBatcher(gl, 1, false);
            if (GameEngine.prefLang.contains("en")) {
                helpTex = new Texture(gl, "help_item_en.png", true);
            }
            else if (GameEngine.prefLang.contains("ja")) {
                helpTex = new Texture(gl, "help_item_ja.png", true);
            }
            else if (GameEngine.prefLang.contains("ko")) {
                helpTex = new Texture(gl, "help_item_ko.png", true);
            }
            helpTexR = new TextureRegion(helpTex, 0, 0, 480, 800);
        }

		//resume credit button
		creditBalanceButton.resume(gl);



        // constructed flag
        isConstructed = true;
        

		//making sure throbber is closed
		if (parentCaller != null) {
			// Called after everything is built, so the loading screen hands over only once this
			// screen can draw.
			parentCaller.beginTransition();
		}


	}

	@Override
	public void draw(GL10 gl) {
		
		if (isConstructed) {



			//draw background
			//--------------------------------
				bgBatcher.beginBatch(bgTex);
				bgBatcher.drawSpriteA(240,400, 480,800, bgTexR, 1);
				bgBatcher.endBatch();


			//draw main item image
			//--------------------------------
			
			
			//check if we are dealing with a new texture object
			//if so then build a new texture object
			if (pendNewMainItmTexture) {
				// The flag is cleared first, so each selection loads its texture exactly once.
				pendNewMainItmTexture = false;
				// this is how new textures are loaded for new iems that are selected
				itmTex = new Texture(gl, pendNewMainItmTextureName, true);
				// The region covers the whole new texture. The draw size then fits the longer side
				// to 300 and keeps the aspect ratio. For example, 600x400 (ratio 1.5) draws as
				// 300x200, and 200x400 (ratio 0.5) draws as 150x300. A square takes the else
				// branch and draws as 300x300.
				setNewMainItemTextureRegion(0,0,itmTex.width,itmTex.height);

				//getting dimensional aspect ratio and deduce scale factor
				
				//scale the width and height to a bound & find the aspect ratio
				
				if (((float)itmTex.width/(float)itmTex.height) > 1) {
					//itm is wider than it is tall
					//deduce the new width by the itmDrawWidthBound
					itmDrawWidth = itmDrawWidthBound;
					//deduce the new height using aspect ratio
					itmDrawHeight = itmDrawWidth/(((float)itmTex.width/(float)itmTex.height));
				}
				else {
					//itm is taller than it is wide
					//deduce the new height by the itmDrawHeightBound
					itmDrawHeight = itmDrawHeightBound;
					//deduce the new width using aspect ratio
					itmDrawWidth = itmDrawHeight*(((float)itmTex.width/(float)itmTex.height));
				}
				if (DebugMode) {Log.d(this.getClass().getName(),"itmdim: " + Float.toString(itmDrawWidth) + "x" + Float.toString(itmDrawHeight));}

				if (currentMainItem_ATB()) {
					btnBuy.isActive = true;
				}
				else {
					btnBuy.isActive = false;
				}
				// This runs after the availability check, so an owned item always has buy
				// disabled. Equip is enabled only for an owned item that is not already equipped.
				if (currentMainItem_owned()) {
					if (currentMainItemIsEquipped) {
						btnEquip.isActive = false;
					}
					else {
						btnEquip.isActive = true;
					}
					btnBuy.isActive = false;
				}
				else {
					btnEquip.isActive = false;
				}

                //Update text
                itmNameTT.rasterize(gl);
				
			}
			
			if (itmTex != null) {
				// set scale calcs by taking width or height bound
				// and scaling up to these bound with aspect ratio
				// elements
				itmBatcher.beginBatch(itmTex);
				itmBatcher.drawSpriteA(240,500, itmDrawWidth, itmDrawHeight, itmTexR, 1);
				itmBatcher.endBatch();
				
				//draw item sized badge
				if (currentMainitemSize > 0) {
					itmSizeBatcher.beginBatch(itmSizeTex);
					switch (currentMainitemSize) {
					case 1:
						// The badge centre sits 13 px in from the image's left edge and its top (y
						// + height/2). For a 300x200 image that is (103, 587). Sizes other than 1
						// to 3 draw nothing.
						itmSizeBatcher.drawSpriteA((240-itmDrawWidth/2)+13, (500+itmDrawHeight/2)-13, 55, 55, itmSizeSmallTexR, 1);
						break;
					case 2:
						itmSizeBatcher.drawSpriteA((240-itmDrawWidth/2)+13, (500+itmDrawHeight/2)-13, 55, 55, itmSizeMediumTexR, 1);
						break;
					case 3:
						itmSizeBatcher.drawSpriteA((240-itmDrawWidth/2)+13, (500+itmDrawHeight/2)-13, 55, 55, itmSizeLargeTexR, 1);
						break;
					default:
						break;
					}
					
					itmSizeBatcher.endBatch();
				}
			}
			
			//draw the slider
			//--------------------------------
			mSlider.draw(gl);
			
			


			//draw frame
			//--------------------------------
			frameBatcher.beginBatch(frameTex);
			// Drawn after the item and slider so the full-screen 480x800 frame overlays them.
			frameBatcher.drawSpriteA(240,400, 480,800, frameTexR, 1);
			frameBatcher.endBatch();

            //draw text title

            if (itmNameTT.mTex != null) {
                itmNameTT.draw(gl, 240, 685);
            }

			//draw buttons
			//--------------------------------
			btnBack.draw(gl);
			btnBuy.draw(gl);
			
			// An equipped item that cannot be cleared still shows the equip button.
			// updateEquipStatus() has made it inactive, and input skips it.
			if (currentMainItemIsEquipped) {
				if (currentMainItemIsUEquip) {
					btnClear.draw(gl);
				}
				else {
					btnEquip.draw(gl);
				}
				
			}
			else {
				btnEquip.draw(gl);
			}
			
			//draw credits
			//---------------------------------
			creditBalanceButton.draw(gl);

            // Drawn last so it covers the whole screen.
            if (helpVisible) {
                helpBatcher.beginBatch(helpTex);
                helpBatcher.drawSprite(240, 400, 480, 800, helpTexR);
                helpBatcher.endBatch();
            }

		}
		else {
			resume(gl);
		}


	}

	@Override
	public void inputProc() {
		
		if (isConstructed && GameEngine.mTouchHandler != null) {
			//sometimes the game engine toucheventhandler is not yet built
			
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			TouchEvent touchEvent;
			//-- process any touch events that occured since the
			// start of this frame
			for (int i = 0; i < mTE.size(); i++) {
				
				//get this single touch details
				touchEvent = mTE.get(i);
				// touch up event (full tap)
				if (touchEvent.type == TouchEvent.TOUCH_UP) {

                    // Any tap closes help and stores the viewed flag, so it is not shown again.
                    // The same tap still goes on to the button checks below.
                    if (helpVisible) {
                        helpVisible = false;
                        helpViewed = true;
                        helpTex.dispose();
                        //write to shared preferences
                        GameEngine.mPrefEditor.putBoolean("help_cat_viewed", helpViewed);
                        GameEngine.mPrefEditor.commit();
                    }

					if (btnBack.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
						//leave the shop screen
						nextScreen();
					}
					if (btnBuy.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
						if (DebugMode) {Log.d(this.getClass().getName(),"buy button touched");}
						this.purchaseCurrentMainItm();
						
					}
					// While the item is equipped, the short-circuit keeps equip from being
					// hit-tested.
					if (!currentMainItemIsEquipped 
							&& btnEquip.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
						if (DebugMode) {Log.d(this.getClass().getName(),"equip button touched");}
						this.equipCurrentMainItm();
						updateEquipStatus();
						// Stops handling the remaining events in this list. The slider still
						// receives the whole list afterwards.
						break;
					}
					if (currentMainItemIsEquipped
							&& currentMainItemIsUEquip
							&& btnClear.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
						if (DebugMode) {Log.d(this.getClass().getName(),"clear button touched");}
						this.clearCurrentMainItm();
						updateEquipStatus();
						break;
					}
					if (creditBalanceButton != null) {
						if (creditBalanceButton.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							//switch to the purchase credits screen
							GameEngine.GEOQueueADD(new ScreenShopBuyCredits(null));
						}
					}
					
				}

				//touch down events
				if (touchEvent.type == TouchEvent.TOUCH_DOWN) {
					//animate the button
					btnBack.onTouchDown(touchEvent.x, touchEvent.y);
					btnBuy.onTouchDown(touchEvent.x, touchEvent.y);
					if (!currentMainItemIsEquipped) {
						btnEquip.onTouchDown(touchEvent.x, touchEvent.y);
					}
					if (currentMainItemIsEquipped &&
						currentMainItemIsUEquip) {
						btnClear.onTouchDown(touchEvent.x, touchEvent.y);
					}
					if (creditBalanceButton != null) {
						creditBalanceButton.onTouchDown(touchEvent.x, touchEvent.y);
					}
				}
				//touch drag events
				if (touchEvent.type == TouchEvent.TOUCH_DRAGGED) {
					if (creditBalanceButton != null) {
						creditBalanceButton.onTouchDrag(touchEvent.x, touchEvent.y);
					}
				}
				
			}
			
			// The slider gets every event of the frame, after the buttons.
			mSlider.inputProc(mTE);
			
			
		}
		
		
	}

	private void nextScreen() {
		//queue this screen for removal
		GameEngine.GEOQueueREMOVE(this);
	}

	/**
	 * "cost" must be a decimal integer. The balance is reduced locally before the server call and
	 * then reloaded from the server at the end. The item is marked owned only when clientBuyItem
	 * returns true.
	 */
	private void purchaseCurrentMainItm() {
		//make purchase
		//charge user
		
		if (creditBalanceButton.creditBalance < Integer.parseInt(currentMainItem.optString("cost"))) {
			//not enough credits
			GameEngine.GEOQueueADD(new ScreenCureInsuffCredits());
		} else {
			//enough credits
			//do purchase
			creditBalanceButton.creditBalance = creditBalanceButton.creditBalance - currentMainItem.optInt("cost");

			// transact purchase with server

			try {
				Networking mne = new Networking();
				if (mne.clientBuyItem(currentMainItem.optString("sku"))) {
					currentMainItem.put("owned","1");
				}

				//reflect equip status by reloading the current main item
				flagNewMainItemIdx(currentMainItemIdx);
				creditBalanceButton.clientPullCreditBalance();
			} catch (JSONException e) {
				// put() declares JSONException. Nothing is rolled back here.
				e.printStackTrace();
			}
		
		}
	}
	
	private void equipCurrentMainItm() {
		//what IGO type is it?
		//turn it into an replacement IGO
		//replace at that particular layer
		
		ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
		
		// The sku must be a decimal integer. Its numeric range picks the object class placed on
		// ScreenMain.
		int CMISku = Integer.parseInt(currentMainItem.optString("sku"));
		//pause current screenmain
		mo.isConstructed = false;
		
		//run some checks on the current main item
		if (CMISku >= 0 && CMISku < 1500) {
			mo.lsScreenMain.setIGO(new GObackground(mo.lsScreenMain,Integer.toString(CMISku)));
		}
		if (CMISku >= 1500 && CMISku < 2000) {
			mo.lsScreenMain.setIGO(new GOwall_deco_1(mo.lsScreenMain,Integer.toString(CMISku)));
		}
		else if (CMISku >= 2000 && CMISku < 2500) {
			mo.lsScreenMain.setIGO(new GOtable(mo.lsScreenMain,Integer.toString(CMISku)));
		}
		else if (CMISku >= 2500 && CMISku < 3000) {
		}
		else if (CMISku >= 3000 && CMISku < 3500) {
			mo.lsScreenMain.setIGO(new GOdoily(mo.lsScreenMain,Integer.toString(CMISku)));
		}
		else if (CMISku >= 4000 && CMISku < 4500) {
		}
		else if (CMISku >= 5000 && CMISku < 5500) {
			mo.lsScreenMain.setIGO(new GOcontainer(mo.lsScreenMain,Integer.toString(CMISku)));
		}
		else if (CMISku >= 5500 && CMISku < 6000) {
			mo.lsScreenMain.setIGO(new GOcontainer_deco_1(mo.lsScreenMain,Integer.toString(CMISku)));
		}
		else if (CMISku >= 6000 && CMISku < 6500) {
			mo.lsScreenMain.setIGO(new GOlamp(mo.lsScreenMain,Integer.toString(CMISku)));
		}
		else if (CMISku >= 6500 && CMISku < 7000) {
		}
		else if (CMISku >= 7000 && CMISku < 7500) {
			mo.lsScreenMain.setIGO(new GOframe(mo.lsScreenMain,Integer.toString(CMISku)));
		}
		else {
			if (DebugMode) {Log.d(this.getClass().getName(), "Unknown item type - unable to equip current main item.");}
		}
	}

}
