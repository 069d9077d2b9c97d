/*
 * Shows a notice that an item is too big for its container: a full-screen tint, a panel, an icon,
 * a localized message and one button. The first draw builds the textures through resume and draws
 * nothing. Releasing the button removes the screen from the engine queue, and beginTransition only
 * sets a flag.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenShopItemTooBigForContainer extends GameEngineObject {

    SpriteBatcher mBatcher;
    Texture mTex;
    TextureRegion mTexR;

    SpriteBatcher bgBatcher;
    Texture bgTex;
    TextureRegion bgTexR;

    SpriteBatcher tintBatcher;
    Texture tintTex;
    TextureRegion tintTexR;

    TouchButton btn1;

    float splashAlpha = 1.0f;
    long delayTime;
    boolean isDrawn = false;
    boolean beginNextScreenTransition = false;
    boolean breif = false;

    TextureText TT1;

    final GameEngineObject GEOcallback = this;

    public ScreenShopItemTooBigForContainer() {
        TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.shop_item_too_big));
    }

	@Override
	public void simulate() {
	}
    @Override
    public void beginTransition() {
        beginNextScreenTransition = true;
    }

	@Override
	public void resume(GL10 gl) {
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        tintBatcher = new SpriteBatcher(gl, 1, false);
        tintTex = new Texture(gl, "bonus_tint.png");
        // Only a 4 by 4 corner of the tint texture is sampled and stretched across the 480 by 800
        // screen.
        tintTexR = new TextureRegion(tintTex, 0f, 0f, 4, 4);

        bgBatcher = new SpriteBatcher(gl, 1, false);
        bgTex = new Texture(gl, "dead_bg.png");
        bgTexR = new TextureRegion(bgTex, 0f, 0f, bgTex.width, bgTex.height);

        mBatcher = new SpriteBatcher(gl, 1, false);
        mTex = new Texture(gl, "toobig_icon.png");
        mTexR = new TextureRegion(mTex, 0f, 0f, mTex.width, mTex.height);

        // ja and ko use their yes images at the same spot and size as the English ok button.
        if (GameEngine.prefLang.contains("en")) btn1 = new TouchButton(gl, "ok_btn.png", 240, 403, 92, 50, true);
        else if (GameEngine.prefLang.contains("ja")) btn1 = new TouchButton(gl, "yes_ja.png", 240, 403, 92, 50, true);
        else if (GameEngine.prefLang.contains("ko")) btn1 = new TouchButton(gl, "yes_ko.png", 240, 403, 92, 50, true);

        TT1.resume(gl);
        TT1.textPaint.setTextSize(18f);
        TT1.textPaint.setAntiAlias(true);
        TT1.textPaint.setARGB(0xff, 0x44, 0x3f, 0x37);
        // The message is rasterized once here, after its paint size and colour are set.
        TT1.rasterize(gl);

        isConstructed = true;
	}

    @Override
	public void draw(GL10 gl) {
        if (!isConstructed) {
            resume(gl);
            return;
        }

        // Draw order sets the layering: tint, panel, icon, text and then the button on top.
        tintBatcher.beginBatch(tintTex);
        tintBatcher.drawSprite(240, 400, 480, 800, tintTexR);
        tintBatcher.endBatch();

        bgBatcher.beginBatch(bgTex);
        bgBatcher.drawSprite(240, 460, bgTex.width, bgTex.height, bgTexR);
        bgBatcher.endBatch();

        mBatcher.beginBatch(mTex);
        mBatcher.drawSprite(240, 501, mTex.width, mTex.height, mTexR);
        mBatcher.endBatch();

        TT1.draw(gl, 240, 450);

		// draw buttons
		if (btn1 != null) btn1.draw(gl);
	}

	@Override
	public void inputProc() {
        if (GameEngine.mTouchHandler == null) return;

		List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);

		// Every touch-up on the button closes the screen, and press and drag keep its visual state
		// in step.
		for (TouchEvent touchEvent : mTE) {
			if (touchEvent.type == TouchEvent.TOUCH_UP)
			{
				// btn1 is null-checked because no button is built for languages other than en, ja
				// and ko.
				if (btn1 != null && btn1.onTouchUpConfirm(touchEvent.x, touchEvent.y)) nextScreen();
			}

			if (touchEvent.type == TouchEvent.TOUCH_DOWN)
			{
				if (btn1 != null) btn1.onTouchDown(touchEvent.x, touchEvent.y);
			}

			if (touchEvent.type == TouchEvent.TOUCH_DRAGGED)
			{
				if (btn1 != null) btn1.onTouchDrag(touchEvent.x, touchEvent.y);
			}
		}
	}

    public void nextScreen() {
        GameEngine.GEOQueueREMOVE(this);
    }
}
