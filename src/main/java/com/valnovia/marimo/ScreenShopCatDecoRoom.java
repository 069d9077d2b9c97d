/*
 * Shows one shop category as a tile slider above a large preview of the selected item, with buy,
 * equip and clear buttons and a credit balance. The constructor pulls category 4's item list from
 * the server and hands it to the slider. When a tile is picked, the slider calls
 * flagNewMainItemIdx, which records the item, its size badge, name and equip state and raises a
 * pending flag. GL work waits for draw, which runs resume until isConstructed is set and loads the
 * pending item texture. inputProc turns touch-up events into purchases, equips into the main
 * screen's layers, or layer clears.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenShopCatDecoRoom extends GameEngineObject implements SOSliderCallBacks {
 private static final long serialVersionUID = 1L;

 /**
  * Transient fields are skipped by Java serialization of this Serializable screen; this one
  * fetches the category list in the constructor.
  */
 transient Networking mNet = new Networking();

 Texture itmTex;
 TextureRegion itmTexR;
 /**
  * Worked out in draw from the item texture's aspect ratio so the longer side equals the 300 bound
  * below.
  */
 float itmDrawWidth, itmDrawHeight;
 final float itmDrawWidthBound = 300.0f, itmDrawHeightBound = 300.0f;

 Texture itmSizeTex;
 TextureRegion itmSizeSmallTexR, itmSizeMediumTexR, itmSizeLargeTexR;
 /**
  * Parsed from "igo_size"; 0 draws no badge, and 1, 2 and 3 pick the small, medium and large badge
  * regions in draw.
  */
 int currentMainitemSize = 0;

 Texture bgTex;
 TextureRegion bgTexR;

 Texture frameTex;
 TextureRegion frameTexR;

 /**
  * Entry of jarr for the selected tile, set by flagNewMainItemIdx; the equip, buy and clear
  * helpers all read it.
  */
 transient JSONObject currentMainItem = null;
 int currentMainItemIdx;
 boolean currentMainItemIsEquipped = false, currentMainItemIsUEquip = false;

 String currentMainItemTimeStamp;
 long lcurrentMainItemTimeStamp;

 boolean abortLoad = false;

 /**
  * Raised when an item is selected and consumed by draw, where a GL10 is at hand to build the new
  * texture from the stored file name.
  */
 boolean pendNewMainItmTexture = false;
 String pendNewMainItmTextureName;

 final transient JSONArray jarr;
 TextureText itmNameTT;
 SOslider mSlider;

 ROShopCredits creditBalanceButton;
 TouchButton btnBack;
 TouchButton btnBuy;
 TouchButton btnEquip;
 TouchButton btnClear;

 SpriteBatcher bgBatcher, frameBatcher, itmBatcher, itmSizeBatcher;

 public ScreenShopCatDecoRoom(ScreenShopLoadingScreen parentCallback) {
  parentCaller = parentCallback;
  parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_downloading_shop_data));
  // get a list of items from the servers
  mNet.setLoaderScreen(parentCaller);
  // Category 4's response carries its items in the "skuList" array.
  JSONObject job = mNet.clientPullCatagoryList(4);
  if (job == null) {
   parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_check_internet));
   GameEngine.GEOQueueREMOVE(this);
  }
  jarr = job.optJSONArray("skuList");

  itmNameTT = new TextureText(" ");
  // The slider gets the same array, so the tile index it reports back is an index into jarr.
  mSlider = new SOslider(240.0f, 200.0f, 460.0f, 150.0f, 4, jarr);
  mSlider.setLoaderScreen(parentCaller);
  mSlider.loadData();
  mSlider.setTileSelectCallBack(this);

  // setup help overlay
  helpViewed = GameEngine.mPrefStore.getBoolean("help_cat_viewed", false); // will be false if help has not been viewed
  if (!helpViewed) {
   helpVisible = true;
  }
  else {
   helpVisible = false;
  }

  creditBalanceButton = new ROShopCredits();
  creditBalanceButton.clientPullCreditBalance();

  parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_building_shop_tiles));
 }

 @Override
 public void flagNewMainItemIdx(int arrayIndex) {
  pendNewMainItmTexture = true;
  currentMainItemIdx = arrayIndex;
  currentMainItem = jarr.optJSONObject(arrayIndex);
  // The preview texture file name is the sku plus ".png", e.g. sku "2001" gives "2001.png".
  pendNewMainItmTextureName = currentMainItem.optString("sku") + ".png";
  // igo size
  currentMainitemSize = Integer.parseInt(currentMainItem.optString("igo_size"));
  updateEquipStatus();
  // lang stuff
  if (GameEngine.prefLang.contains("en")) {
   itmNameTT.text = currentMainItem.optString("name_en");
  }
  else if (GameEngine.prefLang.contains("ja")) {
   itmNameTT.text = currentMainItem.optString("name_ja");
  }
  else if (GameEngine.prefLang.contains("ko")) {
   itmNameTT.text = currentMainItem.optString("name_ko");
  }
  // A JSON null name comes back from optString as the text "null", so the English name is used
  // instead; a name merely containing that word is replaced too.
  if (itmNameTT.text.contains("null")) {
   itmNameTT.text = currentMainItem.optString("name_en");
  }
 }

 /**
  * btnEquip is null until resume runs, so the button state is only touched once it exists; draw
  * sets it again on the next item load.
  */
 private void updateEquipStatus() {
  if (currentMainItem_CheckIfEquipped()) {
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

 private boolean currentMainItem_CheckIfEquipped() {
  // layerType names the main screen layer this item occupies; the item counts as equipped when
  // that layer is not blank and its object's sku contains this item's sku.
  int layerType = Integer.parseInt(currentMainItem.optString("layerType"));
  ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
  InGameObject igo = mo.lsScreenMain.getLayer(layerType);
  if (mo.lsScreenMain.isLayerBlank(layerType) == false && igo.sku.contains(currentMainItem.optString("sku"))) {
   return true;
  }
  else {
   return false;
  }
 }

 private boolean currentMainItem_CheckIfUEquip() {
  // uequip "1" marks items that can be cleared; the clear button is only shown and tested when the
  // item is also equipped.
  if (currentMainItem.optString("uequip").contains("1")) {
   return true;
  }
  else {
   return false;
  }
 }
 
 private void clearCurrentMainItm() {
  int layerType = Integer.parseInt(currentMainItem.optString("layerType"));
  ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
  mo.lsScreenMain.getLayer(layerType);
  mo.lsScreenMain.clearLayer(layerType);
 }

 /**
  * Returns true while the item's atb_end, in Unix seconds, lies in the future; with no atb_end the
  * stamp is set a day ahead, so the result is true. Example: atb_end 100 seconds in the past gives
  * false.
  */
 private boolean currentMainItem_ATB() {
  if (currentMainItem.isNull("atb_end") == false) {
   currentMainItemTimeStamp = currentMainItem.optString("atb_end");
  }
  else {
   currentMainItemTimeStamp = Long.toString((System.currentTimeMillis() / 1000) + 86400); // 24 hours from now
  }
  lcurrentMainItemTimeStamp = Long.parseLong(currentMainItemTimeStamp);
  if (lcurrentMainItemTimeStamp > (System.currentTimeMillis() / 1000)) {
   if (DebugMode) {
    Log.d(getClass().getName(), "currentMainItem available to buy");
   }
   return true;
  }
  else {
   if (DebugMode) {
    Log.d(getClass().getName(), "currentMainItem not available to buy");
   }
   return false;
  }
 }

 private boolean currentMainItem_owned() {
  // "owned" is the string "1" for owned items; purchaseCurrentMainItm writes that value locally
  // after a successful buy.
  if (currentMainItem.optString("owned").contains("1")) {
   return true;
  }
  else {
   return false;
  }
 }

 /**
  * Called from draw right after a new item texture is created, covering the whole texture.
  */
 public void setNewMainItemTextureRegion(float x, float y, float width, float height) {
  itmTexR = new TextureRegion(itmTex, x, y, width, height);
 }

 /**
  * The slider only advances after resume has built the GL resources.
  */
 public void simulate() {
  if (isConstructed) {
   mSlider.simulate();
  }
 }

 /**
  * Builds every texture, batcher and button against the live GL context, then sets isConstructed
  * and starts the parent's transition; draw calls this on its first frame.
  */
 public void resume(GL10 gl) {
  // gl flags
  gl.glEnable(GL10.GL_BLEND);
  gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
  gl.glEnable(GL10.GL_TEXTURE_2D);

  bgBatcher = new SpriteBatcher(gl, 1, true);
  bgTex = new Texture(gl, "store_background_1.png");
  bgTexR = new TextureRegion(bgTex, 0.0f, 0.0f, bgTex.width, bgTex.height);

  frameBatcher = new SpriteBatcher(gl, 1, true);
  frameTex = new Texture(gl, "store_frame_coin.png");
  frameTexR = new TextureRegion(frameTex, 0.0f, 0.0f, frameTex.width, frameTex.height);

  itmBatcher = new SpriteBatcher(gl, 1, true);
  itmTex = new Texture(gl, "9999.png");
  // Preview texture shown until the first tile selection replaces it in draw.
  itmTexR = new TextureRegion(itmTex, 0.0f, 0.0f, itmTex.width, itmTex.height);

  itmSizeBatcher = new SpriteBatcher(gl, 1, true);
  itmSizeTex = new Texture(gl, "igo_size_badges.png");
  // The badge sheet holds three 54 by 54 cells at x 0, 55 and 110.
  itmSizeSmallTexR = new TextureRegion(itmSizeTex, 0.0f, 0.0f, 54.0f, 54.0f);
  itmSizeMediumTexR = new TextureRegion(itmSizeTex, 55.0f, 0.0f, 54.0f, 54.0f);
  itmSizeLargeTexR = new TextureRegion(itmSizeTex, 110.0f, 0.0f, 54.0f, 54.0f);

  itmNameTT.resume(gl);
  itmNameTT.textPaint.setTextSize(32.0f);
  itmNameTT.textPaint.setAntiAlias(true);
  itmNameTT.textPaint.setARGB(0x0ff, 0x0a5, 0x02a, 0x02a);
  itmNameTT.rasterize(gl);

  btnBack = new TouchButton(gl, "back_btn.png", 30.0f, 772.0f, 39.0f, 39.0f, true);
  // init button based on language
  if (GameEngine.prefLang.contains("en")) {
   btnBuy = new TouchButton(gl, "buy_en.png", 300.0f, 50.0f, 92.0f, 50.0f, true);
  }
  else if (GameEngine.prefLang.contains("ja")) {
   btnBuy = new TouchButton(gl, "buy_ja.png", 300.0f, 50.0f, 92.0f, 50.0f, true);
  }
  else if (GameEngine.prefLang.contains("ko")) {
   btnBuy = new TouchButton(gl, "buy_ko.png", 300.0f, 50.0f, 92.0f, 50.0f, true);
  }
  if (GameEngine.prefLang.contains("en")) {
   btnEquip = new TouchButton(gl, "equip_en.png", 180.0f, 50.0f, 92.0f, 50.0f, true);
   // Clear shares equip's position; draw and inputProc use only one of the two at a time, based on
   // the equip flags.
   btnClear = new TouchButton(gl, "clear_en.png", 180.0f, 50.0f, 92.0f, 50.0f, true);   
  }
  else if (GameEngine.prefLang.contains("ja")) {
   btnEquip = new TouchButton(gl, "equip_ja.png", 180.0f, 50.0f, 92.0f, 50.0f, true);
   btnClear = new TouchButton(gl, "clear_ja.png", 180.0f, 50.0f, 92.0f, 50.0f, true);   
  }
  else if (GameEngine.prefLang.contains("ko")) {
   btnEquip = new TouchButton(gl, "equip_ko.png", 180.0f, 50.0f, 92.0f, 50.0f, true);
   btnClear = new TouchButton(gl, "clear_ko.png", 180.0f, 50.0f, 92.0f, 50.0f, true);   
  }

  mSlider.resume(gl);

  // help
  if (!helpViewed) {
   // Help resources are created only while help has not been viewed, matching helpVisible set in
   // the constructor.
   helpBatcher = new SpriteBatcher(gl, 1, false);
   // pick language based help images
   if (GameEngine.prefLang.contains("en")) {
    helpTex = new Texture(gl, "help_item_en.png", true);
   }
   else if (GameEngine.prefLang.contains("ja")) {
    helpTex = new Texture(gl, "help_item_ja.png", true);
   }
   else if (GameEngine.prefLang.contains("ko")) {
    helpTex = new Texture(gl, "help_item_ko.png", true);
   }
   helpTexR = new TextureRegion(helpTex, 0.0f, 0.0f, 480.0f, 800.0f);
  }

  creditBalanceButton.resume(gl);

  // Gates simulate, draw and inputProc, which do nothing with GL objects until this point.
  isConstructed = true;
  if (parentCaller != null) {
   parentCaller.beginTransition();
  }
 }

 /**
  * Draw order is background, preview and badge, slider, frame, name, buttons, credits, then help;
  * each later draw paints over the earlier ones.
  */
 public void draw(GL10 gl) {
  if (isConstructed) {
   bgBatcher.beginBatch(bgTex);
   bgBatcher.drawSpriteA(240.0f, 400.0f, 480.0f, 800.0f, bgTexR, 1.0f);
   bgBatcher.endBatch();

   if (pendNewMainItmTexture == true) {
    pendNewMainItmTexture = false;
    // Texture loading happens here rather than in flagNewMainItemIdx because a GL10 is only passed
    // to draw and resume.
    itmTex = new Texture(gl, pendNewMainItmTextureName, true);
    setNewMainItemTextureRegion(0.0f, 0.0f, itmTex.width, itmTex.height);

    // resize itm based on img dim
    if (((float) itmTex.width / (float) itmTex.height) > 1.0f) {
     // wider than tall
     itmDrawWidth = itmDrawWidthBound;
     // Wider than tall: width is fixed at 300 and height scales down, e.g. a 600x400 texture
     // (ratio 1.5) draws at 300x200.
     itmDrawHeight = itmDrawWidth / ((float) itmTex.width / (float) itmTex.height);
    }
    else {
     // taller than wide
     itmDrawHeight = itmDrawHeightBound;
     // Square or taller: height is fixed at 300, e.g. a 200x400 texture (ratio 0.5) draws at
     // 150x300.
     itmDrawWidth = itmDrawHeight * ((float) itmTex.width / (float) itmTex.height);
    }
    if (DebugMode) Log.d(getClass().getName(), "itmdim: " + Float.toString(itmDrawWidth) + "x" + Float.toString(itmDrawHeight));

    // toggle buy button based on access time
    if (currentMainItem_ATB()) {
     // Buy starts enabled only while the item's atb_end is still ahead.
     btnBuy.isActive = true;
    }
    else {
     btnBuy.isActive = false;
    }
    // override if item is owned
    if (currentMainItem_owned() == true) {
     // An owned item can't be bought again; equip stays enabled unless the item is already
     // equipped.
     if (currentMainItemIsEquipped) {
      btnEquip.isActive = false;
     }
     else {
      btnEquip.isActive = true;
     }
     btnBuy.isActive = false;
    }
    else {
     // An unowned item can't be equipped.
     btnEquip.isActive = false;
    }

    // Re-rasterizes the name text set by flagNewMainItemIdx.
    itmNameTT.rasterize(gl);
   }
   if (itmTex != null) {
    itmBatcher.beginBatch(itmTex);
    itmBatcher.drawSpriteA(240.0f, 500.0f, itmDrawWidth, itmDrawHeight, itmTexR, 1.0f);
    itmBatcher.endBatch();    
    // The badge sits at the preview's top-left corner, 13 pixels inward; for a 300x200 preview
    // that is x 240-150+13 = 103, y 500+100-13 = 587.
    if (currentMainitemSize > 0) {
     // draw size badge
     itmSizeBatcher.beginBatch(itmSizeTex);
      switch (currentMainitemSize) { 
       case 1:
        itmSizeBatcher.drawSpriteA((240.0f - itmDrawWidth / 2.0f) + 13.0f, (500.0f + itmDrawHeight / 2.0f) - 13.0f, 55.0f, 55.0f, itmSizeSmallTexR, 1.0f);
        break;
       case 2:
        itmSizeBatcher.drawSpriteA((240.0f - itmDrawWidth / 2.0f) + 13.0f, (500.0f + itmDrawHeight / 2.0f) - 13.0f, 55.0f, 55.0f, itmSizeMediumTexR, 1.0f);
        break;
       case 3:
        itmSizeBatcher.drawSpriteA((240.0f - itmDrawWidth / 2.0f) + 13.0f, (500.0f + itmDrawHeight / 2.0f) - 13.0f, 55.0f, 55.0f, itmSizeLargeTexR, 1.0f);
        break;
       default:
        break;
      }
     itmSizeBatcher.endBatch();
    }
   } // item image
   mSlider.draw(gl);

   frameBatcher.beginBatch(frameTex);
   frameBatcher.drawSpriteA(240.0f, 400.0f, 480.0f, 800.0f, frameTexR, 1.0f);
   frameBatcher.endBatch();

   // The name is drawn only once rasterizing has produced its texture.
   if (itmNameTT.mTex != null) {
    itmNameTT.draw(gl, 240.0f, 685.0f);
   }

   // finally draw buttons
   btnBack.draw(gl);
   btnBuy.draw(gl);
   // Clear replaces equip only for equipped items flagged uequip; otherwise equip is drawn, and
   // updateEquipStatus makes it inactive for equipped items.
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
   creditBalanceButton.draw(gl);

   // help should be drawn last of everything
   if (helpVisible) {
    // Drawn last so the overlay covers the whole screen.
    helpBatcher.beginBatch(helpTex);
    helpBatcher.drawSprite(240.0f, 400.0f, 480.0f, 800.0f, helpTexR);
    helpBatcher.endBatch();   
   }
  }
  else {
   // The first frame builds everything; drawing starts on the following frame.
   resume(gl);
  } // isconstructed
 }

 public void inputProc() {
  List<TouchEvent> mTE;
  if (isConstructed && GameEngine.mTouchHandler != null) {
   mTE = GameEngine.mTouchHandler.getTouchEvents(true);
   for (TouchEvent i : mTE) {
    if (i.type == TouchEvent.TOUCH_UP) { // touch up
     // Any touch-up dismisses the help overlay and stores that it was viewed; the same touch still
     // goes on to the button checks.
     if (helpVisible) {
      helpVisible = false;
      helpViewed = true;
      helpTex.dispose();
      GameEngine.mPrefEditor.putBoolean("help_cat_viewed", helpViewed);
      GameEngine.mPrefEditor.commit();
     }
     if (btnBack.onTouchUpConfirm(i.x, i.y)) {
      nextScreen();
     }
     if (btnBuy.onTouchUpConfirm(i.x, i.y)) {
      if (DebugMode) {
       Log.d(getClass().getName(), "buy button touched");
      }
      purchaseCurrentMainItm();
     }
     // Equip is only tested for items not yet equipped; the break after equip or clear skips the
     // remaining events in this batch, though the slider below still gets the full list.
     if (currentMainItemIsEquipped == false) {
      if (btnEquip.onTouchUpConfirm(i.x, i.y)) {
       if (DebugMode) {
        Log.d(getClass().getName(), "equip button touched");
       }
       equipCurrentMainItm();
       updateEquipStatus();
       break;
      }
     }     
     if (currentMainItemIsEquipped && currentMainItemIsUEquip) {
      if (btnClear.onTouchUpConfirm(i.x, i.y)) {
       if (DebugMode) {
        Log.d(getClass().getName(), "clear button touched");
       }
       clearCurrentMainItm();
       updateEquipStatus();
       break;
      }
     }
     if (creditBalanceButton != null) {
      if (creditBalanceButton.onTouchUpConfirm(i.x, i.y)) {
       // Opens the credit purchase screen on top of this one.
       GameEngine.GEOQueueADD(new ScreenShopBuyCredits(null));
      }
     }
    } // touch up
    if (i.type == TouchEvent.TOUCH_DOWN) { // touch down
     // Touch-down goes to the same buttons that touch-up tests, under the same equip conditions.
     btnBack.onTouchDown(i.x, i.y);
     btnBuy.onTouchDown(i.x, i.y);
     if (currentMainItemIsEquipped == false) {
      btnEquip.onTouchDown(i.x, i.y);
     }
     if (currentMainItemIsEquipped && currentMainItemIsUEquip) {
      btnClear.onTouchDown(i.x, i.y);
     }
     if (creditBalanceButton != null) {
      creditBalanceButton.onTouchDown(i.x, i.y);
     }
    }
    if (i.type == TouchEvent.TOUCH_DRAGGED) { // touch dragged
     if (creditBalanceButton != null) {
      creditBalanceButton.onTouchDrag(i.x, i.y);
     }
    }
   } // touch events

   // The slider sees every event from this batch after the buttons do.
   mSlider.inputProc(mTE);
  } // isConstructed
 }

 private void nextScreen() {
  // Back removes this screen from the engine queue.
  GameEngine.GEOQueueREMOVE(this);
 }

 private void purchaseCurrentMainItm() {
  // The cost string must parse as an integer; if the balance is short, an insufficient-credits
  // screen is added and nothing is bought.
  if (creditBalanceButton.creditBalance < Integer.parseInt(currentMainItem.optString("cost"))) {
   GameEngine.GEOQueueADD(new ScreenCureInsuffCredits());
  }
  else {
   // The balance drops locally so the display updates at once, and is re-pulled from the server
   // after the buy call.
   creditBalanceButton.creditBalance -= currentMainItem.optInt("cost"); // net update credit / local
   try {
    Networking mne = new Networking();
    boolean qs = mne.clientBuyItem(currentMainItem.optString("sku"));
    if (qs) {
     // Only a successful server buy marks the item owned locally.
     currentMainItem.put("owned", "1"); // update owned status for current item / local
    }
    // Re-selecting the same index raises the pending flag, so the next draw recomputes buy and
    // equip states with the new owned value.
    flagNewMainItemIdx(currentMainItemIdx); // refresh interface
    creditBalanceButton.clientPullCreditBalance(); // re-pull server balance
   } catch (JSONException e) {
    e.printStackTrace();
   }
  }
 }

 private void equipCurrentMainItm() {
  ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
  int CMISku = Integer.parseInt(currentMainItem.optString("sku"));

  // Clears the main screen's isConstructed, the same flag that in this screen makes draw call
  // resume again.
  mo.isConstructed = false;

  // The sku's numeric range picks which game object class is placed on the main screen, e.g. sku
  // 2001 creates a GOtable; the 4000 to 4499 and 6000 to 6999 ranges place nothing, and unlisted
  // ranges only log in debug mode.
  if (CMISku >= 0 && CMISku < 1500) { // background 0 - 1499
   mo.lsScreenMain.setIGO(new GObackground(mo.lsScreenMain, Integer.toString(CMISku)));
  }
  if (CMISku >= 1500 && CMISku < 2000) { // wall deco 1500 - 1999
   mo.lsScreenMain.setIGO(new GOwall_deco_1(mo.lsScreenMain, Integer.toString(CMISku)));
  }
  else if (CMISku >= 2000 && CMISku < 2500) { // table 2000 - 2499
   mo.lsScreenMain.setIGO(new GOtable(mo.lsScreenMain, Integer.toString(CMISku)));
  }
  else if (CMISku >= 2500 && CMISku < 3000) { // table deco 1 2500 - 2999
   mo.lsScreenMain.setIGO(new GOtable_deco_1(mo.lsScreenMain, Integer.toString(CMISku)));
  }
  else if (CMISku >= 3000 && CMISku < 3500) { // table doily 3000 - 3499
   mo.lsScreenMain.setIGO(new GOdoily(mo.lsScreenMain, Integer.toString(CMISku)));
  }
  else if (CMISku >= 4000 && CMISku < 4500) {
   // 4000 - 4499: nothing to equip here
  }
  else if (CMISku >= 5000 && CMISku < 5500) { // container 5000 - 5499
   mo.lsScreenMain.setIGO(new GOcontainer(mo.lsScreenMain, Integer.toString(CMISku)));
  }
  else if (CMISku >= 5500 && CMISku < 6000) { // container deco 1 5500 - 5999
   mo.lsScreenMain.setIGO(new GOcontainer_deco_1(mo.lsScreenMain, Integer.toString(CMISku)));
  }
  else if ((CMISku >= 6000 && CMISku < 6500) || (CMISku >= 6500 && CMISku < 7000)) {
   // 6000 - 6999: nothing to equip here
  }
  // frames
  else if (CMISku >= 7000 && CMISku < 7500) {
   mo.lsScreenMain.setIGO(new GOframe(mo.lsScreenMain, Integer.toString(CMISku)));
  }
  else {
   if(DebugMode) Log.d(getClass().getName(), "Unknown item type - unable to equip current main item.");
  }
 }

}
