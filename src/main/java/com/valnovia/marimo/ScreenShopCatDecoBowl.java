/*
 * A shop screen for one item category: it fetches the category's item list, shows it in a slider,
 * and shows the selected item large with a size badge, a localized name, buy, equip or clear
 * buttons and the credit balance. The constructor pulls the list and builds the slider. The slider
 * reports a pick through flagNewMainItemIdx, which only sets pendNewMainItmTexture. The next draw
 * call, which has the GL handle, loads that texture, sizes it and sets which buttons are active.
 * inputProc turns touches into purchases, equips, clears or exits, and equipping replaces a layer
 * object on the main screen's layer stack.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenShopCatDecoBowl extends GameEngineObject implements SOSliderCallBacks
{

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
	float itmDrawWidth;
	float itmDrawHeight;
	/**
	 * The longer side of the shown item is scaled to this bound, and the shorter side keeps the
	 * texture's aspect ratio.
	 */
	final float itmDrawWidthBound = 300.0f;
	final float itmDrawHeightBound = 300.0f;

	SpriteBatcher itmSizeBatcher;
	Texture itmSizeTex;
	TextureRegion itmSizeSmallTexR;
	TextureRegion itmSizeMediumTexR;
	TextureRegion itmSizeLargeTexR;

	transient Networking mNet = new Networking();

	TouchButton btnBack;
	TouchButton btnBuy;
	TouchButton btnEquip;
	TouchButton btnClear;

	int currentMainItemIdx;
	transient JSONObject currentMainItem;
	String currentMainItemTimeStamp;
	long lcurrentMainItemTimeStamp;
	/**
	 * 0 means no badge is drawn; 1, 2 and 3 pick the small, medium and large badge regions.
	 */
	int currentMainitemSize = 0;
	boolean currentMainItemIsEquipped = false;
	boolean currentMainItemIsUEquip = false;

	TextureText itmNameTT;

	boolean abortLoad = false;

	/**
	 * Set when an item is picked and cleared by draw after it loads pendNewMainItmTextureName,
	 * because only draw has the GL handle needed to build the texture.
	 */
	boolean pendNewMainItmTexture = false;
	String pendNewMainItmTextureName;

	SOslider mSlider;
	/**
	 * Holds the category's "skuList" array; currentMainItemIdx indexes into it, and the slider is
	 * built on the same array.
	 */
	final transient JSONArray jarr;
	ROShopCredits creditBalanceButton;

	public ScreenShopCatDecoBowl(ScreenShopLoadingScreen parentCallback)
	{
		parentCaller = parentCallback;
		parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_downloading_shop_data));
		mNet.setLoaderScreen(parentCaller);
		// Category id 3 selects which item list the shop requests.
		JSONObject job = mNet.clientPullCatagoryList(3);
		if (job == null)
		{ // no internet, abort load
			parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_check_internet));
			GameEngine.GEOQueueREMOVE(this);
		}
		jarr = job.optJSONArray("skuList");

		itmNameTT = new TextureText(" ");

		// The slider holds 4 tiles and calls back into this screen through flagNewMainItemIdx when
		// a tile is selected.
		mSlider = new SOslider(240, 200, 460, 150, 4, jarr);
		mSlider.setLoaderScreen(this.parentCaller);
		mSlider.loadData();
		mSlider.setTileSelectCallBack(this);

		// The help overlay shows until the "help_cat_viewed" preference is stored as true. That
		// happens on the first touch-up in inputProc.
		helpViewed = GameEngine.mPrefStore.getBoolean("help_cat_viewed", false);
		if (helpViewed == false)
		{
			helpVisible = true;
		}
		else
		{
			helpVisible = false;
		}
		creditBalanceButton = new ROShopCredits();
		creditBalanceButton.clientPullCreditBalance();
		parentCaller.enableStatusText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_building_shop_tiles));
	}

	@Override
	public void flagNewMainItemIdx(int arrayIndex)
	{
		pendNewMainItmTexture = true;
		currentMainItemIdx = arrayIndex;
		currentMainItem = jarr.optJSONObject(currentMainItemIdx);
		pendNewMainItmTextureName = currentMainItem.optString("sku") + ".png";
		// igo_size is read as a decimal string, so a non-numeric value throws
		// NumberFormatException.
		currentMainitemSize = Integer.parseInt(currentMainItem.optString("igo_size"));
		updateEquipStatus();

		if (GameEngine.prefLang.contains("en"))
		{
			itmNameTT.text = currentMainItem.optString("name_en");
		}
		else if (GameEngine.prefLang.contains("ja"))
		{
			itmNameTT.text = currentMainItem.optString("name_ja");
		}
		else if (GameEngine.prefLang.contains("ko"))
		{
			itmNameTT.text = currentMainItem.optString("name_ko");
		}
		if (itmNameTT.text.contains("null"))
		{
			itmNameTT.text = currentMainItem.optString("name_en");
		}
	}

	private void updateEquipStatus()
	{
		if (currentMainItem_CheckIfEquipped() == true)
		{
			currentMainItemIsEquipped = true;
			if (btnEquip != null)
			{
				btnEquip.isActive = false;
			}
		}
		else
		{
			currentMainItemIsEquipped = false;
			if (btnEquip != null)
			{
				btnEquip.isActive = true;
			}
		}
		if (currentMainItem_CheckIfUEquip() == true)
		{
			currentMainItemIsUEquip = true;
		}
		else
		{
			currentMainItemIsUEquip = false;
		}
	}

	private boolean currentMainItem_CheckIfEquipped()
	{
		boolean b = false;
		int layerType = Integer.parseInt(currentMainItem.optString("layerType"));
		ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
		InGameObject igo = mo.lsScreenMain.getLayer(layerType);
		if (mo.lsScreenMain.isLayerBlank(layerType) == false)
		{
			if (igo.sku.contains(currentMainItem.optString("sku")))
			{
				b = true;
			}
		}
		return b;
	}

	private boolean currentMainItem_CheckIfUEquip()
	{
		boolean b = false;
		// Any "uequip" value containing "1" marks the item as one that can be cleared once
		// equipped.
		String uequip = currentMainItem.optString("uequip");
		if (uequip.contains("1"))
		{
			b = true;
		}
		return b;
	}

	private void clearCurrentMainItm()
	{
		int layerType = Integer.parseInt(currentMainItem.optString("layerType"));
		ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
		mo.lsScreenMain.getLayer(layerType);
		mo.lsScreenMain.clearLayer(layerType);
	}

	private boolean currentMainItem_ATB()
	{
		boolean b = false;
		if (!currentMainItem.isNull("atb_end"))
		{
			currentMainItemTimeStamp = currentMainItem.optString("atb_end");
		}
		else
		{ // item is available to buy indefinitely, add in a timestamp in seconds 1 day in the future (24*60*60)
			currentMainItemTimeStamp = Long.toString((System.currentTimeMillis() / 1000) + 86400);
		}
		lcurrentMainItemTimeStamp = Long.parseLong(currentMainItemTimeStamp);
		if (lcurrentMainItemTimeStamp > (System.currentTimeMillis() / 1000))
		{ // available to buy
			b = true;
			if (DebugMode == true)
			{
				Log.d(this.getClass().getName(), "currentMainItem available to buy");
			}
		}
		else
		{ // not in stock
			b = false;
			if (DebugMode == true)
			{
				Log.d(this.getClass().getName(), "currentMainItem not available to buy");
			}
		}
		return b;
	}

	private boolean currentMainItem_owned()
	{
		boolean b = false;
		String owned = currentMainItem.optString("owned");
		if (owned.contains("1"))
		{ // already owned
			b = true;
		}
		return b;
	}

	public void setNewMainItemTextureRegion(float x, float y, float width, float height)
	{
		itmTexR = new TextureRegion(itmTex, x, y, width, height);
	}

	@Override
	public void simulate()
	{
		// simulate can run before resume has created the GL resources, so the slider is only
		// stepped once construction has finished.
		if (isConstructed) // if not yet constructed, GEO not ready yet
		{
			mSlider.simulate();
		}
	}

	@Override
	public void resume(GL10 gl)
	{
		// Set up Alpha blending
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Enable textures
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Load textures
		bgBatcher = new SpriteBatcher(gl, 1, true);
		bgTex = new Texture(gl, "store_background_1.png");
		bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);

		frameBatcher = new SpriteBatcher(gl, 1, true);
		frameTex = new Texture(gl, "store_frame_coin.png");
		frameTexR = new TextureRegion(frameTex, 0, 0, frameTex.width, frameTex.height);

		itmBatcher = new SpriteBatcher(gl, 1, true);
		// This placeholder texture keeps itmTex non-null. The draw sizes stay 0 until an item is
		// picked, so nothing visible is drawn.
		itmTex = new Texture(gl, "9999.png");
		itmTexR = new TextureRegion(itmTex, 0, 0, itmTex.width, itmTex.height);

		itmSizeBatcher = new SpriteBatcher(gl, 1, true);
		itmSizeTex = new Texture(gl, "igo_size_badges.png");
		// The badge sheet holds three 54x54 cells at x = 0, 55 and 110, which leaves a 1-pixel gap
		// between them.
		itmSizeSmallTexR = new TextureRegion(itmSizeTex, 0, 0, 54, 54);
		itmSizeMediumTexR = new TextureRegion(itmSizeTex, 55, 0, 54, 54);
		itmSizeLargeTexR = new TextureRegion(itmSizeTex, 110, 0, 54, 54);

		itmNameTT.resume(gl);
		itmNameTT.textPaint.setTextSize(32.0f);
		itmNameTT.textPaint.setAntiAlias(true);
		// Set text color
		itmNameTT.textPaint.setARGB(0xff, 0xa5, 0x2a, 0x2a);
		itmNameTT.rasterize(gl);

		btnBack = new TouchButton(gl, "back_btn.png", 30, 772, 39, 39, true);
		if (GameEngine.prefLang.contains("en"))
		{
			btnBuy = new TouchButton(gl, "buy_en.png", 300, 50, 92, 50, true);
		}
		else if (GameEngine.prefLang.contains("ja"))
		{
			btnBuy = new TouchButton(gl, "buy_ja.png", 300, 50, 92, 50, true);
		}
		else if (GameEngine.prefLang.contains("ko"))
		{
			btnBuy = new TouchButton(gl, "buy_ko.png", 300, 50, 92, 50, true);
		}
		if (GameEngine.prefLang.contains("en"))
		{
			// Equip and clear share the same spot; draw shows only one of them, depending on the
			// equip flags.
			btnEquip = new TouchButton(gl, "equip_en.png", 180, 50, 92, 50, true);
			btnClear = new TouchButton(gl, "clear_en.png", 180, 50, 92, 50, true);
		}
		else if (GameEngine.prefLang.contains("ja"))
		{
			btnEquip = new TouchButton(gl, "equip_ja.png", 180, 50, 92, 50, true);
			btnClear = new TouchButton(gl, "clear_ja.png", 180, 50, 92, 50, true);
		}
		else if (GameEngine.prefLang.contains("ko"))
		{
			btnEquip = new TouchButton(gl, "equip_ko.png", 180, 50, 92, 50, true);
			btnClear = new TouchButton(gl, "clear_ko.png", 180, 50, 92, 50, true);
		}

		mSlider.resume(gl);

		// help screen
		if (helpViewed == false)
		{
			helpBatcher = new SpriteBatcher(gl, 1, false);
			if (GameEngine.prefLang.contains("en"))
			{
				helpTex = new Texture(gl, "help_item_en.png", true);
			}
			else if (GameEngine.prefLang.contains("ja"))
			{
				helpTex = new Texture(gl, "help_item_ja.png", true);
			}
			else if (GameEngine.prefLang.contains("ko"))
			{
				helpTex = new Texture(gl, "help_item_ko.png", true);
			}
			helpTexR = new TextureRegion(helpTex, 0, 0, 480, 800);
		}

		creditBalanceButton.resume(gl);

		// Setting this before beginTransition lets draw, simulate and inputProc start using the
		// resources just built.
		isConstructed = true;
		if (parentCaller != null)
		{
			parentCaller.beginTransition();
		}
	}

	@Override
	public void draw(GL10 gl)
	{
		// Draw order sets layering: background, then item and badge, then slider, then the frame
		// overlay, then text, buttons, balance, and the help overlay on top.
		if (isConstructed == true)
		{
			bgBatcher.beginBatch(bgTex);
			bgBatcher.drawSpriteA(240, 400, 480, 800, bgTexR, 1.0f);
			bgBatcher.endBatch();

			if (pendNewMainItmTexture == true)
			{
				pendNewMainItmTexture = false;
				itmTex = new Texture(gl, pendNewMainItmTextureName, true);
				setNewMainItemTextureRegion(0, 0, itmTex.width, itmTex.height);
				// Example: a 400x200 texture has ratio 2, so it is drawn 300 wide and 300/2 = 150
				// high. A 200x400 texture has ratio 0.5, so it is drawn 300 high and 300*0.5 = 150
				// wide. A square texture takes the else branch and is drawn 300x300.
				if ((float) itmTex.width / (float) itmTex.height > 1.0f)
				{
					itmDrawWidth = itmDrawWidthBound;
					itmDrawHeight = itmDrawWidth / ((float) itmTex.width / (float) itmTex.height);
				}
				else
				{
					itmDrawHeight = itmDrawHeightBound;
					itmDrawWidth = itmDrawHeight * ((float) itmTex.width / (float) itmTex.height);
				}
				if (DebugMode == true)
				{
					Log.d(this.getClass().getName(), "itmdim: " + Float.toString(itmDrawWidth) + "x" + Float.toString(itmDrawHeight));
				}
				if (currentMainItem_ATB() == true)
				{ // item is in stock
					btnBuy.isActive = true;
				}
				else
				{
					btnBuy.isActive = false;
				}
				// An owned item can no longer be bought. Its equip button is active only while it
				// is not already on its layer, and an item that is not owned cannot be equipped.
				if (currentMainItem_owned() == true)
				{
					if (currentMainItemIsEquipped == true)
					{
						btnEquip.isActive = false;
					}
					else
					{
						btnEquip.isActive = true;
					}
					btnBuy.isActive = false;
				}
				else
				{
					btnEquip.isActive = false;
				}
				// The name text was changed in flagNewMainItemIdx and only shows after it is
				// rasterized again here.
				itmNameTT.rasterize(gl);
			}

			if (itmTex != null)
			{

				itmBatcher.beginBatch(itmTex);
				itmBatcher.drawSpriteA(240, 500, itmDrawWidth, itmDrawHeight, itmTexR, 1.0f);
				itmBatcher.endBatch();

				if (currentMainitemSize > 0)
				{
					itmSizeBatcher.beginBatch(itmSizeTex);
					switch (currentMainitemSize)
					{
						case 1:
						{
							// The badge sits near the item's top-left corner. For a 300x150 item,
							// x = 240 - 150 + 13 = 103 and y = 500 + 75 - 13 = 562.
							itmSizeBatcher.drawSpriteA((240 - itmDrawWidth / 2) + 13, (500 + itmDrawHeight / 2) - 13, 55, 55, itmSizeSmallTexR, 1.0f);
							break;
						}
						case 2:
						{
							itmSizeBatcher.drawSpriteA((240 - itmDrawWidth / 2) + 13, (500 + itmDrawHeight / 2) - 13, 55, 55, itmSizeMediumTexR, 1.0f);
							break;
						}
						case 3:
						{
							itmSizeBatcher.drawSpriteA((240 - itmDrawWidth / 2) + 13, (500 + itmDrawHeight / 2) - 13, 55, 55, itmSizeLargeTexR, 1.0f);
							break;
						}
					}
					itmSizeBatcher.endBatch();
				}
			}

			mSlider.draw(gl);

			frameBatcher.beginBatch(frameTex);
			frameBatcher.drawSpriteA(240, 400, 480, 800, frameTexR, 1.0f);
			frameBatcher.endBatch();

			if (itmNameTT.mTex != null)
			{
				itmNameTT.draw(gl, 240, 685);
			}

			btnBack.draw(gl);
			btnBuy.draw(gl);
			// Only one of the two buttons at the shared spot is drawn: clear when the item is
			// equipped and clearable, otherwise equip.
			if (currentMainItemIsEquipped == true)
			{
				if (currentMainItemIsUEquip == true)
				{
					btnClear.draw(gl);
				}
				else
				{
					btnEquip.draw(gl);
				}
			}
			else
			{
				btnEquip.draw(gl);
			}

			creditBalanceButton.draw(gl);

			if (helpVisible == true)
			{
				helpBatcher.beginBatch(helpTex);
				helpBatcher.drawSprite(240, 400, 480, 800, helpTexR);
				helpBatcher.endBatch();

			}

		}
		else
		{
			// The first draw call builds all GL resources; drawing starts on the next frame.
			resume(gl);
		}
	}

	@Override
	public void inputProc()
	{
		if (isConstructed == false || GameEngine.mTouchHandler == null)
		{
			return;
		}

		List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
		for (TouchEvent touchEvent : mTE)
		{

			// touch up
			if (touchEvent.type == TouchEvent.TOUCH_UP)
			{
				// The first touch-up only hides the help overlay and stores that it was seen. The
				// same event still goes on to the button checks below.
				if (helpVisible == true)
				{
					helpVisible = false;
					helpViewed = true;
					helpTex.dispose();
					GameEngine.mPrefEditor.putBoolean("help_cat_viewed", helpViewed);
					GameEngine.mPrefEditor.commit();
				}
				if (btnBack.onTouchUpConfirm(touchEvent.x, touchEvent.y))
				{
					nextScreen();
				}
				if (btnBuy.onTouchUpConfirm(touchEvent.x, touchEvent.y))
				{ // BUY
					if (DebugMode == true)
					{
						Log.d(this.getClass().getName(), "buy button touched");
					}
					purchaseCurrentMainItm();
				}
				// Equip only responds while the item is not on its layer. Touch-down arming below
				// uses the same condition, so a press can only complete on a visible, valid
				// button.
				if (currentMainItemIsEquipped == false)
				{ // only acknowledge equip touch if it is not yet equipped
					if (btnEquip.onTouchUpConfirm(touchEvent.x, touchEvent.y))
					{ // EQUIP
						if (DebugMode == true)
						{
							Log.d(this.getClass().getName(), "equip button touched");
						}

						ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
						GOcontainer containerLayer;
						// Items of size 2 or 3 need the object on layer 13 to have igo_size at
						// least as large. For example, a size 3 item with a size 2 container opens
						// the too-big screen and is not equipped. Other sizes equip with no check.
						int itemIGOsize = Integer.parseInt(currentMainItem.optString("igo_size"));
						switch (itemIGOsize)
						{
							case 2:
								containerLayer = (GOcontainer) mo.lsScreenMain.getLayer(13);
								if (containerLayer.igo_size < 2)
								{
									GameEngine.GEOQueueADD(new ScreenShopItemTooBigForContainer());
									break;
								}
								equipCurrentMainItm();
								updateEquipStatus();
								break;
							case 3:
								containerLayer = (GOcontainer) mo.lsScreenMain.getLayer(13);
								if (containerLayer.igo_size < 3)
								{
									GameEngine.GEOQueueADD(new ScreenShopItemTooBigForContainer());
									break;
								}
								equipCurrentMainItm();
								updateEquipStatus();
								break;
							default:
								equipCurrentMainItm();
								updateEquipStatus();
								break;
						}
						// This break leaves the touch loop, so any later events in this batch are
						// skipped, but the slider still gets the full list below.
						break;
					}
				} // end check if currentMainItemIsEquipped

				if ((currentMainItemIsEquipped == true) && (currentMainItemIsUEquip == true))
				{ // only acknowledge clear touch if it is already equipped
					if (btnClear.onTouchUpConfirm(touchEvent.x, touchEvent.y))
					{ // CLEAR
						if (DebugMode == true)
						{
							Log.d(this.getClass().getName(), "clear button touched");
						}
						clearCurrentMainItm();
						updateEquipStatus();
						break;
					}
				} // end check if currentMainItemIsEquipped & is UEquip

				if (creditBalanceButton != null)
				{
					if (creditBalanceButton.onTouchUpConfirm(touchEvent.x, touchEvent.y))
					{
						GameEngine.GEOQueueADD(new ScreenShopBuyCredits(null));
					}
				}
			}

			// touch down
			if (touchEvent.type == TouchEvent.TOUCH_DOWN)
			{
				btnBack.onTouchDown(touchEvent.x, touchEvent.y);
				btnBuy.onTouchDown(touchEvent.x, touchEvent.y);
				if (currentMainItemIsEquipped == false)
				{
					btnEquip.onTouchDown(touchEvent.x, touchEvent.y);
				}
				if ((currentMainItemIsEquipped == true) && (currentMainItemIsUEquip == true))
				{
					btnClear.onTouchDown(touchEvent.x, touchEvent.y);
				}
				if (creditBalanceButton != null)
				{
					creditBalanceButton.onTouchDown(touchEvent.x, touchEvent.y);
				}
			}

			// touch dragged
			if (touchEvent.type == TouchEvent.TOUCH_DRAGGED)
			{
				if (creditBalanceButton != null)
				{
					creditBalanceButton.onTouchDrag(touchEvent.x, touchEvent.y);
				}
			}

		}
		// The slider sees the whole event list after this screen's buttons have handled it.
		mSlider.inputProc(mTE);
	}

	private void nextScreen()
	{
		GameEngine.GEOQueueREMOVE(this);
	}

	private void purchaseCurrentMainItm()
	{ // called when buy button touched
		// The balance is compared with "cost" read as a decimal string. Credits are deducted
		// locally before the server call, and the balance is requested again from the server
		// afterward.
		if (creditBalanceButton.creditBalance < Integer.parseInt(currentMainItem.optString("cost")))
		{ // insufficient credits to buy item
			GameEngine.GEOQueueADD(new ScreenCureInsuffCredits());
		}
		else
		{
			// update balance button
			creditBalanceButton.creditBalance = creditBalanceButton.creditBalance - currentMainItem.optInt("cost");
			try
			{
				Networking mne = new Networking();
				if (mne.clientBuyItem(currentMainItem.optString("sku")) == true)
				{
					// Marking the item owned locally lets the reload below disable buy and enable
					// equip without fetching the list again.
					currentMainItem.put("owned", "1");
				}
				flagNewMainItemIdx(currentMainItemIdx); // reload main item
				creditBalanceButton.clientPullCreditBalance();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void equipCurrentMainItm()
	{ // called when equip button touched

		ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
		// The sku is read as a number, and its range picks the game object type: for example, 2100
		// falls in 2000 to 2499 and becomes a table, and 5200 becomes a container. The ranges 2500
		// to 2999, 4000 to 4499 and 6000 to 6999 match a branch but set no object.
		int CMISku = Integer.parseInt(currentMainItem.optString("sku"));
		// Clearing isConstructed on the main screen makes it rebuild its resources, so the
		// replaced layer object gets loaded.
		mo.isConstructed = false; // mark as not constructed so it redraws the
		// whole igo layer we're replacing
		// parse cat bowl deco
		if (CMISku >= 0 && CMISku < 1500)
		{ // background
			mo.lsScreenMain.setIGO(new GObackground(mo.lsScreenMain, Integer.toString(CMISku)));
		}
		if (CMISku >= 1500 && CMISku < 2000)
		{ // wall deco
			mo.lsScreenMain.setIGO(new GOwall_deco_1(mo.lsScreenMain, Integer.toString(CMISku)));
		}
		else if (CMISku >= 2000 && CMISku < 2500)
		{ // Table
			mo.lsScreenMain.setIGO(new GOtable(mo.lsScreenMain, Integer.toString(CMISku)));
		}
		else if (CMISku >= 2500 && CMISku < 3000)
		{ // standing deco

		}
		else if (CMISku >= 3000 && CMISku < 3500)
		{ // doily
			mo.lsScreenMain.setIGO(new GOdoily(mo.lsScreenMain, Integer.toString(CMISku)));
		}
		else if (CMISku >= 4000 && CMISku < 4500)
		{ // frame deco

		}
		else if (CMISku >= 5000 && CMISku < 5500)
		{ // container
			mo.lsScreenMain.setIGO(new GOcontainer(mo.lsScreenMain, Integer.toString(CMISku)));
		}
		else if (CMISku >= 5500 && CMISku < 6000)
		{ // container deco 1
			mo.lsScreenMain.setIGO(new GOcontainer_deco_1(mo.lsScreenMain, Integer.toString(CMISku)));
		}
		else if ((CMISku >= 6000 && CMISku < 6500) || (CMISku >= 6500 && CMISku < 7000))
		{ // container deco 2, 3
		}
		else if (CMISku >= 7000 && CMISku < 7500)
		{ // frame
			mo.lsScreenMain.setIGO(new GOframe(mo.lsScreenMain, Integer.toString(CMISku)));
		}
		else
		{
			if (DebugMode == true)
			{
				Log.d(this.getClass().getName(), "Unknown item type - unable to equip current main item.");
			}
		}

	}

}
