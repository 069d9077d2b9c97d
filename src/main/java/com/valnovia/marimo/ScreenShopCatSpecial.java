/*
 * Shows a shop screen for category 7. The constructor pulls the SKU list over the network, hands
 * it to a slider of tiles and fetches the credit balance, while all textures wait for the first
 * draw, which runs resume. When the slider reports a tile choice, flagNewMainItemIdx records the
 * item and raises a pending flag. The next draw then loads that item's texture on the GL side,
 * fits it into a 300 by 300 box and enables the buy button only while the item's atb_end time lies
 * in the future. Touches dismiss help, go back, open the credit screen or buy, and a buy checks
 * the local balance before calling the server.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenShopCatSpecial extends GameEngineObject implements SOSliderCallBacks  {
    private static final long serialVersionUID = 1L;

    SpriteBatcher bgBatcher;
    Texture bgTex;
    TextureRegion bgTexR;

    SpriteBatcher frameBatcher;
    Texture frameTex;
    TextureRegion frameTexR;

    SpriteBatcher itmBatcher;
    Texture itmTex;
    TextureRegion itmTexR;

    SpriteBatcher itmSizeBatcher;
    Texture itmSizeTex;
    TextureRegion itmSizeSmallTexR;
    TextureRegion itmSizeMediumTexR;
    TextureRegion itmSizeLargeTexR;

    TouchButton btnBack;
    TouchButton btnBuy;

    TextureText itmNameTT;

    SOslider mSlider;
    ROShopCredits creditBalanceButton;

    /**
     * Entry of jarr for the tile last chosen; it stays null until the slider first calls
     * flagNewMainItemIdx.
     */
    transient JSONObject currentMainItem;
    int currentMainItemIdx;
    float itmDrawWidth;
    float itmDrawHeight;
    /**
     * Box the item sprite is fitted into while keeping its aspect ratio; see the sizing step in
     * draw.
     */
    final float itmDrawWidthBound = 300;
    final float itmDrawHeightBound = 300;
    /**
     * atb_end as text and as epoch seconds; both are rewritten each time currentMainItem_ATB runs.
     */
    String currentMainItemTimeStamp;
    long lcurrentMainItemTimeStamp;
    int currentMainitemSize = 0; // 0 n/a, 1 small 2 medium 3 large

    /**
     * Skipped by Java serialization, as are the JSON fields below.
     */
    transient Networking mNet = new Networking();
    boolean abortLoad = false;

    /**
     * Passes a new selection from flagNewMainItemIdx to draw, which holds the GL context and
     * builds the item texture there.
     */
    boolean pendNewMainItmTexture = false;
    String pendNewMainItmTextureName;

    /**
     * SKU list from the server; the slider is built from it and reports indexes into it, which
     * flagNewMainItemIdx reads back.
     */
    final transient JSONArray jarr;

    /**
     * Runs the network steps in order (category list, slider data, credit balance) and updates the
     * parent loading screen's status text between them; no GL work happens here.
     */
    public ScreenShopCatSpecial (ScreenShopLoadingScreen parentCallback) {
        parentCaller = parentCallback;
        parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_downloading_shop_data));

        // pull catagory 7 sku list
        mNet.setLoaderScreen(parentCaller);
        // A null result means the pull failed, so the screen is queued for removal from the
        // engine.
        JSONObject job = mNet.clientPullCatagoryList(7);
        if (job == null) {
            // networking error / player not connected to internet
            parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_check_internet));
            GameEngine.GEOQueueREMOVE(this);
        }
        jarr = job.optJSONArray("skuList");

        itmNameTT = new TextureText(" ");

        // The slider is centred at 240,200 with size 460 by 150, and the 4 is passed on as is; it
        // loads its tiles from jarr and reports status through the parent loading screen.
        mSlider = new SOslider(240, 200, 460, 150, 4, jarr);
        mSlider.setLoaderScreen(parentCaller);
        mSlider.loadData();
        // Registering this object makes tile picks arrive in flagNewMainItemIdx.
        mSlider.setTileSelectCallBack(this);

        // The help overlay shows until inputProc saves help_cat_viewed as true.
        if (!GameEngine.mPrefStore.getBoolean("help_cat_viewed", false)) {
            helpViewed = false;
            helpVisible = true;
        }
        else {
            helpViewed = true;
            helpVisible = false;
        }

        creditBalanceButton = new ROShopCredits();
        creditBalanceButton.clientPullCreditBalance();

        parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_building_shop_tiles));
    }

    @Override
    public void flagNewMainItemIdx (int arrayIndex) {
        pendNewMainItmTexture = true;
        currentMainItemIdx = arrayIndex;
        currentMainItem = jarr.optJSONObject(arrayIndex);
        pendNewMainItmTextureName = currentMainItem.optString("sku") + ".png";
        currentMainitemSize = Integer.parseInt(currentMainItem.optString("igo_size"));

        if (GameEngine.prefLang.contains("en")) { itmNameTT.text = currentMainItem.optString("name_en"); }
        else if (GameEngine.prefLang.contains("ja")) { itmNameTT.text = currentMainItem.optString("name_ja"); }
        else if (GameEngine.prefLang.contains("ko")) { itmNameTT.text = currentMainItem.optString("name_ko"); }
        // optString turns a JSON null into the text null, so a missing translation falls back to
        // the English name.
        if (itmNameTT.text.contains("null")) { itmNameTT.text = currentMainItem.optString("name_en"); }
    }

    /**
     * Returns true while atb_end, read as epoch seconds, is later than now. A null atb_end becomes
     * now plus 86400, so such items always pass; for example, now 1000 gives 87400, which is
     * greater than 1000.
     */
    private boolean currentMainItem_ATB() {
        boolean isAvailable = false; // ATB = available to buy
        // check if item is available to buy
        // atb_end
        if (!currentMainItem.isNull("atb_end")) currentMainItemTimeStamp = currentMainItem.optString("atb_end");
        else currentMainItemTimeStamp = Long.toString((System.currentTimeMillis()/1000) + 86400L); // 86400 - 1 day
        lcurrentMainItemTimeStamp = Long.parseLong(currentMainItemTimeStamp);
        if (lcurrentMainItemTimeStamp > (System.currentTimeMillis()/1000)) {
            if (DebugMode) Log.d(getClass().getName(), "currentMainItem available to buy");
            isAvailable = true;
        }
        else {
            if (DebugMode) Log.d(getClass().getName(), "currentMainItem not available to buy");
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Any owned text containing 1 counts; purchaseCurrentMainItm writes 1 after a successful buy.
     */
    private boolean currentMainItem_owned() {
        boolean isOwned = false;
        if (currentMainItem.optString("owned").contains("1")) isOwned = true;
        return isOwned;
    }

    /**
     * draw calls this right after loading a new itmTex, so the region covers the new image.
     */
    public void setNewMainItemTextureRegion (float x1, float y1, float width, float height) {
        itmTexR = new TextureRegion(itmTex, x1, y1, width, height);
    }


    @Override
	public void simulate() {
        // Nothing runs until resume has built the GL objects.
        if (!isConstructed) return;

        mSlider.simulate();
	}

	/**
	 * Builds every texture and batcher with the live GL context, marks the screen ready and then
	 * tells the parent loading screen to start its transition.
	 */
	@Override
	public void resume(GL10 gl) {
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        bgBatcher = new SpriteBatcher(gl, 1, true);
        bgTex = new Texture(gl, "store_background_1.png");
        bgTexR = new TextureRegion(bgTex, 0f, 0f, bgTex.width, bgTex.height);

        frameBatcher = new SpriteBatcher(gl, 1, true);
        frameTex = new Texture(gl, "store_frame_coin.png");
        frameTexR = new TextureRegion(frameTex, 0f, 0f, frameTex.width, frameTex.height);

        itmBatcher = new SpriteBatcher(gl, 1, true);
        itmTex = new Texture(gl, "9999.png"); // placeholder texture
        itmTexR = new TextureRegion(itmTex, 0f, 0f, itmTex.width, itmTex.height);

        itmSizeBatcher = new SpriteBatcher(gl, 1, true);
        itmSizeTex = new Texture(gl, "igo_size_badges.png");
        // The badge sheet holds three 54 pixel cells with a one pixel gap: small at x 0, medium at
        // 55 and large at 110, matching igo_size 1 to 3.
        itmSizeSmallTexR = new TextureRegion(itmSizeTex, 0f, 0f, 54f, 54f);
        itmSizeMediumTexR = new TextureRegion(itmSizeTex, 55f, 0f, 54f, 54f);
        itmSizeLargeTexR = new TextureRegion(itmSizeTex, 110f, 0f, 54f, 54f);

        itmNameTT.resume(gl);
        itmNameTT.textPaint.setTextSize(32f);
        itmNameTT.textPaint.setAntiAlias(true);
        itmNameTT.textPaint.setARGB(0xff, 0xa5, 0x2a, 0x2a);
        itmNameTT.rasterize(gl);

        btnBack = new TouchButton(gl, "back_btn.png", 30, 772, 39, 39, true);

        // Buy button images exist only for en, ja and ko preferences.
        if (GameEngine.prefLang.contains("en")) btnBuy = new TouchButton(gl, "buy_use_en.png", 240, 50, 132, 50, true);
        else if (GameEngine.prefLang.contains("ja")) btnBuy = new TouchButton(gl, "buy_use_ja.png", 240, 50, 132, 50, true);
        else if (GameEngine.prefLang.contains("ko")) btnBuy = new TouchButton(gl, "buy_use_ko.png", 240, 50, 132, 50, true);

        mSlider.resume(gl);

        // HELP SCREEN
        if (!helpViewed) {
            helpBatcher = new SpriteBatcher(gl, 1, false);
            if (GameEngine.prefLang.contains("en")) helpTex = new Texture(gl, "help_item_en.png", true);
            else if (GameEngine.prefLang.contains("ja")) helpTex = new Texture(gl, "help_item_ja.png", true);
            else if (GameEngine.prefLang.contains("ko")) helpTex = new Texture(gl, "help_item_ko.png", true);
            helpTexR = new TextureRegion(helpTex, 0f, 0f, 480f, 800f);
        }

        creditBalanceButton.resume(gl);

        // ready for use
        isConstructed = true;
        if (parentCaller != null) parentCaller.beginTransition();
    }

    /**
     * A first call on an unbuilt screen runs resume and skips drawing that frame.
     */
    @Override
	public void draw(GL10 gl) {
        if (!isConstructed) {
            resume(gl);
            return;
        }

        // background draw
        bgBatcher.beginBatch(bgTex);
        bgBatcher.drawSpriteA(240, 400, 480, 800, bgTexR, 1f);
        bgBatcher.endBatch();

        // new/obj select - buttons draw
        if (pendNewMainItmTexture) {
            // The flag clears first, so each selection builds its texture once.
            pendNewMainItmTexture = false;
            itmTex = new Texture(gl, pendNewMainItmTextureName, true);
            setNewMainItemTextureRegion(0, 0, itmTex.width, itmTex.height);

            // calculate sprite draw size
            float ar = (float) itmTex.width / (float) itmTex.height;
            if (ar > 1) {
                itmDrawWidth = itmDrawWidthBound;
                itmDrawHeight = itmDrawWidth / ((float) itmTex.width / (float) itmTex.height);
            }
            else {
                itmDrawHeight = itmDrawHeightBound;
                itmDrawWidth = itmDrawHeight * ((float) itmTex.width / (float) itmTex.height);
            }
            if (DebugMode) Log.d(getClass().getName(), "itmdim: " + Float.toString(itmDrawWidth) + "x" + Float.toString(itmDrawHeight));

            // enable buy button if item available in timeframe
            if (currentMainItem_ATB()) btnBuy.isActive = true;
            else btnBuy.isActive = false;

            // rasterize name texture for new item
            itmNameTT.rasterize(gl);
        }
        if (itmTex != null)
        {
            itmBatcher.beginBatch(itmTex);
            itmBatcher.drawSpriteA(240, 500, itmDrawWidth, itmDrawHeight, itmTexR, 1f);
            itmBatcher.endBatch();

            // The badge sits at the sprite's top-left corner, inset 13 pixels; a 300 by 200 sprite
            // puts it at x 103, y 587. Values outside 1 to 3 draw nothing.
            if (currentMainitemSize > 0) { // draw item size badge if needed
                itmSizeBatcher.beginBatch(itmSizeTex);
                switch (currentMainitemSize) {
                    case 1: {
                        itmSizeBatcher.drawSpriteA(240 - (itmDrawWidth / 2) + 13, 500 + (itmDrawHeight / 2) - 13, 55, 55, itmSizeSmallTexR, 1f);
                        break;
                    }
                    case 2: {
                        itmSizeBatcher.drawSpriteA(240 - (itmDrawWidth / 2) + 13, 500 + (itmDrawHeight / 2) - 13, 55, 55, itmSizeMediumTexR, 1f);
                        break;
                    }
                    case 3: {
                        itmSizeBatcher.drawSpriteA(240 - (itmDrawWidth / 2) + 13, 500 + (itmDrawHeight / 2) - 13, 55, 55, itmSizeLargeTexR, 1f);
                        break;
                    }
                }
                itmSizeBatcher.endBatch();
            }
        }

        mSlider.draw(gl);

        // The frame is drawn after the item and slider, so it sits above them.
        frameBatcher.beginBatch(frameTex);
        frameBatcher.drawSpriteA(240, 400, 480, 800, frameTexR, 1f);
        frameBatcher.endBatch();

        if (itmNameTT.mTex != null ) itmNameTT.draw(gl, 240, 685);

        btnBack.draw(gl);
        btnBuy.draw(gl);
        creditBalanceButton.draw(gl);
        // HELP SCREEN
        if (helpVisible) {
            helpBatcher.beginBatch(helpTex);
            helpBatcher.drawSprite(240, 400, 480, 800, helpTexR);
            helpBatcher.endBatch();
        }
	}

	/**
	 * Reads this frame's touch events for the buttons and then passes the same list to the slider.
	 */
	@Override
	public void inputProc() {
        if (!isConstructed) return;
        if (GameEngine.mTouchHandler == null) return;

		List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);

        for (TouchEvent touchEvent : mTE) {

            if (touchEvent.type == TouchEvent.TOUCH_UP) {

                // HELP SCREEN
                if (helpVisible) {
                    helpVisible = false;
                    helpViewed = true;
                    helpTex.dispose();
                    // save help viewed
                    GameEngine.mPrefEditor.putBoolean("help_cat_viewed", helpViewed);
                    GameEngine.mPrefEditor.commit();
                }

                if (btnBack.onTouchUpConfirm(touchEvent.x, touchEvent.y) == true) {
                    GameEngine.GEOQueueREMOVE(this);
                }
                if (btnBuy.onTouchUpConfirm(touchEvent.x, touchEvent.y) == true) {
                    if (DebugMode) {
                        Log.d(getClass().getName(), "buy button touched");
                    }
                    purchaseCurrentMainItm();
                    // Stops the button loop for the remaining events after a purchase, but the
                    // slider below still receives the full list.
                    break;
                }
                if (creditBalanceButton != null && creditBalanceButton.onTouchUpConfirm(touchEvent.x, touchEvent.y)){
                    // Opens the credit purchase screen with no parent loading screen.
                    GameEngine.GEOQueueADD(new ScreenShopBuyCredits(null));
                }
            }

            // Press and drag only update button highlight state; actions fire on touch-up.
            if (touchEvent.type == TouchEvent.TOUCH_DOWN) {
                btnBack.onTouchDown(touchEvent.x, touchEvent.y);
                btnBuy.onTouchDown(touchEvent.x, touchEvent.y);
                if (creditBalanceButton != null) creditBalanceButton.onTouchDown(touchEvent.x, touchEvent.y);
            }

            if (touchEvent.type == TouchEvent.TOUCH_DRAGGED) {
                if (creditBalanceButton != null) creditBalanceButton.onTouchDrag(touchEvent.x, touchEvent.y);
            }
        }
        mSlider.inputProc(mTE);
	}

    private void nextScreen() {
        GameEngine.GEOQueueREMOVE(this);
    }

    /**
     * Compares the local balance with the item's cost before contacting the server; cost must
     * parse as an integer.
     */
    private void purchaseCurrentMainItm() {
        // verify credit balance covers the item cost
        if (creditBalanceButton.creditBalance < Integer.parseInt(currentMainItem.optString("cost"))) {
            // insufficient funds
            GameEngine.GEOQueueADD(new ScreenCureInsuffCredits());
        }
        else {
            // decrement local balance estimate and purchase
            creditBalanceButton.creditBalance -= currentMainItem.optInt("cost");
            try {
                // fire purchase off to server
                Networking mne = new Networking();
                // On server success the cached entry is marked owned. SKUs containing 8000, 8001
                // or 8002 also grow the layer 12 object of the main screen by 1.1, 1.3 or 1.5 and
                // reset its location.
                if (mne.clientBuyItem(currentMainItem.optString("sku"))) {
                    currentMainItem.put("owned", "1");
                    if (currentMainItem.optString("sku").contains("8000")) {
                        ((GOmarimo) ((ScreenMain) GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(12)).growImmediatePercent(1.1f);
                        ((GOmarimo) ((ScreenMain) GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(12)).resetMarmioLocation();
                    }
                    else if (currentMainItem.optString("sku").contains("8001")) {
                        ((GOmarimo) ((ScreenMain) GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(12)).growImmediatePercent(1.3f);
                        ((GOmarimo) ((ScreenMain) GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(12)).resetMarmioLocation();
                    }
                    else if (currentMainItem.optString("sku").contains("8002")) {
                        ((GOmarimo) ((ScreenMain) GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(12)).growImmediatePercent(1.5f);
                        ((GOmarimo) ((ScreenMain) GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(12)).resetMarmioLocation();
                    }
                }
                // Reselecting the same index reloads the texture, name and buy state on the next
                // draw, whatever the server answered.
                flagNewMainItemIdx(currentMainItemIdx); // reload/redraw item being purchased

                // reset credit button
                creditBalanceButton.clientPullCreditBalance();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the numeric sku to a decoration class by range and installs it on the main screen
     * through setIGO. For example, sku 2100 builds a GOtable and 5600 a GOcontainer_deco_1; the
     * 2500, 4000, 6000 and 6500 ranges do nothing.
     */
    private void equipCurrentMainItm() {
        // determine what type of item is being decorated/or to be decorated
        ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
        int CMISku = Integer.parseInt(currentMainItem.optString("sku"));
        mo.isConstructed = false; // force screenmain rebuilds - required to allow new items to appear

        if (CMISku >= 0 && CMISku < 1500) { mo.lsScreenMain.setIGO(new GObackground(mo.lsScreenMain, Integer.toString(CMISku))); }
        if (CMISku >= 1500 && CMISku < 2000) { mo.lsScreenMain.setIGO(new GOwall_deco_1(mo.lsScreenMain, Integer.toString(CMISku))); }
        else if (CMISku >= 2000 && CMISku < 2500) { mo.lsScreenMain.setIGO(new GOtable(mo.lsScreenMain, Integer.toString(CMISku))); }
        else if (CMISku >= 2500 && CMISku < 3000) { }
        else if (CMISku >= 3000 && CMISku < 3500) { mo.lsScreenMain.setIGO(new GOdoily(mo.lsScreenMain, Integer.toString(CMISku))); }
        else if (CMISku >= 4000 && CMISku < 4500) { }
        else if (CMISku >= 5000 && CMISku < 5500) { mo.lsScreenMain.setIGO(new GOcontainer(mo.lsScreenMain, Integer.toString(CMISku))); }
        else if (CMISku >= 5500 && CMISku < 6000) { mo.lsScreenMain.setIGO(new GOcontainer_deco_1(mo.lsScreenMain, Integer.toString(CMISku))); }
        else if (CMISku >= 6000 && CMISku < 6500) {  }
        else if (CMISku >= 6500 && CMISku < 7000) {  }
        else if (CMISku >= 7000 && CMISku < 7500) { mo.lsScreenMain.setIGO(new GOframe(mo.lsScreenMain, Integer.toString(CMISku))); }
        else
        { if (DebugMode) {Log.d(getClass().getName(), "Unknown item type - unable to equip current main item.");}}
    }
}
