package com.valnovia.marimo;

import android.util.Log;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenShopCatFrame extends GameEngineObject implements
		SOSliderCallBacks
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
	String pendNewMainItmTextureName;
	boolean pendNewMainItmTexture;
	final float itmDrawWidthBound = 300;
	final float itmDrawHeightBound = 300;
	float itmDrawWidth;
	float itmDrawHeight;
	SpriteBatcher itmSizeBatcher;
	Texture itmSizeTex;
	TextureRegion itmSizeSmallTexR;
	TextureRegion itmSizeMediumTexR;
	TextureRegion itmSizeLargeTexR;
	int currentMainitemSize = 0;

	TouchButton btnBack;
	TouchButton btnBuy;
	TouchButton btnEquip;

	TextureText itmNameTT;

	SOslider mSlider;

	boolean abortLoad = false;

	transient Networking mNet = new Networking();

	// itm json arr from server response
	final transient JSONArray jarr;

	// current main item
	transient JSONObject currentMainItem;
	int currentMainItemIdx;

	String currentMainItemTimeStamp;
	long lcurrentMainItemTimeStamp;

	ROShopCredits creditBalanceButton;

	public ScreenShopCatFrame(ScreenShopLoadingScreen parentCallback)
	{

		// load item list from server
		parentCaller = parentCallback;
		parentCaller.enableStatusText(GameEngine.mActivity.getResources()
				.getString(R.string.loadingStatus_downloading_shop_data));
		mNet.setLoaderScreen(parentCaller);
		JSONObject job = mNet.clientPullCatagoryList(6);
		if (job == null)
		{
			parentCaller.enableStatusText(GameEngine.mActivity.getResources()
					.getString(R.string.loadingStatus_check_internet));
			// leave this screen on failure
			GameEngine.GEOQueueREMOVE(this);
		}

		jarr = job.optJSONArray("skuList");

		// create item name text texture
		itmNameTT = new TextureText(" ");

		// create slider up
		mSlider = new SOslider(240, 200, 460, 150, 4, jarr);
		mSlider.setLoaderScreen(parentCaller);
		mSlider.loadData();
		mSlider.setTileSelectCallBack(this);


		// check if help viewed
		helpViewed = GameEngine.mPrefStore.getBoolean("help_cat_viewed", false);
		// The help overlay is shown only until it has been dismissed once. The state is kept in
		// preferences under "help_cat_viewed".
		if (!helpViewed)
		{
			helpVisible = true;
		} else
		{
			helpVisible = false;
		}

		// creditBalanceButton
		creditBalanceButton = new ROShopCredits();

		// get user credits balance
		creditBalanceButton.clientPullCreditBalance();

		// finish construction
		parentCaller.enableStatusText(GameEngine.mActivity.getResources()
				.getString(R.string.loadingStatus_building_shop_tiles));
	}

	/**
	 * This is called when the slider selects an item. jarr must hold an object with numeric
	 * "igo_size" at arrayIndex.
	 */
	@Override
	public void flagNewMainItemIdx(int arrayIndex)
	{

		// flag main texture update
		pendNewMainItmTexture = true;

		// set item index
		currentMainItemIdx = arrayIndex;

		// set item
		currentMainItem = jarr.optJSONObject(arrayIndex);

		// set item texture name
		pendNewMainItmTextureName = currentMainItem.optString("sku") + ".png";

		// set item size
		currentMainitemSize = Integer.parseInt(currentMainItem
				.optString("igo_size"));

		// set item name
		if (GameEngine.prefLang.contains("en"))
		{
			itmNameTT.text = currentMainItem.optString("name_en");

		} else if (GameEngine.prefLang.contains("ja"))
		{
			itmNameTT.text = currentMainItem.optString("name_ja");

		} else if (GameEngine.prefLang.contains("ko"))
		{
			itmNameTT.text = currentMainItem.optString("name_ko");
		}

		// if localized name not available, fallback to en
		if (itmNameTT.text.contains("null"))
			itmNameTT.text = currentMainItem.optString("name_en");
	}

	private boolean currentMainItem_ATB()
	{
		boolean rv = false;
		// check if item is avilable to buy
		if (!currentMainItem.isNull("atb_end"))
		{
			currentMainItemTimeStamp = currentMainItem.optString("atb_end");

		} else
		{
			// if timstamp is null, then item is available for 1 day from now
			currentMainItemTimeStamp = Long.toString((System
					.currentTimeMillis() / 1000) + 86400);
		}

		// Timestamps are in seconds, to match currentTimeMillis()/1000. When atb_end is null the
		// deadline is set one day ahead, so the item always counts as available. A non-numeric
		// atb_end throws NumberFormatException.
		lcurrentMainItemTimeStamp = Long.parseLong(currentMainItemTimeStamp);
		if (lcurrentMainItemTimeStamp > System.currentTimeMillis() / 1000)
		{
			// currentMainItem available to buy
			rv = true;
			if (DebugMode)
				Log.d(this.getClass().getName(),
						"currentMainItem available to buy");

		} else
		{
			// not available to buy
			if (DebugMode)
				Log.d(this.getClass().getName(),
						"currentMainItem not available to buy");
		}

		return rv;
	}

	private boolean currentMainItem_owned()
	{
		// An item counts as owned when its "owned" text contains "1". A successful purchase sets
		// it to "1" locally.
		return currentMainItem.optString("owned").contains("1");
	}

	public void setNewMainItemTextureRegion(float x, float y, float width,
			float height)
	{
		itmTexR = new TextureRegion(itmTex, x, y, width, height);
	}

	@Override
	public void simulate()
	{
		if (isConstructed)
		{
			// simulate sliders
			mSlider.simulate();
		}
	}

	@Override
	public void resume(GL10 gl)
	{
		// general initialization
		gl.glEnable(GL10.GL_BLEND);
		// Standard alpha blending so transparent PNG edges mix with what is already drawn.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// create background
		bgBatcher = new SpriteBatcher(gl, 1, true);
		bgTex = new Texture(gl, "store_background_1.png");
		bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);

		// create frame
		frameBatcher = new SpriteBatcher(gl, 1, true);
		frameTex = new Texture(gl, "store_frame_coin.png");
		frameTexR = new TextureRegion(frameTex, 0, 0, frameTex.width,
				frameTex.height);

		// create item image texture
		itmBatcher = new SpriteBatcher(gl, 1, true);
		// itmTex is non-null before any item is picked, so draw() uses it. The draw size stays 0
		// until a selection sets it.
		itmTex = new Texture(gl, "9999.png");
		itmTexR = new TextureRegion(itmTex, 0, 0, itmTex.width, itmTex.height);

		// create item size badge set
		itmSizeBatcher = new SpriteBatcher(gl, 1, true);
		itmSizeTex = new Texture(gl, "igo_size_badges.png");
		// The badges lie side by side in one strip: 54 pixels wide at a 55-pixel stride (x = 0,
		// 55, 110).
		itmSizeSmallTexR = new TextureRegion(itmSizeTex, 0, 0, 54, 54);
		itmSizeMediumTexR = new TextureRegion(itmSizeTex, 55, 0, 54, 54);
		itmSizeLargeTexR = new TextureRegion(itmSizeTex, 110, 0, 54, 54);

		// create item name text

		itmNameTT.resume(gl);
		itmNameTT.textPaint.setTextSize(32);
		itmNameTT.textPaint.setAntiAlias(true);
		itmNameTT.textPaint.setARGB(0xFF, 0xA5, 0x2A, 0x2A);
		itmNameTT.rasterize(gl);

		// create Back button
		btnBack = new TouchButton(gl, "back_btn.png", 30, 772, 39, 39, true);

		// create Buy button
		if (GameEngine.prefLang.contains("en"))
		{
			btnBuy = new TouchButton(gl, "buy_en.png", 300, 50, 92, 50, true);

		} else if (GameEngine.prefLang.contains("ja"))
		{
			btnBuy = new TouchButton(gl, "buy_ja.png", 300, 50, 92, 50, true);

		} else if (GameEngine.prefLang.contains("ko"))
		{
			btnBuy = new TouchButton(gl, "buy_ko.png", 300, 50, 92, 50, true);

		}

		// create Equip button
		if (GameEngine.prefLang.contains("en"))
		{
			btnEquip = new TouchButton(gl, "equip_en.png", 180, 50, 92, 50,
					true);

		} else if (GameEngine.prefLang.contains("ja"))
		{
			btnEquip = new TouchButton(gl, "equip_ja.png", 180, 50, 92, 50,
					true);

		} else if (GameEngine.prefLang.contains("ko"))
		{
			btnEquip = new TouchButton(gl, "equip_ko.png", 180, 50, 92, 50,
					true);

		}

		// create slider
		mSlider.resume(gl);

		// check if help image should be displayed
		if (!helpViewed)
		{
			// create help overlay
			helpBatcher = new SpriteBatcher(gl, 1, false);
			if (GameEngine.prefLang.contains("en"))
			{
				helpTex = new Texture(gl, "help_item_en.png", true);

			} else if (GameEngine.prefLang.contains("ja"))
			{
				helpTex = new Texture(gl, "help_item_ja.png", true);

			} else if (GameEngine.prefLang.contains("ko"))
			{
				helpTex = new Texture(gl, "help_item_ko.png", true);
			}

			helpTexR = new TextureRegion(helpTex, 0, 0, 480, 800);
		}

		// creditBalanceButton
		creditBalanceButton.resume(gl);

		// set construction complete flag
		isConstructed = true;
		if (parentCaller != null)
			parentCaller.beginTransition();
	}

	@Override
	public void draw(GL10 gl)
	{
		if (isConstructed)
		{
			// draw background
			bgBatcher.beginBatch(bgTex);
			bgBatcher.drawSpriteA(240, 400, 480, 800, bgTexR, 1.0f);
			bgBatcher.endBatch();

			// if new main item tex selected
			if (pendNewMainItmTexture)
			{
				// load new item texture
				pendNewMainItmTexture = false;
				itmTex = new Texture(gl, pendNewMainItmTextureName, true);
				setNewMainItemTextureRegion(0, 0, itmTex.width, itmTex.height);

				// scale itm image down to fit bound
				if (((float) itmTex.width / (float) itmTex.height) > 1)
				{
					// width larger than height
					itmDrawWidth = itmDrawWidthBound;// set max width
					itmDrawHeight = itmDrawWidth
							/ ((float) itmTex.width / (float) itmTex.height);

				} else
				{
					// height larger than width
					itmDrawHeight = itmDrawHeightBound;// set max height
					itmDrawWidth = itmDrawHeight
							* ((float) itmTex.width / (float) itmTex.height);

				}

				if (DebugMode)
					Log.d(this.getClass().getName(),
						"itmdim: " + Float.toString(itmDrawWidth) + "x" + Float.toString(itmDrawHeight));

				// check if current main item is available to buy
				if (currentMainItem_ATB() == true)
				{
					// activate buy button
					btnBuy.isActive = true;

				} else
				{
					// deactivate buy button
					btnBuy.isActive = false;
				}

				// check if current main item is owned
				if (currentMainItem_owned() == true)
				{
					// activate equip button
					btnEquip.isActive = true;

					// deactivate buy button
					btnBuy.isActive = false;

				} else
				{
					// deactivate equip button
					btnEquip.isActive = false;
				}

				// rasterize item name text
				itmNameTT.rasterize(gl);
			}

			// draw new main item
			if (itmTex != null)
			{
				itmBatcher.beginBatch(itmTex);
				itmBatcher.drawSpriteA(240, 500, itmDrawWidth, itmDrawHeight,
						itmTexR, 1.0f);
				itmBatcher.endBatch();

				// draw item size badge
				if (currentMainitemSize > 0)
				{
					itmSizeBatcher.beginBatch(itmSizeTex);
					// The badge sits on the item's top-left corner, inset 13 pixels. For a 300x150
					// item this is x = 240-150+13 = 103 and y = 500+75-13 = 562. Size 0 or any
					// value other than 1 to 3 draws no badge.
					switch (currentMainitemSize)
					{
					case 1:
						itmSizeBatcher
								.drawSpriteA(240 - (itmDrawWidth / 2) + 13,
										500 + (itmDrawHeight / 2) - 13, 55, 55,
										itmSizeSmallTexR, 1.0f);
						break;
					case 2:
						itmSizeBatcher
								.drawSpriteA(240 - (itmDrawWidth / 2) + 13,
										500 + (itmDrawHeight / 2) - 13, 55, 55,
										itmSizeMediumTexR, 1.0f);
						break;
					case 3:
						itmSizeBatcher
								.drawSpriteA(240 - (itmDrawWidth / 2) + 13,
										500 + (itmDrawHeight / 2) - 13, 55, 55,
										itmSizeLargeTexR, 1.0f);
						break;
					}

					itmSizeBatcher.endBatch();
				}
			}

			// draw slider
			mSlider.draw(gl);

			// draw frame
			frameBatcher.beginBatch(frameTex);
			// The frame is drawn after the item and slider so it covers their edges. The help
			// overlay is drawn last so it sits on top of everything.
			frameBatcher.drawSpriteA(240, 400, 480, 800, frameTexR, 1.0f);
			frameBatcher.endBatch();

			// draw item name text
			if (itmNameTT.mTex != null)
			{
				itmNameTT.draw(gl, 240, 685);
			}

			// draw back button
			btnBack.draw(gl);

			// draw buy button
			btnBuy.draw(gl);

			// draw equip button
			btnEquip.draw(gl);

			// draw credit balance button
			creditBalanceButton.draw(gl);

			// help overlay
			if (helpVisible)
			{
				helpBatcher.beginBatch(helpTex);
				helpBatcher.drawSprite(240, 400, 480, 800, helpTexR);
				helpBatcher.endBatch();
			}

		} else
		{
			// The screen is built lazily on the first draw. resume() sets isConstructed and starts
			// the parent's transition.
			resume(gl);
		}
	}

	@Override
	public void inputProc()
	{
		if (isConstructed && GameEngine.mTouchHandler != null)
		{
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			TouchEvent touchEvent;
			for (int i = 0; i < mTE.size(); i++)
			{
				touchEvent = mTE.get(i);
				// touch up
				if (touchEvent.type == TouchEvent.TOUCH_UP)
				{
					// The first touch-up anywhere dismisses the help and stores the viewed flag.
					// The same touch still reaches the buttons below.
					if (helpVisible)
					{
						helpVisible = false;
						helpViewed = true;
						helpTex.dispose();
						GameEngine.mPrefEditor.putBoolean("help_cat_viewed",
								helpViewed);
						GameEngine.mPrefEditor.commit();
					}

					if (btnBack.onTouchUpConfirm(touchEvent.x, touchEvent.y))
						nextScreen();

					if (btnBuy.onTouchUpConfirm(touchEvent.x, touchEvent.y))
					{
						if (DebugMode)
							Log.d(this.getClass().getName(), "buy button touched");
						purchaseCurrentMainItm();
					}

					if (btnEquip.onTouchUpConfirm(touchEvent.x, touchEvent.y))
					{
						if (DebugMode)
							Log.d(this.getClass().getName(), "equip button touched");
						equipCurrentMainItm();
						// Equipping stops handling the rest of this batch of events. The slider
						// still receives the whole list.
						break;
					}

					// check if credit balance/buybutton pressed
					if (creditBalanceButton != null)
					{
						if (creditBalanceButton.onTouchUpConfirm(
								touchEvent.x, touchEvent.y))
						{
							GameEngine.GEOQueueADD(new ScreenShopBuyCredits(
									null));
						}
					}
				}

				// touch down
				if (touchEvent.type == TouchEvent.TOUCH_DOWN)
				{
					btnBack.onTouchDown(touchEvent.x, touchEvent.y);
					btnBuy.onTouchDown(touchEvent.x, touchEvent.y);
					btnEquip.onTouchDown(touchEvent.x, touchEvent.y);
					// check for credit balance/buybutton pressed
					if (creditBalanceButton != null)
					{
						creditBalanceButton.onTouchDown(touchEvent.x,
								touchEvent.y);
					}
				}

				// touch drag
				if (touchEvent.type == TouchEvent.TOUCH_DRAGGED)
				{
					// check for credit balance/buybutton pressed
					if (creditBalanceButton != null)
					{
						creditBalanceButton.onTouchDrag(touchEvent.x,
								touchEvent.y);
					}
				}

			}

			// send touch events to slider
			mSlider.inputProc(mTE);
		}
	}

	private void nextScreen()
	{
		GameEngine.GEOQueueREMOVE(this);
	}

	/**
	 * Fails with NumberFormatException if cost is missing or not an integer.
	 */
	private void purchaseCurrentMainItm()
	{
		// check if user has enough credits
		if (creditBalanceButton.creditBalance < Integer
				.parseInt(currentMainItem.optString("cost")))
		{
			// insufficient credits
			GameEngine.GEOQueueADD(new ScreenCureInsuffCredits());

		} else
		{
			// decrement local credit balance
			creditBalanceButton.creditBalance -= currentMainItem
					.optInt("cost");

			try
			{
				// send buy request to server
				Networking mne = new Networking();
				if (mne.clientBuyItem(currentMainItem.optString("sku")))
				{
					// buy item request successful
					currentMainItem.put("owned", "1");
				}
				// update UI depending on owned state
				flagNewMainItemIdx(currentMainItemIdx);
				// refresh user credits balance
				creditBalanceButton.clientPullCreditBalance();

			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	}

	private void equipCurrentMainItm()
	{
		// get main menu screen
		ScreenMain mo = (ScreenMain) GameEngine.GEOQueueGETScreenMain();

		// get item sku
		int CMISku = Integer.parseInt(currentMainItem.optString("sku"));

		// set to reconstruct
		mo.isConstructed = false;

		// equip new item depending on range
		// backgrounds
		if (CMISku >= 0 && CMISku < 1500)
		{
			mo.lsScreenMain.setIGO(new GObackground(mo.lsScreenMain, Integer
					.toString(CMISku)));
		}

		if (CMISku >= 1500 && CMISku < 2000)
		{
			// wall deco
			mo.lsScreenMain.setIGO(new GOwall_deco_1(mo.lsScreenMain, Integer
					.toString(CMISku)));

		} else if (CMISku >= 2000 && CMISku < 2500)
		{
			// table
			mo.lsScreenMain.setIGO(new GOtable(mo.lsScreenMain, Integer
					.toString(CMISku)));

		} else if (CMISku >= 2500 && CMISku < 3000)
		{

		} else if (CMISku >= 3000 && CMISku < 3500)
		{
			// doily
			mo.lsScreenMain.setIGO(new GOdoily(mo.lsScreenMain, Integer
					.toString(CMISku)));

		} else if (CMISku >= 4000 && CMISku < 4500)
		{

		} else if (CMISku >= 5000 && CMISku < 5500)
		{
			// item container
			mo.lsScreenMain.setIGO(new GOcontainer(mo.lsScreenMain, Integer
					.toString(CMISku)));

		} else if (CMISku >= 5500 && CMISku < 6000)
		{
			// item container deco
			mo.lsScreenMain.setIGO(new GOcontainer_deco_1(mo.lsScreenMain,
					Integer.toString(CMISku)));

		} else if (CMISku >= 6000 && CMISku < 6500)
		{

		} else if (CMISku >= 6500 && CMISku < 7000)
		{

		} else if (CMISku >= 7000 && CMISku < 7500)
		{
			// frame
			mo.lsScreenMain.setIGO(new GOframe(mo.lsScreenMain, Integer
					.toString(CMISku)));

		} else
		{
			// unknown item code - error equipping
			if (DebugMode)
				Log.d(this.getClass().getName(), "Unknown item type - unable to equip current main item.");
		}

	}

}
