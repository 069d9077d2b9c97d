/*
 * A support screen with a background, a frame, a header and preamble text in the preferred
 * language, a back button and a contact button. The constructor builds the text object from a
 * string resource, and draw calls resume until isConstructed is set. resume loads every texture
 * and button and rasterizes the text. inputProc passes touch down and drag events to both buttons.
 * On touch up it closes the screen for the back button. For the contact button it first builds a
 * mail intent whose body lists app, device and build details plus an MD5 check over them, starts
 * that intent, and then closes the screen.
 */
package com.valnovia.marimo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenSupportPreamble extends GameEngineObject {

	public ScreenSupportPreamble(ScreenShopLoadingScreen parentCallback) {
		super();
		this.parentCaller = parentCallback;
		// The text is paired with 450; the rasterized layout's width and height later set the
		// sprite size in draw.
		TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.support_preamble), 450);

	}

    TextureText TT1;
    // background image
    Texture bgTex;
    SpriteBatcher bgBatcher;
    TextureRegion bgTextR;

    // frame image
    Texture frameTex;
    SpriteBatcher frameBatcher;
    TextureRegion frameTexR;

    Texture settingsHeaderTex;
    SpriteBatcher settingsHeaderBatcher;
    TextureRegion settingsHeaderTextR;

	TouchButton btn1, btnBack;

    @Override
    public void resume(GL10 gl) {

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        bgBatcher = new SpriteBatcher(gl, 1, true);
        bgTex = new Texture(gl, "store_background.png");
        bgTextR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);

        frameBatcher = new SpriteBatcher(gl, 1, true);
        frameTex = new Texture(gl, "store_frame_coin.png");
        frameTexR = new TextureRegion(frameTex, 0, 0, frameTex.width, frameTex.height);

        settingsHeaderBatcher = new SpriteBatcher(gl, 1, true);
        // Only prefLang values containing en, ja or ko are matched; for anything else btn1 stays
        // null, which is why draw and inputProc check it before every use.
        if (GameEngine.prefLang.contains("en")) {
            settingsHeaderTex = new Texture(gl, "settings_en.png", true);
	        // Centred at x 240 near the bottom of the 480x800 space, as the back button below sits
	        // near the top at y 772.
	        btn1 = new TouchButton(gl, "contact_en.png", 240, 60, 182, 60, true);
        } else if (GameEngine.prefLang.contains("ja")) {
            settingsHeaderTex = new Texture(gl, "settings_ja.png", true);
	        btn1 = new TouchButton(gl, "contact_ja.png", 240, 60, 182, 60, true);
        } else if (GameEngine.prefLang.contains("ko")) {
            settingsHeaderTex = new Texture(gl, "settings_ko.png", true);
	        btn1 = new TouchButton(gl, "contact_ko.png", 240, 60, 182, 60, true);
        }
        settingsHeaderTextR = new TextureRegion(settingsHeaderTex, 0, 0, settingsHeaderTex.width, settingsHeaderTex.height);

        // back button in top left-hand corner
        btnBack = new TouchButton(gl, "back_btn.png", 30, (800 - 28), 39, 39, true);

        // rasterize some texts
        TT1.resume(gl);
        // The paint is configured after TT1.resume and before rasterize so that the rasterized
        // texture is drawn with this size, anti-aliasing and colour.
        TT1.textPaint.setTextSize(18);
        TT1.textPaint.setAntiAlias(true);
        TT1.textPaint.setARGB(0xff, 0x44, 0x3f, 0x37);
        TT1.rasterize(gl);

        isConstructed = true;
    }

    @Override
    public void draw(GL10 gl) {
        if (isConstructed) {

            // background
            bgBatcher.beginBatch(bgTex);
            bgBatcher.drawSpriteA(240, 400, 480, 800, bgTextR, 1);
            bgBatcher.endBatch();

            // header frame
            frameBatcher.beginBatch(frameTex);
            frameBatcher.drawSpriteA(240, 400, 480, 800, frameTexR, 1);
            frameBatcher.endBatch();

            // settings header
            settingsHeaderBatcher.beginBatch(settingsHeaderTex);
            // The header is drawn at its own pixel size, centred horizontally at height 640.
            settingsHeaderBatcher.drawSpriteA(240, 640f, settingsHeaderTex.width, settingsHeaderTex.height, settingsHeaderTextR, 1);

            settingsHeaderBatcher.endBatch();

            // back button
            btnBack.draw(gl);
	        if (btn1 != null){
		        btn1.draw(gl);
	        }

            // draw the word
            TT1.mBatcher.beginBatch(TT1.mTex);
            // Subtracting half the layout height keeps the text's top edge at y 550, so longer
            // text grows downward; for example a 200-pixel-tall layout is centred at 450.
            TT1.mBatcher.drawSprite(240, 550-TT1.layout.getHeight()/2, TT1.layout.getWidth(), TT1.layout.getHeight(), TT1.mTexR);
            TT1.mBatcher.endBatch();

        } else
            resume(gl);
    }

    @Override
    public void inputProc() {
        // abort if no events to process
        if (GameEngine.mTouchHandler == null) {
            return;
        }

        List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);


        for (TouchEvent touchEvent : mTE) {
            // A single release is tested against both buttons in turn, and either match removes
            // this screen.
            if (touchEvent.type == TouchEvent.TOUCH_UP) {
                // test for back button
                if (btnBack.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
                    GameEngine.GEOQueueREMOVE(this);
                }
	            // test for contact button, sloppy, redundant code
	            if (btn1 != null) {
		            if (btn1.onTouchUpConfirm(touchEvent.x, touchEvent.y)) {
			            // build some information for debug
			            Intent intent = new Intent(Intent.ACTION_SENDTO);
			            intent.setType("text/plain");
			            intent.putExtra(Intent.EXTRA_SUBJECT, "Marimo");

			            StringBuilder msb = new StringBuilder();
			            // device id, app version and signature
			            msb.append("Do not remove or change text below this line:");
			            msb.append("\nUUID:").append(GameEngine.deviceID.toString());
			            try {
				            msb.append("\nVersion:").append(GameEngine.mActivity.getPackageManager().getPackageInfo(GameEngine.mActivity.getPackageName(), 0).versionName);
			            } catch (PackageManager.NameNotFoundException e) {
				            e.printStackTrace();
				            msb.append("\nVersion:").append("error");
			            }
			            try {
				            msb.append("\nSignature:").append(GameEngine.mActivity.getPackageManager().getPackageInfo(GameEngine.mActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures.hashCode());
			            } catch (PackageManager.NameNotFoundException e) {
				            e.printStackTrace();
				            msb.append("\nSignature:").append("error");
			            }
			            msb.append("\nPrefLang:").append(GameEngine.prefLang);
			            msb.append("\nextStoragePath:").append(GameEngine.extStoragePath);

			            // a bunch of system specifications
			            msb.append("\nVersion Release:").append(android.os.Build.VERSION.RELEASE);
			            msb.append("\nVersion Incremental:").append(android.os.Build.VERSION.INCREMENTAL);
			            msb.append("\nVersion SDK_INT:").append(android.os.Build.VERSION.SDK_INT);
			            msb.append("\nBoard:").append(android.os.Build.BOARD);
			            msb.append("\nBrand:").append(android.os.Build.BRAND);
			            msb.append("\nDevice:").append(android.os.Build.DEVICE);
			            msb.append("\nFingerprint:").append(android.os.Build.FINGERPRINT);
			            msb.append("\nHost:").append(android.os.Build.HOST);
			            msb.append("\nTags:").append(android.os.Build.TAGS);
			            msb.append("\nType:").append(android.os.Build.TYPE);
			            msb.append("\nBuild ID:").append(android.os.Build.ID);

			            // maybe unique identification strings
			            msb.append("\nSerial:").append(android.os.Build.SERIAL);
			            msb.append("\nAndroid ID:").append(android.provider.Settings.Secure.getString(GameEngine.mActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));

			            // MD5 check
			            try {
				            // The digest covers everything appended so far, from the first marker
				            // line through the Android ID; the Check line and the text after it
				            // are outside it.
				            MessageDigest md5 = MessageDigest.getInstance("MD5");
				            // getBytes uses the platform default charset, so the hash depends on
				            // how that charset encodes the text.
				            md5.update(msb.toString().getBytes(), 0, msb.toString().getBytes().length);
				            // BigInteger with signum 1 gives a non-negative hex string, but
				            // leading zero digits are dropped, so it can be shorter than 32
				            // characters.
				            msb.append("\nCheck:").append(new BigInteger(1, md5.digest()).toString(16));
			            } catch (NoSuchAlgorithmException e) {
				            e.printStackTrace();
				            msb.append("\nCheck:").append("error");
			            }
			            // more freetext
			            msb.append("\nDo not remove or change text above this line.");
			            msb.append("\n\n\n\nEnter your message below:\n");
			            intent.putExtra(Intent.EXTRA_TEXT, msb.toString());
			            intent.setData(Uri.parse("mailto:support@app.example"));
			            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            // If no app can take the intent, the exception is only logged and the
			            // screen still closes afterwards.
			            try {
				            GameEngine.mActivity.startActivity(intent);
			            } catch (ActivityNotFoundException e) {
				            // no mail app on this device
				            e.printStackTrace();
			            }

			            // close this screen
			            GameEngine.GEOQueueREMOVE(this);
		            }
	            }
            }
            // Down and drag events are also given to both buttons so they can track the press that
            // a later release confirms.
            if (touchEvent.type == TouchEvent.TOUCH_DOWN) {
                btnBack.onTouchDown(touchEvent.x, touchEvent.y);
	            if (btn1 != null)
	                btn1.onTouchDown(touchEvent.x, touchEvent.y);
            }
            if (touchEvent.type == TouchEvent.TOUCH_DRAGGED) {
                btnBack.onTouchDrag(touchEvent.x, touchEvent.y);
	            if (btn1 != null)
	                btn1.onTouchDrag(touchEvent.x, touchEvent.y);
            }
        }
    }

    /**
     * Removes this screen the same way the back button does; nothing in this class calls it.
     */
    public void nextScreen() {
        GameEngine.GEOQueueREMOVE(this);
    }

    /**
     * Nothing is stepped per tick; all work happens in draw and inputProc.
     */
    @Override
    public void simulate() {
    }
}
