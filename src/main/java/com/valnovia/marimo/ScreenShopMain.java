/*
 * Runs the shop's main menu: a background, a frame and a language-specific header; six category
 * buttons with labels; a back button, a credit balance button and a promo ribbon; plus a one-time
 * help overlay. The constructor starts a promo fetch on its own thread and asks the credit button
 * to pull the balance. resume then builds all GL resources and calls beginTransition on the
 * loading screen that created it, which removes that screen. Category taps queue a new
 * ScreenShopLoadingScreen naming the category class, so each category is built by reflection on a
 * background thread the same way this screen was.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class ScreenShopMain extends GameEngineObject {
	private final static long serialVersionUID = 1L;

	TouchButton btnBack;

	Texture frameTex;
	TextureRegion frameTexR;
	SpriteBatcher frameBatcher;


	TouchButton btn1, btn2, btn3, btn4, btn5, btn6;
	SpriteBatcher bgBatcher, shopHeaderBatcher;
	Texture bgTex, shopHeaderTex;
	TextureRegion bgTexR, shopHeaderTextR;
	TextureText TT1, TT2, TT3, TT4, TT5, TT6;


	/**
	 * Written by joPromoThread and read by inputProc on another thread, hence volatile; it stays
	 * null when the fetch returned nothing.
	 */
	volatile transient JSONObject joPromo;
	Thread joPromoThread;
	TouchButton newBtn;

	ROShopCredits creditBalanceButton;

	public ScreenShopMain(ScreenShopLoadingScreen parentCallback) {
		parentCaller = parentCallback;
		// Labels are created here from string resources but only rasterized in resume, once a GL
		// context is available.
		TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.shopCatagorySpecials));
		TT2 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.shopCatagoryBowl));
		TT3 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.shopCatagoryDeco));
		TT4 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.shopCatagoryRoom));
		TT5 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.shopCatagoryLights));
		TT6 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.shopCatagoryFrame));

		// Help screen
		helpViewed = GameEngine.mPrefStore.getBoolean("help_shop_viewed", false);
		// The help overlay starts visible until the "help_shop_viewed" preference has been saved
		// as true.
		if (!helpViewed) {
			helpVisible = true;
		} else {
			helpVisible = false;
		}
		// Setup cred button
		creditBalanceButton = new ROShopCredits();
		creditBalanceButton.clientPullCreditBalance();

		// Thread shop promo check
		joPromoThread = new Thread() {
			public void run() {
				Networking mnet = new Networking();
				joPromo = mnet.clientPullShopPromo();
				if (joPromo != null) {
					// A promo opens by itself only when its date is newer than the stored one.
					// With the default of 0, a remote date of 5 shows it once and stores 5; a
					// later fetch still carrying 5 no longer shows it.
					final long remoteShopPromoDate = Long.parseLong(joPromo.optString("shopPromoDate"));
					final long localShopPromoDate = GameEngine.mPrefStore.getLong("shopPromoDate", 0);
					if (remoteShopPromoDate > localShopPromoDate) {
						GameEngine.mPrefEditor.putLong("shopPromoDate", remoteShopPromoDate);
						GameEngine.mPrefEditor.commit();
						GameEngine.GEOQueueADD(new ScreenShopPromo(joPromo));
					}
				}

			}
		};
		joPromoThread.start();
	}

	public void simulate() {
	}

	public void resume(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// bg
		bgBatcher = new SpriteBatcher(gl, 1, true);
		bgTex = new Texture(gl, "store_background.png");
		bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);
		
		// frame
		frameBatcher = new SpriteBatcher(gl, 1, true);
		frameTex = new Texture(gl, "store_frame_coin.png");
		frameTexR = new TextureRegion(frameTex, 0, 0, frameTex.width, frameTex.height);

		shopHeaderBatcher = new SpriteBatcher(gl, 1, true);
		// The first match among "en", "ja" and "ko", checked in that order, picks both the header
		// texture and the ribbon button.
		if (GameEngine.prefLang.contains("en")) {
			shopHeaderTex = new Texture(gl, "shop_en.png", true);
			newBtn = new TouchButton(gl, "newRibbon_en.png", 52, 640, 104, 62, true);
		} else if (GameEngine.prefLang.contains("ja")) {
			shopHeaderTex = new Texture(gl, "shop_ja.png", true);
			newBtn = new TouchButton(gl, "newRibbon_ja.png", 52, 640, 104, 62, true);
		} else if (GameEngine.prefLang.contains("ko")) {
			shopHeaderTex = new Texture(gl, "shop_ko.png", true);
			newBtn = new TouchButton(gl, "newRibbon_ko.png", 52, 640, 104, 62, true);
		}
		shopHeaderTextR = new TextureRegion(shopHeaderTex, 0, 0, shopHeaderTex.width, shopHeaderTex.height);
		btnBack = new TouchButton(gl, "back_btn.png", 30, 800 - 28, 39, 39, true);
		btn1 = new TouchButton(gl, "store_specials.png", 150, 475, 96, 96, true);
		btn2 = new TouchButton(gl, "store_bowls.png", 330, 475, 96, 96, true);
		btn3 = new TouchButton(gl, "store_deco.png", 150, 300, 96, 96, true);
		btn4 = new TouchButton(gl, "store_room.png", 330, 300, 96, 96, true);
		btn5 = new TouchButton(gl, "store_lights.png", 150, 130, 96, 96, true);
		btn6 = new TouchButton(gl, "store_frames.png", 330, 130, 96, 96, true);

		TT1.resume(gl);
		TT1.textPaint.setTextSize(18f);
		TT1.textPaint.setAntiAlias(true);
		TT1.textPaint.setARGB(0xff, 0x44, 0x3f, 0x37);
		TT1.rasterize(gl);
		TT2.resume(gl);
		// TT2 to TT6 are given TT1's paint object itself, so they rasterize with its size 18,
		// antialiasing and colour, and a later change to that paint affects all six labels.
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

		// Help screen
		if (!helpViewed) {
			// Help resources are built only while help has not been viewed; the region covers the
			// full 480 by 800 screen.
			helpBatcher = new SpriteBatcher(gl, 1, false);
			if (GameEngine.prefLang.contains("en")) {
				helpTex = new Texture(gl, "help_shop_en.png", true);
			} else if (GameEngine.prefLang.contains("ja")) {
				helpTex = new Texture(gl, "help_shop_ja.png", true);
			} else if (GameEngine.prefLang.contains("ko")) {
				helpTex = new Texture(gl, "help_shop_ko.png", true);
			}
			helpTexR = new TextureRegion(helpTex, 0, 0, 480, 800);
		}
		creditBalanceButton.resume(gl);
		
		// Signalling the parent only after every resource above exists keeps the loading screen up
		// until this screen can draw a complete frame.
		isConstructed = true;
		if (parentCaller != null) parentCaller.beginTransition();
	}

	public void draw(GL10 gl) {
		if (isConstructed) {
			// Layers go back to front: background, frame, header, buttons, labels, credit balance,
			// then the help overlay on top of everything.
			bgBatcher.beginBatch(bgTex);
			bgBatcher.drawSpriteA(240, 400, 480, 800, bgTexR, 1f);
			bgBatcher.endBatch();

			frameBatcher.beginBatch(frameTex);
			frameBatcher.drawSpriteA(240, 400, 480, 800, frameTexR, 1f);
			frameBatcher.endBatch();

			shopHeaderBatcher.beginBatch(shopHeaderTex);
			shopHeaderBatcher.drawSpriteA(240, 640, shopHeaderTex.width, shopHeaderTex.height, shopHeaderTextR, 1f);
			shopHeaderBatcher.endBatch();

			btnBack.draw(gl);

			if (btn1 != null) btn1.draw(gl);
			if (btn2 != null) btn2.draw(gl);
			if (btn3 != null) btn3.draw(gl);
			if (btn4 != null) btn4.draw(gl);
			if (btn5 != null) btn5.draw(gl);
			if (btn6 != null) btn6.draw(gl);
			if (newBtn != null) newBtn.draw(gl);

			TT1.draw(gl, 150, 410);
			TT2.draw(gl, 330, 410);
			TT3.draw(gl, 150, 235);
			TT4.draw(gl, 330, 235);
			TT5.draw(gl, 150, 65);
			TT6.draw(gl, 330, 65);

			creditBalanceButton.draw(gl);

			// Help screen
			if (helpVisible) {
				helpBatcher.beginBatch(helpTex);
				helpBatcher.drawSprite(240, 400, 480, 800, helpTexR);
				helpBatcher.endBatch();
			}
		} else {
			// Before the first resume, draw builds the resources instead of drawing, since only
			// draw receives the GL context.
			resume(gl);
		}
	}

	public void inputProc() {
		if (GameEngine.mTouchHandler != null) {
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			for (TouchEvent touchEvent : mTE) {
				if (touchEvent.type == TouchEvent.TOUCH_UP) {
					// Help screen
					if (helpVisible) {
						helpVisible = false;
						helpViewed = true;
						helpTex.dispose();
						GameEngine.mPrefEditor.putBoolean("help_shop_viewed", helpViewed);
						GameEngine.mPrefEditor.commit();
					}

					if (btnBack.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
						// Leaving the shop removes this screen from the queue and then saves the
						// game state.
						GameEngine.GEOQueueREMOVE(this);
						MainActivity.mGameEngine.saveGameState();
					}
					if (btn1 != null)
						if (btn1.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							// Only the class name is handed over; the loading screen constructs
							// that category screen by reflection once it has drawn itself.
							GameEngine.GEOQueueADD(new ScreenShopLoadingScreen("com.valnovia.marimo.ScreenShopCatSpecial"));
						}

					if (btn2 != null)
						if (btn2.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							GameEngine.GEOQueueADD(new ScreenShopLoadingScreen("com.valnovia.marimo.ScreenShopCatBowl"));
						}

					if (btn3 != null)
						if (btn3.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							GameEngine.GEOQueueADD(new ScreenShopLoadingScreen("com.valnovia.marimo.ScreenShopCatDecoBowl"));
						}

					if (btn4 != null)
						if (btn4.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							GameEngine.GEOQueueADD(new ScreenShopLoadingScreen("com.valnovia.marimo.ScreenShopCatDecoRoom"));
						}

					if (btn5 != null)
						if (btn5.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							GameEngine.GEOQueueADD(new ScreenShopLoadingScreen("com.valnovia.marimo.ScreenShopCatLight"));
						}

					if (btn6 != null)
						if (btn6.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							GameEngine.GEOQueueADD(new ScreenShopLoadingScreen("com.valnovia.marimo.ScreenShopCatFrame"));
						}

					if (newBtn != null) {
						if (newBtn.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							try {
								// Waits on the input thread for the startup promo fetch to finish,
								// so a tap during a slow fetch holds up input until the fetch
								// returns.
								joPromoThread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (joPromo != null) {
								GameEngine.GEOQueueADD(new ScreenShopPromo(joPromo));
							} else if (joPromo == null) {
								// When the startup fetch found nothing, the promo is fetched again
								// here on the input thread and shown, without any date check, only
								// if that call returns an object.
								Networking mnet = new Networking();
								JSONObject job = mnet.clientPullShopPromo();
								if (job != null) GameEngine.GEOQueueADD(new ScreenShopPromo(job));
							}
						}
					}

					if (creditBalanceButton != null) {
						if (creditBalanceButton.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
							GameEngine.GEOQueueADD(new ScreenShopBuyCredits(null));
						}
					}

				}

				// Touch-down and drag are forwarded to every button, so each one sees the whole
				// gesture and not only the touch-up that onTouchUpConfirm checks.
				if (touchEvent.type == TouchEvent.TOUCH_DOWN) {
					btnBack.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn1 != null) btn1.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn2 != null) btn2.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn3 != null) btn3.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn4 != null) btn4.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn5 != null) btn5.onTouchDown(touchEvent.x, touchEvent.y);
					if (btn6 != null) btn6.onTouchDown(touchEvent.x, touchEvent.y);
					if (newBtn != null) newBtn.onTouchDown(touchEvent.x, touchEvent.y);
					if (creditBalanceButton != null) creditBalanceButton.onTouchDown(touchEvent.x, touchEvent.y);
				}
				if (touchEvent.type == TouchEvent.TOUCH_DRAGGED) {
					btnBack.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn1 != null) btn1.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn2 != null) btn2.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn3 != null) btn3.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn4 != null) btn4.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn5 != null) btn5.onTouchDrag(touchEvent.x, touchEvent.y);
					if (btn6 != null) btn6.onTouchDrag(touchEvent.x, touchEvent.y);
					if (newBtn != null) newBtn.onTouchDrag(touchEvent.x, touchEvent.y);
					if (creditBalanceButton != null) creditBalanceButton.onTouchDrag(touchEvent.x, touchEvent.y);
				}
			}
		}
	}

	/**
	 * Sends the cross-promotion confirmation and sets the "sj_cross_promo_used" preference on a
	 * background thread, but removes this screen at once without waiting for the network call.
	 */
	void sendPromoConfirm() {

		new Thread() {
			public void run() {
				Networking mnet = new Networking();
				mnet.clientPushCrossPromoSJ();
				GameEngine.mPrefEditor.putBoolean("sj_cross_promo_used", true);
				GameEngine.mPrefEditor.commit();
			};
		}.start();

		GameEngine.GEOQueueREMOVE(this);
	}

	private void nextScreen() {
	}
}
