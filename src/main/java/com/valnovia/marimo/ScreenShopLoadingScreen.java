/*
 * Shows a white screen with a looping 32x32 loading animation while a shop screen, named by its
 * fully qualified class name, is built on a background thread. The first full draw sets isDrawn.
 * The next simulate call then starts one thread that loads the class, calls its first declared
 * constructor with this loading screen, and queues the result in GameEngine. ScreenShopMain, for
 * one, calls beginTransition at the end of its resume, which removes this screen from the queue; a
 * touch-up also removes it.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenShopLoadingScreen extends GameEngineObject {
    /** A screen class that is meant to load the shop screens in a seperate thread while displaying a loading sign. **/

    TextureRegionAnimator loadingAnimation;
    Texture mTex;
    SpriteBatcher batcher;

    float splashAlpha = 1f;
    long delayTime;

    boolean underLoaded = false;
    boolean isDrawn = false;
    boolean nextScreenConstructed = false;

    TextureText statusText = null;
    boolean hasStatusText = false;
    boolean updateStatusText = false;

    String statusTextLine = "";
    boolean constructedStatusText = false;

    String nextScreenString;
    /**
     * Holds this instance so the anonymous Runnable in simulate can pass the loading screen
     * itself, not the Runnable, to the new screen's constructor.
     */
    GameEngineObject thisScreen;

    public ScreenShopLoadingScreen(String nextScreenString) {
        this.nextScreenString = nextScreenString;
        this.thisScreen = this;
    }
    public void simulate(){
        // Waiting for isDrawn puts the loading sign on screen before the slow construction starts.
        // nextScreenConstructed is set on this thread right after start, so the thread is started
        // only once.
        if (isDrawn && !nextScreenConstructed) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class<?> newScreen = Class.forName(nextScreenString);
                        // Each reflective failure is only printed, so on error no screen is queued
                        // and this screen stays until a touch-up removes it.
                        GameEngine.GEOQueueADD((GameEngineObject) newScreen.getDeclaredConstructors()[0].newInstance(thisScreen));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            nextScreenConstructed = true;
        }
    }

    public void resume(GL10 gl) {
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher = new SpriteBatcher(gl, 5, false);

        mTex = new Texture(gl, "loading_anim.png");
        loadingAnimation = new TextureRegionAnimator(mTex, 0, 0, 32, 32, 0, 5, true);

        // Status text is rasterized only after enableStatusText has set hasStatusText;
        // constructedStatusText then lets draw show it.
        if (hasStatusText) {
            statusText = new TextureText(statusTextLine);
            statusText.resume(gl);
            statusText.textPaint.setTextSize(12f);
            statusText.textPaint.setAntiAlias(true);
            statusText.textPaint.setARGB(0xff, 0xcd, 0xcd, 0xcd);
            statusText.rasterize(gl);
            constructedStatusText = true;
        }


        isConstructed = true;
    }

    /**
     * Only stores the line and raises flags; the next draw sees updateStatusText and reruns
     * resume, which rebuilds the batcher, animation texture and text with the new line.
     */
    public void enableStatusText(String statusLine){
        hasStatusText = true;
        updateStatusText = true;
        statusTextLine = statusLine;
        if(DebugMode)Log.d(getClass().getName(), statusLine);
        return;
    }

    public void beginTransition(){
        nextScreen();
    }

    public void draw(GL10 gl) {
        if (isConstructed) {

            if (updateStatusText) {
                resume(gl);
                updateStatusText = false;
            }

            gl.glClearColor(1,1,1,1);
            gl.glClear(gl.GL_COLOR_BUFFER_BIT);

            batcher.beginBatch(mTex);
            batcher.drawSprite(240, 400,32,32, loadingAnimation.getTextureRegion());
            batcher.endBatch();
            loadingAnimation.nextFrame();

            if(constructedStatusText){
                statusText.draw(gl, 240, 300);
            }

            // Marks the first frame as shown, which unlocks simulate to start building the next
            // screen.
            if(!isDrawn)isDrawn = true;
        } else {
            resume(gl);
        }
    }

    public void inputProc(){
        if (GameEngine.mTouchHandler != null) {
            List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
            for (TouchEvent touchEvent : mTE) {
                if (touchEvent.type == TouchEvent.TOUCH_UP) {
                    // Any touch-up closes the loading screen, even while the next screen may still
                    // be under construction.
                    nextScreen();
                }
            }
        }
    }

    private void nextScreen() {
        GameEngine.GEOQueueREMOVE(this);
    }

}
