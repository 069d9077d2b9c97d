/*
 * A shop screen for one item category: it downloads the category's item list, shows it in a
 * slider, enlarges the selected item with its size badge and localized name, and lets the user buy
 * or equip it. The constructor does the network work on the loader screen's behalf, while resume
 * builds the GL textures and buttons; draw keeps calling resume until isConstructed is set. The
 * slider reports a selection through flagNewMainItemIdx, which only stores pending state; the next
 * draw loads the texture and updates the buttons, since that needs the GL context. inputProc
 * routes touches to the help overlay, buttons, credit display and slider, and equipping writes new
 * game objects into the main screen's layer model.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenShopCatBowl extends GameEngineObject implements SOSliderCallBacks {

  private static final long serialVersionUID = 1L;
  TouchButton btnBack, btnBuy, btnEquip;
  Texture frameTex, bgTex, itmTex, itmSizeTex;
  TextureRegion frameTexR, bgTexR, itmTexR, itmSizeSmallTexR, itmSizeMediumTexR, itmSizeLargeTexR;
  SpriteBatcher frameBatcher, bgBatcher, itmBatcher, itmSizeBatcher;
  /**
   * Used only by the constructor, to pull the category list and to give the loader screen progress
   * updates.
   */
  transient Networking mNet = new Networking();
  /**
   * The category's sku list; the slider is built on the same array, so an index it reports can be
   * used directly on jarr.
   */
  final transient JSONArray jarr;

  SOslider mSlider;
  float itmDrawWidth, itmDrawHeight;
  /**
   * The longer side of the enlarged item is scaled to these bounds, and the other side keeps the
   * image's aspect ratio.
   */
  final float itmDrawWidthBound = 300.f, itmDrawHeightBound = 300.f;

  transient volatile JSONObject currentMainItem; // json item information of item currently selected on the main view
  volatile int currentMainItemIdx; // jarr index of itm currently selected on the main view
  volatile int currentMainitemSize = 0; // size ID of item currently selected on the main view
  String currentMainItemTimeStamp; // string of the item's available time stamp
  long lcurrentMainItemTimeStamp; // long of the item's available time stamp

  volatile String pendNewMainItmTextureName; // pending name of new png texture pending to be loaded to main texture itmTex
  volatile boolean pendNewMainItmTexture = false; // flag to signify if new texture is pending
  TextureText itmNameTT; // item name native string

  boolean abortLoad = false;

  ROShopCredits creditBalanceButton;

  /**
   * Runs the blocking network steps in order (category list, slider tile data, credit balance) and
   * updates the loader's status text between them; GL objects are created later in resume. A null
   * reply shows the check-internet status and queues this screen for removal.
   */
  public ScreenShopCatBowl(ScreenShopLoadingScreen parentCallback) {
    parentCaller = parentCallback;

    parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_downloading_shop_data));
    mNet.setLoaderScreen(parentCaller);
    JSONObject job = mNet.clientPullCatagoryList(2); // fetch catagory list
    if (job == null) {
      parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_check_internet));
      GameEngine.GEOQueueREMOVE(this);
    }
    jarr = job.optJSONArray("skuList");
    itmNameTT = new TextureText(" ");

    mSlider = new SOslider(240.f, 200.f, 460.f, 150.f, 4, jarr);
    mSlider.setLoaderScreen(parentCaller);
    mSlider.loadData(); // loads slider tile data from the sku list

    // From here on, selecting a slider tile calls flagNewMainItemIdx on this screen.
    mSlider.setTileSelectCallBack(this);

    // The help overlay is shown until the first tap dismisses it, and inputProc saves the flag
    // under this same key.
    helpViewed = GameEngine.mPrefStore.getBoolean("help_cat_viewed", false);
    if (helpViewed == false) {
      helpVisible = true;
    } else {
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
    pendNewMainItmTextureName = currentMainItem.optString("sku") + ".png";
    currentMainitemSize = Integer.parseInt(currentMainItem.optString("igo_size"));
    if (GameEngine.prefLang.contains("en")) itmNameTT.text = currentMainItem.optString("name_en");
    else if (GameEngine.prefLang.contains("ja")) itmNameTT.text = currentMainItem.optString("name_ja");
    else if (GameEngine.prefLang.contains("ko")) itmNameTT.text = currentMainItem.optString("name_ko");
    // When the localized name is a JSON null, its text contains "null", so the English name is
    // used instead.
    if (itmNameTT.text.contains("null")) itmNameTT.text = currentMainItem.optString("name_en");
  }

  /**
   * Returns true while atb_end, in epoch seconds, is later than the current time in seconds. A
   * null atb_end becomes now plus a day, so such an item is always buyable. Example: atb_end
   * "1000" with a current time of 2000 gives false.
   */
  private boolean currentMainItem_ATB() {
    if (currentMainItem.isNull("atb_end") == false) // is atb?
      currentMainItemTimeStamp = currentMainItem.optString("atb_end");
    else currentMainItemTimeStamp = Long.toString((System.currentTimeMillis() / 1000) + 86400); // 86400 seconds = 24 hours

    lcurrentMainItemTimeStamp = Long.parseLong(currentMainItemTimeStamp);
    if (lcurrentMainItemTimeStamp > (System.currentTimeMillis() / 1000)) {
      if (DebugMode) Log.d(getClass().getName(), "currentMainItem available to buy");
      return true;
    } else {
      if (DebugMode) Log.d(getClass().getName(), "currentMainItem not available to buy");
      return false;
    }
  }

  /**
   * The purchase path sets "owned" to "1", so this check turns true after a successful buy.
   */
  private boolean currentMainItem_owned() {
    if (currentMainItem.optString("owned").contains("1")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * draw calls this after loading a new texture, passing the full texture size so the whole image
   * is shown.
   */
  public void setNewMainItemTextureRegion(float x, float y, float width, float height) {
    itmTexR = new TextureRegion(itmTex, x, y, width, height);
  }

  @Override
  public void simulate() {
    // The slider's GL state exists only after resume, so simulation waits for isConstructed.
    if (isConstructed) mSlider.simulate();
  }

  @Override
  public void resume(GL10 gl) {
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glEnable(GL10.GL_TEXTURE_2D);

    bgBatcher = new SpriteBatcher(gl, 1, true);
    bgTex = new Texture(gl, "store_background_1.png");
    bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);

    frameBatcher = new SpriteBatcher(gl, 1, true);
    frameTex = new Texture(gl, "store_frame_coin.png");
    frameTexR = new TextureRegion(frameTex, 0, 0, frameTex.width, frameTex.height);

    itmBatcher = new SpriteBatcher(gl, 1, true);
    // itmDrawWidth and itmDrawHeight stay 0 until draw handles the first selection, so this
    // placeholder is drawn at zero size.
    itmTex = new Texture(gl, "9999.png");
    itmTexR = new TextureRegion(itmTex, 0, 0, itmTex.width, itmTex.height);

    itmSizeBatcher = new SpriteBatcher(gl, 1, true);
    itmSizeTex = new Texture(gl, "igo_size_badges.png");
    // The badge sheet is split into three 54x54 cells at x 0, 55 and 110, matching igo_size 1, 2
    // and 3.
    itmSizeSmallTexR = new TextureRegion(itmSizeTex, 0, 0, 54, 54);
    itmSizeMediumTexR = new TextureRegion(itmSizeTex, 55, 0, 54, 54);
    itmSizeLargeTexR = new TextureRegion(itmSizeTex, 110, 0, 54, 54);
    itmNameTT.resume(gl);
    itmNameTT.textPaint.setTextSize(32);
    itmNameTT.textPaint.setAntiAlias(true);
    itmNameTT.textPaint.setARGB(0xff, 0xa5, 0x2a, 0x2a);
    itmNameTT.rasterize(gl);

    btnBack = new TouchButton(gl, "back_btn.png", 30, 772, 39, 39, true);

    // draw and inputProc use btnBuy and btnEquip directly, so prefLang must contain en, ja or ko.
    if (GameEngine.prefLang.contains("en")) {
      btnBuy = new TouchButton(gl, "buy_en.png", 300, 50, 92, 50, true);
    }
    else if (GameEngine.prefLang.contains("ja")) {
      btnBuy = new TouchButton(gl, "buy_ja.png", 300, 50, 92, 50, true);
    }
    else if (GameEngine.prefLang.contains("ko")) {
      btnBuy = new TouchButton(gl, "buy_ko.png", 300, 50, 92, 50, true);
    }

    if (GameEngine.prefLang.contains("en")) {
      btnEquip = new TouchButton(gl, "equip_en.png", 180, 50, 92, 50, true);
    }
    else if (GameEngine.prefLang.contains("ja")) {
      btnEquip = new TouchButton(gl, "equip_ja.png", 180, 50, 92, 50, true);
    }
    else if (GameEngine.prefLang.contains("ko")) {
      btnEquip = new TouchButton(gl, "equip_ko.png", 180, 50, 92, 50, true);
    }

    mSlider.resume(gl);

    // The help texture is only loaded while help has not been viewed, matching helpVisible as set
    // in the constructor.
    if (helpViewed == false) {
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

    creditBalanceButton.resume(gl);

    isConstructed = true;
    if (parentCaller != null) parentCaller.beginTransition();
  }

  @Override
  public void draw(GL10 gl) {
    if (isConstructed) {
      // background
      bgBatcher.beginBatch(bgTex);
      bgBatcher.drawSpriteA(240, 400, 480, 800, bgTexR, 1.f);
      bgBatcher.endBatch();

      // The flag is cleared before loading, so one selection is handled once and a new selection
      // made meanwhile raises it again.
      if (pendNewMainItmTexture == true) {
        pendNewMainItmTexture = false;
        itmTex = new Texture(gl, pendNewMainItmTextureName, true);
        setNewMainItemTextureRegion(0, 0, itmTex.width, itmTex.height);

        // Example: a 600x400 image has ratio 1.5, so it is drawn 300 wide and 200 high; a 200x400
        // image has ratio 0.5, so it is drawn 150 wide and 300 high.
        if (((float) itmTex.width / (float) itmTex.height) > 1.0f) { // resize img to fit
          itmDrawWidth = itmDrawWidthBound; // overwrite widemax so itm fit in frame
          itmDrawHeight = itmDrawWidth / ((float) itmTex.width / (float) itmTex.height);
        } else {
          itmDrawHeight = itmDrawHeightBound; // overwrite heightmax so itm fit in frame
          itmDrawWidth = itmDrawHeight * ((float) itmTex.width / (float) itmTex.height);
        }

        if (DebugMode) Log.d(getClass().getName(),
          "itmdim: " + Float.toString(itmDrawWidth) + "x" + Float.toString(itmDrawHeight));

        // Buy follows availability, but ownership overrides it so that equip and buy are never
        // both active.
        if (currentMainItem_ATB() == true)
          btnBuy.isActive = true;
        else btnBuy.isActive = false;

        if (currentMainItem_owned() == true) {
          btnEquip.isActive = true;
          btnBuy.isActive = false; // only one should be active at a time
        } else { // item not owned, disable equip
          btnEquip.isActive = false;
        }

        // Re-rasterizes the name text set by flagNewMainItemIdx.
        itmNameTT.rasterize(gl);
      }

      if (itmTex != null) {
        itmBatcher.beginBatch(itmTex);
        itmBatcher.drawSpriteA(240.f, 500.f, itmDrawWidth, itmDrawHeight, itmTexR, 1.f);
        itmBatcher.endBatch();

        // The badge is inset 13 units from the item's top-left corner, measured from the item
        // centre at (240, 500). Example: a 300x200 item puts it at x 240-150+13=103 and y
        // 500+100-13=587. Sizes outside 1 to 3 draw no badge.
        if (currentMainitemSize > 0) {
          itmSizeBatcher.beginBatch(itmSizeTex);
          switch (currentMainitemSize) {
            case 1:
              itmSizeBatcher.drawSpriteA(240.f - (itmDrawWidth / 2.0f) + 13, 500.f + (itmDrawHeight / 2.0f) - 13, 55, 55, itmSizeSmallTexR, 1.f);
              break;
            case 2:
              itmSizeBatcher.drawSpriteA(240.f - (itmDrawWidth / 2.0f) + 13, 500.f + (itmDrawHeight / 2.0f) - 13, 55, 55, itmSizeMediumTexR, 1.f);
              break;
            case 3:
              itmSizeBatcher.drawSpriteA(240.f - (itmDrawWidth / 2.0f) + 13, 500.f + (itmDrawHeight / 2.0f) - 13, 55, 55, itmSizeLargeTexR, 1.f);
              break;
          }
          itmSizeBatcher.endBatch();
        }
      }

      mSlider.draw(gl);

      // foreground frame
      frameBatcher.beginBatch(frameTex);
      frameBatcher.drawSpriteA(240, 400, 480, 800, frameTexR, 1.f);
      frameBatcher.endBatch();

      // The name texture exists only after rasterize, so it is skipped until then.
      if (itmNameTT.mTex != null) itmNameTT.draw(gl, 240, 685);

      btnBack.draw(gl);
      btnBuy.draw(gl);
      btnEquip.draw(gl);

      creditBalanceButton.draw(gl);

      if (helpVisible == true) {
        helpBatcher.beginBatch(helpTex);
        helpBatcher.drawSprite(240, 400, 480, 800, helpTexR);
        helpBatcher.endBatch();
      }
    } else {
      // The first draw calls after creation build the GL resources here.
      resume(gl);
    }
  }

  @Override
  public void inputProc() {
    if (isConstructed && GameEngine.mTouchHandler != null) {
      List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
      for (TouchEvent mTouchEvent : mTE) {

        if (mTouchEvent.type == TouchEvent.TOUCH_UP) {
          // Any tap dismisses help and saves the flag, and the same tap still reaches the buttons
          // below.
          if (helpVisible == true) {
            helpVisible = false;
            helpViewed = true;
            helpTex.dispose();
            GameEngine.mPrefEditor.putBoolean("help_cat_viewed", helpViewed);
            GameEngine.mPrefEditor.commit();
          }

          if (btnBack.onTouchUpConfirm(mTouchEvent.x, mTouchEvent.y)) {
            nextScreen();
          }
          if (btnBuy.onTouchUpConfirm(mTouchEvent.x, mTouchEvent.y)) {
            if (DebugMode) Log.d(getClass().getName(), "buy button touched");
            purchaseCurrentMainItm();
          }

          // The marimo on layer 12 is compared with a width limit per bowl size: 80, 120 or 200. A
          // larger marimo opens the confirmation screen; otherwise the item is equipped at once.
          // Every path hands the events to the slider and returns, so any later events in this
          // list skip the loop. Case 3 reaches that through default. Example: size 2 with width
          // 150 opens the confirmation.
          if (btnEquip.onTouchUpConfirm(mTouchEvent.x, mTouchEvent.y)) {
            if (DebugMode) Log.d(getClass().getName(), "equip button touched");
            ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
            GOmarimo mm = ((GOmarimo) mo.lsScreenMain.getLayer(12));
            // ask for confirmation when the marimo is too large for the selected bowl size
            switch (Integer.parseInt(currentMainItem.optString("igo_size"))) {
              case 1:
                if (mm.width > 80.f) {
                  GameEngine.GEOQueueADD(new ScreenBowlDownsizeConfirm(this));
                  mSlider.inputProc(mTE);
                  return;
                }else{
                  equipCurrentMainItm();
                  mSlider.inputProc(mTE);
                  return;
                }
              case 2:
                if (mm.width > 120.f) {
                  GameEngine.GEOQueueADD(new ScreenBowlDownsizeConfirm(this));
                } else {
                  equipCurrentMainItm();
                }
                mSlider.inputProc(mTE);
                return;
              case 3:
                if (mm.width > 200.f) {
                  GameEngine.GEOQueueADD(new ScreenBowlDownsizeConfirm(this));
                } else {
                  equipCurrentMainItm();
                }
              default:
                mSlider.inputProc(mTE);
                return;
            }
          }

          // A tap on the credit display opens the credit purchase screen.
          if (creditBalanceButton != null) {
            if (creditBalanceButton.onTouchUpConfirm(mTouchEvent.x, mTouchEvent.y) == true) {
              GameEngine.GEOQueueADD(new ScreenShopBuyCredits(null));
            }
          }
        }

        if (mTouchEvent.type == TouchEvent.TOUCH_DOWN) {
          btnBack.onTouchDown(mTouchEvent.x, mTouchEvent.y);
          btnBuy.onTouchDown(mTouchEvent.x, mTouchEvent.y);
          btnEquip.onTouchDown(mTouchEvent.x, mTouchEvent.y);

          if (creditBalanceButton != null) creditBalanceButton.onTouchDown(mTouchEvent.x, mTouchEvent.y);
        }

        if (mTouchEvent.type == TouchEvent.TOUCH_DRAGGED) {
          if (creditBalanceButton != null) creditBalanceButton.onTouchDrag(mTouchEvent.x, mTouchEvent.y);
        }

      }
      mSlider.inputProc(mTE);
    }
  }

  private void nextScreen() {

    GameEngine.GEOQueueREMOVE(this);

  }

  private void refreshDecoBowlBoundries(ScreenMain mo) { // triggers poly worker for bowl pos to remove ineligible bowl positions
    if (!mo.lsScreenMain.isLayerBlank(8)) { // then size requirement may have changed
      ((GOcontainer_deco_1) mo.lsScreenMain.getLayer(8)).needfPolyRefresh();
    }
  }

  /**
   * If the parsed cost exceeds the balance, the insufficient-credits screen is shown. Otherwise
   * the balance is reduced locally before the server buy, so the display updates at once; for
   * example 100 minus 30 shows 70 until clientPullCreditBalance refreshes it. A JSONException from
   * put is only printed.
   */
  private void purchaseCurrentMainItm() {
    if (creditBalanceButton.creditBalance < Integer.parseInt(currentMainItem.optString("cost"))){
      // insufficient funds
      GameEngine.GEOQueueADD(new ScreenCureInsuffCredits());
    }else{
      // adjust credits in credit button
      creditBalanceButton.creditBalance = creditBalanceButton.creditBalance - currentMainItem.optInt("cost");
      // buy
      try {
        Networking mne = new Networking();
        if(mne.clientBuyItem(currentMainItem.optString("sku")) == true){
          currentMainItem.put("owned", "1");
        }
        // Re-running the selection callback raises the pending flag, so the next draw re-checks
        // ownership and switches from buy to equip.
        flagNewMainItemIdx(currentMainItemIdx); // update UI elements for item ownership
        creditBalanceButton.clientPullCreditBalance();
      } catch (JSONException e) { e.printStackTrace(); }

    }

  }

  /**
   * Maps the sku's numeric range to a game object set into the main screen's layer model, after
   * clearing mo.isConstructed so that screen rebuilds. The sku must parse as an int. Skus in the
   * listed no-action ranges change nothing, and skus in other gaps only log in debug mode.
   * Example: sku 5200 sets a GOcontainer, resets the marimo, clears layers 8 to 11 and refreshes
   * bowl positions.
   */
  public void equipCurrentMainItm() {
    ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
    int CMISku = Integer.parseInt(currentMainItem.optString("sku"));

    mo.isConstructed = false; // force main screen to rebuild
    if (CMISku >= 0 && CMISku < 1500) { // == background
      mo.lsScreenMain.setIGO(new GObackground(mo.lsScreenMain, Integer.toString(CMISku)));
    }
    if (CMISku >= 1500 && CMISku < 2000) { // == wall pattern / deco 1
      mo.lsScreenMain.setIGO(new GOwall_deco_1(mo.lsScreenMain, Integer.toString(CMISku)));
    } else if (CMISku >= 2000 && CMISku < 2500) { // == table
      mo.lsScreenMain.setIGO(new GOtable(mo.lsScreenMain, Integer.toString(CMISku)));
    } else if (CMISku >= 2500 && CMISku < 3000) { // no equip action for this range
    } else if (CMISku >= 3000 && CMISku < 3500) { // == doily
      mo.lsScreenMain.setIGO(new GOdoily(mo.lsScreenMain, Integer.toString(CMISku)));
    } else if (CMISku >= 4000 && CMISku < 4500) { // no equip action for this range
    } else if (CMISku >= 5000 && CMISku < 5500) { // == container_0

      // marimo container - purge other containers aswell
      mo.lsScreenMain.setIGO(new GOcontainer(mo.lsScreenMain, Integer.toString(CMISku)));
      ((GOmarimo) mo.lsScreenMain.getLayer(12)).resetMarmioLocation(); // reset marimo position for the new container
      // remove all deco bowls
      removeAllDecoBowl(mo.lsScreenMain);
      refreshDecoBowlBoundries(mo);

    } else if (CMISku >= 5500 && CMISku < 6000) { // == container_deco_1
      mo.lsScreenMain.setIGO(new GOcontainer_deco_1(mo.lsScreenMain, Integer.toString(CMISku)));

    } else if ((CMISku >= 6000 && CMISku < 6500) || (CMISku >= 6500 && CMISku < 7000)) { // no equip action for this range
    } else if (CMISku >= 7000 && CMISku < 7500) { // == frame

      mo.lsScreenMain.setIGO(new GOframe(mo.lsScreenMain, Integer.toString(CMISku)));
    } else {
      if (DebugMode) Log.d(getClass().getName(), "Unknown item type - unable to equip current main item.");
    }
  }

  /**
   * Empties layers 8 through 11, which a new container replaces in full.
   */
  private void removeAllDecoBowl(LayerModel lm) {
    lm.clearLayer(8);
    lm.clearLayer(9);
    lm.clearLayer(10);
    lm.clearLayer(11);
  }
}
