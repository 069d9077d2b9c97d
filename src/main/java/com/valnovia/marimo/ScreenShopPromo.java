/*
 * Shows a shop promotion image, named by the JSON it is given, centred over a full-screen tint,
 * and closes on any touch-up. The constructor builds the image file name and passes it to
 * Networking. On the first draw, resume then loads a texture under that same name.
 */
package com.valnovia.marimo;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class ScreenShopPromo extends GameEngineObject {

    TextureRegion bgTexR, tintTexR;
    Texture bgTex, tintTex;
    SpriteBatcher bgBatcher, tintBatcher;

    long delayTime;

    float splashAlpha = 1f;
    String shopPromoImageFname;

    boolean isDrawn = false;
    boolean beginNextScreenTransition = false;
    boolean breif = false;

    final GameEngineObject GEOcallback;

    public ScreenShopPromo(JSONObject job) {
        GEOcallback = this;
        Networking mnet = new Networking();
        shopPromoImageFname = job.optString("shopPromoImage");
        // The suffix follows the first matching language among "en", "ja" and "ko"; "spring" with
        // a Japanese setting becomes "spring_ja.png", and with no match the name gets no suffix.
        if (GameEngine.prefLang.contains("en")) shopPromoImageFname += "_en.png";
        else if (GameEngine.prefLang.contains("ja")) shopPromoImageFname += "_ja.png";
        else if (GameEngine.prefLang.contains("ko")) shopPromoImageFname += "_ko.png";
        // Runs in the constructor, on whatever thread creates this screen, such as the promo
        // thread started by ScreenShopMain.
        mnet.clientPullPNGfName(shopPromoImageFname);
    }

    public void simulate() {
    }

    @Override
    public void beginTransition() {
        beginNextScreenTransition = true;
    }

    public void resume(GL10 gl) {
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        tintBatcher = new SpriteBatcher(gl, 1, false);
        tintTex = new Texture(gl, "bonus_tint.png");
        // The 4 by 4 tint region is stretched over the whole 480 by 800 screen, while the promo
        // image is drawn at its own texture size.
        tintTexR = new TextureRegion(tintTex, 0, 0, 4, 4);

        bgBatcher = new SpriteBatcher(gl, 1, false);
        bgTex = new Texture(gl, shopPromoImageFname);
        bgTexR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);

        isConstructed = true;
    }

    public void draw(GL10 gl) {
        if (isConstructed) {
            tintBatcher.beginBatch(tintTex);
            tintBatcher.drawSprite(240, 400, 480, 800, tintTexR);
            tintBatcher.endBatch();

            bgBatcher.beginBatch(bgTex);
            bgBatcher.drawSprite(240, 400, bgTex.width, bgTex.height, bgTexR);
            bgBatcher.endBatch();
        } else {
            resume(gl);
        }
    }

    public void inputProc() {
        if (GameEngine.mTouchHandler != null) {
            List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
            for (TouchEvent touchEvent : mTE) {
                if (touchEvent.type == TouchEvent.TOUCH_UP) {
                    // Any touch-up anywhere dismisses the promo.
                    nextScreen();
                }
            }
        }
    }

    public void nextScreen() {
        GameEngine.GEOQueueREMOVE(this);
    }

}
