/*
 * Shows a store screen with seven coin packs, each drawn as a coin icon, an amount label and a buy
 * button on a shared row. Tapping a buy button stores that pack's product id in SKU and starts the
 * billing sequence: query owned items, consume any owned pack, then launch the purchase flow. A
 * successful purchase is sent to the server and then consumed on a background thread. The consume
 * callback clears IAPinProgress, which blocks further buy taps until then, and refreshes the
 * balance shown. Assets are built lazily in resume(), and simulate() closes the screen with a
 * notice while billing is not ready.
 */
package com.valnovia.marimo;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabException;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenShopBuyCredits extends GameEngineObject {
	private static final long serialVersionUID = 1L;
	TouchButton btnBack;
	SpriteBatcher bgBatcher;
	Texture bgTex;
	TextureRegion bgTextR;
	SpriteBatcher frameBatcher;
	Texture frameTex;
	TextureRegion frameTexR;
	SpriteBatcher coinBatcher;
	Texture coinTex;
	TextureRegion coinTexR;
	SpriteBatcher shopHeaderBatcher;
	Texture shopHeaderTex;
	TextureRegion shopHeaderTextR;
	Texture btnTexture;
	TouchButton btn1;
	TouchButton btn2;
	TouchButton btn3;
	TouchButton btn4;
	TouchButton btn5;
	TouchButton btn6;
	TouchButton btn7;
	/**
	 * Built once in the constructor and passed unchanged as the developer payload to every
	 * launchPurchaseFlow call.
	 */
	String payLoad;
	/**
	 * Product id of the pack last tapped; the purchase callback compares against it, so it must be
	 * set before the billing sequence starts.
	 */
	String SKU;
	/**
	 * Set by a buy tap and cleared on purchase failure or after consumption; while true, inputProc
	 * ignores all seven buy buttons.
	 */
	boolean IAPinProgress = false;
	/**
	 * Balance display; its balance is pulled at construction and again after every consume.
	 */
	ROShopCredits creditBalanceButton;
	//------------ TEXT

	TextureText TT1;
	/**
	 * Labels follow the same order as btn1..btn7 and the SKUs in inputProc, e.g. TT4 "12500" sits
	 * on btn4's row, which buys iap.m.12500c.
	 */
	TextureText TT2;
	TextureText TT3;
	TextureText TT4;
	TextureText TT5;
	TextureText TT6;
	TextureText TT7;

	// =========== CONSTRUCTOR
	public ScreenShopBuyCredits(ScreenShopLoadingScreen parentCallback) {
		// Kept so resume() can call beginTransition once the assets exist.
		parentCaller = parentCallback;	// callback
		creditBalanceButton = new ROShopCredits();
		creditBalanceButton.clientPullCreditBalance();
		//------------ TEXT
		TT1 = new TextureText("1000");
		TT2 = new TextureText("2200");
		TT3 = new TextureText("5500");
		TT4 = new TextureText("12500");
		TT5 = new TextureText("26500");
		TT6 = new TextureText("35500");
		TT7 = new TextureText("57500");
		// developer payload sent with each purchase: device id, serial and Android id
		payLoad = GameEngine.deviceID.toString()+":"+Build.SERIAL+":"+Settings.Secure.getString(GameEngine.mActivity.getContentResolver(),Settings.Secure.ANDROID_ID);

	}

	// ================== IN APP PURCHASE

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			// On failure the lock is released, an error screen is queued and this screen is
			// removed; buyCreditScreen is used because `this` here is the listener.
			if (result.isFailure()) {
				if (DebugMode) Log.d(getClass().getName(), "Purchase failed");
				IAPinProgress = false;
				GameEngine.GEOQueueADD(new ScreenIAPError());
				GameEngine.GEOQueueREMOVE(buyCreditScreen);
				return;
			} else {
				if (DebugMode) Log.d(getClass().getName(), "Purchase successful");
			}
			// Only the pack currently selected is sent on to the server and consumed.
			if (purchase.getSku().equals(SKU)) {
				// the server credits the pack before it is consumed, off the UI thread
				(new Thread(new Runnable() {
					public void run() {
						// The server is told of the purchase before it is consumed, and both calls
						// run on the worker thread rather than the UI thread.
						new Networking().clientPushIAP(purchase.getOriginalJson(), purchase.getSignature());
						MainActivity.mIAB.consumeAsync(purchase, mConsumeFinishedListener);
					}
				})).start();
				if (DebugMode) Log.d(getClass().getName(), "sku purchased: " + SKU);
			}
		}
	};

	// Consumption finished: release the purchase lock and refresh the credit balance
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
			} else {}
			// Cleared whatever the consume result, so the buttons become usable again either way.
			IAPinProgress = false;
			creditBalanceButton.clientPullCreditBalance();
		}
	};

	// After consuming a previous purchase, start buying the selected SKU
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListenerContinueToBuy = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			result.isSuccess();
			// Launches the purchase of SKU whatever the consume result, with the same request code
			// and payload as the direct path in tryConsumePrevPurchaseThenBuySKU.
			MainActivity.mIAB.launchPurchaseFlow(GameEngine.mActivity,SKU, 10001, mPurchaseFinishedListener, payLoad);
		}
	};

	// Callback to check for sku/item already owned
	// If the selected item is already owned, consume it

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {} else {
				Purchase gasPurchase = inventory.getPurchase(SKU);
				if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
					MainActivity.mIAB.consumeAsync(inventory.getPurchase(SKU), mConsumeFinishedListener);
					return;
				}
			}
		}
	};

	/**
	 * Queries inventory synchronously and checks the seven pack ids from smallest to largest; each
	 * later match overwrites the earlier one. If 1000c and 5500c are both owned, only 5500c is
	 * consumed, and its callback then launches the purchase of SKU. If nothing is owned, the
	 * purchase flow starts directly.
	 */
	private void tryConsumePrevPurchaseThenBuySKU() {
		try {
			Inventory inv = MainActivity.mIAB.queryInventory(false, null, null);
			Purchase gasPurchase = null;
			 // consume any owned credit pack before buying a new one
			if (inv.hasPurchase("iap.m.1000c")) {
				gasPurchase = inv.getPurchase("iap.m.1000c");
			}
			if (inv.hasPurchase("iap.m.2200c")) {
				gasPurchase = inv.getPurchase("iap.m.2200c");
			}
			if (inv.hasPurchase("iap.m.5500c")) {
				gasPurchase = inv.getPurchase("iap.m.5500c");
			}
			if (inv.hasPurchase("iap.m.12500c")) {
				gasPurchase = inv.getPurchase("iap.m.12500c");
			}
			if (inv.hasPurchase("iap.m.26500c")) {
				gasPurchase = inv.getPurchase("iap.m.26500c");
			}
			if (inv.hasPurchase("iap.m.35500c")) {
				gasPurchase = inv.getPurchase("iap.m.35500c");
			}
			if (inv.hasPurchase("iap.m.57500c")) {
				gasPurchase = inv.getPurchase("iap.m.57500c");
			}
			if (gasPurchase != null) {
				MainActivity.mIAB.consumeAsync(gasPurchase, mConsumeFinishedListenerContinueToBuy);
			} else {
				MainActivity.mIAB.launchPurchaseFlow(GameEngine.mActivity, SKU, 10001, mPurchaseFinishedListener, payLoad);
			}
		} catch (IabException e) {
			e.printStackTrace();
			if (DebugMode) Log.d(getClass().getName(), "Problem confirming & consuming");
		}
	}

	/**
	 * Lets the anonymous listeners refer to the screen itself when queuing its removal.
	 */
	GameEngineObject buyCreditScreen = this;
	@Override
	public void simulate() {
		// Checked every tick, so the screen closes as soon as it runs while billing is
		// unavailable.
		if (!MainActivity.mIABReady) {
			// create a pop up then close the view
			GameEngine.GEOQueueADD(new ScreenIAPNotAvailable());
			GameEngine.GEOQueueREMOVE(this);
		}
	}

	@Override
	public void resume(GL10 gl) {
		// Alpha blending lets the frame, header and buttons show the layers beneath their
		// transparent pixels.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		bgBatcher = new SpriteBatcher(gl, 1, true);
		bgTex = new Texture(gl, "store_background.png");
		bgTextR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);
		frameBatcher = new SpriteBatcher(gl, 1, true);
		frameTex = new Texture(gl, "store_frame_coin.png");
		frameTexR = new TextureRegion(frameTex, 0, 0, frameTex.width, frameTex.height);
		// Capacity 8 covers the seven coin icons drawn in one batch; the other batchers draw a
		// single sprite each.
		coinBatcher = new SpriteBatcher(gl, 8, false);
		coinTex = new Texture(gl, "coin.png");
		coinTexR = new TextureRegion(coinTex, 0, 0, coinTex.width, coinTex.height);
		shopHeaderBatcher = new SpriteBatcher(gl, 1, true);
		
		//------------------------------

		if (GameEngine.prefLang.contains("en")) {
			shopHeaderTex = new Texture(gl, "buycoins_en.png",true);
			btnTexture = new Texture(gl, "buy_en.png");
		} else if (GameEngine.prefLang.contains("ja")) {
			shopHeaderTex = new Texture(gl, "buycoins_ja.png",true);
			btnTexture = new Texture(gl, "buy_en.png");
		} else if (GameEngine.prefLang.contains("ko")) {
			shopHeaderTex = new Texture(gl, "buycoins_ko.png",true);
			btnTexture = new Texture(gl, "buy_en.png");
		} 

		// Buttons share x 377 and size 92x50, and their y values match the coin and label rows in
		// draw().
		btn1 = new TouchButton(gl, 377, 482, 92, 50);
		btn2 = new TouchButton(gl, 377, 414, 92, 50);
		btn3 = new TouchButton(gl, 377, 341, 92, 50);
		btn4 = new TouchButton(gl, 377, 268, 92, 50);
		btn5 = new TouchButton(gl, 377, 199, 92, 50);
		btn6 = new TouchButton(gl, 377, 126, 92, 50);
		btn7 = new TouchButton(gl, 377, 53,  92, 50);
		btn1.btnTex = btnTexture;
		btn2.btnTex = btnTexture;
		btn3.btnTex = btnTexture;
		btn4.btnTex = btnTexture;
		btn5.btnTex = btnTexture;
		btn6.btnTex = btnTexture;
		btn7.btnTex = btnTexture;
		btn1.setTextureRegion(0, 0, btnTexture.width, btnTexture.height);
		btn2.setTextureRegion(0, 0, btnTexture.width, btnTexture.height);
		btn3.setTextureRegion(0, 0, btnTexture.width, btnTexture.height);
		btn4.setTextureRegion(0, 0, btnTexture.width, btnTexture.height);
		btn5.setTextureRegion(0, 0, btnTexture.width, btnTexture.height);
		btn6.setTextureRegion(0, 0, btnTexture.width, btnTexture.height);
		btn7.setTextureRegion(0, 0, btnTexture.width, btnTexture.height);
		
		//------------------------------
		shopHeaderTextR = new TextureRegion(shopHeaderTex, 0, 0, shopHeaderTex.width, shopHeaderTex.height);

		// Back button near the top-left corner.
		btnBack = new TouchButton(gl, "back_btn.png", 30, 772, 39, 39, true );
		
		// TEXT
		creditBalanceButton.resume(gl);
		
		TT1.resume(gl);
		// TT1's paint is configured first and then shared by reference with TT2..TT7, so every
		// label gets the same size and colour when it is rasterized.
		TT1.textPaint.setTextSize(32.0f);
		TT1.textPaint.setAntiAlias(true);
		TT1.textPaint.setARGB(0xFF, 68, 63, 55);
		TT1.rasterize(gl);
		
		TT2.resume(gl);
		TT2.textPaint = TT1.textPaint;
		TT2.rasterize(gl);
		
		TT3.resume(gl);
		TT3.textPaint = TT1.textPaint;
		TT3.rasterize(gl);
		
		TT4.resume(gl);
		TT4.textPaint = TT1.textPaint;
		TT4.rasterize(gl);
		
		TT5.resume(gl);
		TT5.textPaint = TT1.textPaint;
		TT5.rasterize(gl);
		
		TT6.resume(gl);
		TT6.textPaint = TT1.textPaint;
		TT6.rasterize(gl);
		
		TT7.resume(gl);
		TT7.textPaint = TT1.textPaint;
		TT7.rasterize(gl);
		//------------------------------
		
		isConstructed = true;
		// Signals the loading screen only after every texture and label has been created.
		if (parentCaller != null) parentCaller.beginTransition();	
	}

	@Override
	public void draw(GL10 gl) {
		// Until resume() has run, a draw call only builds the assets, so the first frame renders
		// nothing.
		if (isConstructed) {

			bgBatcher.beginBatch(bgTex);
			// Background and frame are both centred at (240, 400) with size 480x800.
			bgBatcher.drawSpriteA(240, 240 + 160, 480, 800,	bgTextR, 1.0f);
			bgBatcher.endBatch();

			frameBatcher.beginBatch(frameTex);
			frameBatcher.drawSpriteA(240, 240 + 160, 480, 800, frameTexR, 1.0f);
			frameBatcher.endBatch();
			
			
			shopHeaderBatcher.beginBatch(shopHeaderTex);
			shopHeaderBatcher.drawSpriteA(240, 640,
					shopHeaderTex.width, shopHeaderTex.height, shopHeaderTextR,
					1.0f);
			shopHeaderBatcher.endBatch();

			
			// Coins sit at x 40 on the same row heights as the buttons.
			coinBatcher.beginBatch(coinTex);
			coinBatcher.drawSprite(40, 482, 25, 25, coinTexR);
			coinBatcher.drawSprite(40, 414, 25, 25, coinTexR);
			coinBatcher.drawSprite(40, 341, 25, 25, coinTexR);
			coinBatcher.drawSprite(40, 268, 25, 25, coinTexR);
			coinBatcher.drawSprite(40, 199, 25, 25, coinTexR);
			coinBatcher.drawSprite(40, 126, 25, 25, coinTexR);
			coinBatcher.drawSprite(40, 53, 25, 25, coinTexR);
			coinBatcher.endBatch();
			
			//------------------------------
			TT1.drawLeftAnchor(gl,70,482);
			// Labels start at x 70, to the right of the 25-pixel coin icons.
			TT2.drawLeftAnchor(gl,70,414);
			TT3.drawLeftAnchor(gl,70,341);
			TT4.drawLeftAnchor(gl,70,268);
			TT5.drawLeftAnchor(gl,70,199);
			TT6.drawLeftAnchor(gl,70,126);
			TT7.drawLeftAnchor(gl,70,53f);
			//------------------------------

			/**** TO BE ADDED LAST ***/
			btnBack.draw(gl);
			// Buttons are drawn after the panels and labels so they appear on top; the balance
			// display is drawn last.
			if (btn1 != null) btn1.draw(gl);
			if (btn2 != null) btn2.draw(gl);
			if (btn3 != null) btn3.draw(gl);
			if (btn4 != null) btn4.draw(gl);
			if (btn5 != null) btn5.draw(gl);
			if (btn6 != null) btn6.draw(gl);
			if (btn7 != null) btn7.draw(gl);
			
			creditBalanceButton.draw(gl);

		} else {
			resume(gl);
		}
	}

	@Override
	public void inputProc() {
		if (GameEngine.mTouchHandler != null) {
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			for (TouchEvent touchEvent : mTE) {
				// Back removes the screen. The first buy button confirmed sets the lock, which
				// makes the later checks in this event and in any following events skip their
				// buttons.
				if (touchEvent.type == TouchEvent.TOUCH_UP) {
					if (btnBack.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
						GameEngine.GEOQueueREMOVE(this);
					}
					//---
					if (!IAPinProgress && btn1 != null)
						if (btn1.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							SKU = "iap.m.1000c";
							tryConsumePrevPurchaseThenBuySKU();
							IAPinProgress = true;
						}
					if (!IAPinProgress && btn2 != null)
						if (btn2.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							SKU = "iap.m.2200c";
							tryConsumePrevPurchaseThenBuySKU();
							IAPinProgress = true;
						}
					if (!IAPinProgress && btn3 != null)
						if (btn3.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							SKU = "iap.m.5500c";
							tryConsumePrevPurchaseThenBuySKU();
							IAPinProgress = true;
						}
					if (!IAPinProgress && btn4 != null)
						if (btn4.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							SKU = "iap.m.12500c";
							tryConsumePrevPurchaseThenBuySKU();
							IAPinProgress = true;
						}
					if (!IAPinProgress && btn5 != null)
						if (btn5.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							SKU = "iap.m.26500c";
							tryConsumePrevPurchaseThenBuySKU();
							IAPinProgress = true;
						}
					if (!IAPinProgress && btn6 != null)
						if (btn6.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							SKU = "iap.m.35500c";
							tryConsumePrevPurchaseThenBuySKU();
							IAPinProgress = true;
						}
					if (!IAPinProgress && btn7 != null)
						if (btn7.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							SKU = "iap.m.57500c";
							tryConsumePrevPurchaseThenBuySKU();
							IAPinProgress = true;
						}
				}
				// Press and drag events go to every button so each can track its own pressed state
				// before a TOUCH_UP confirms it.
				if (touchEvent.type == TouchEvent.TOUCH_DOWN) {
					btnBack.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn1 != null) btn1.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn2 != null) btn2.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn3 != null) btn3.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn4 != null) btn4.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn5 != null) btn5.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn6 != null) btn6.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn7 != null) btn7.onTouchDown(touchEvent.x, touchEvent.y);
				}
				if (touchEvent.type == TouchEvent.TOUCH_DRAGGED) {
					btnBack.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn1 != null) btn1.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn2 != null) btn2.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn3 != null) btn3.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn4 != null) btn4.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn5 != null) btn5.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn6 != null) btn6.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn7 != null) btn7.onTouchDrag(touchEvent.x, touchEvent.y);
				}
			}						
		}
	}

	private void nextScreen() { 
	}

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}
}
