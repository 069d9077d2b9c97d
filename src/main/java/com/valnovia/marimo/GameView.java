/*
 * Renders the game on the GL thread. Each frame draws every object in GameEngine.GEOQueue in queue
 * order while holding the deque's monitor, serves a pending screenshot request, then sleeps so a
 * frame lasts about glSliceRate milliseconds. onSurfaceCreated publishes the GL handle to
 * GameEngine and calls resume(gl) on each queued object so it rebuilds its GL resources.
 * onSurfaceChanged sets a fixed 480x800 orthographic projection and creates the touch handler once
 * per engine view.
 */
package com.valnovia.marimo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public class GameView implements GLSurfaceView.Renderer {

	static final boolean logFPS = false;
	static int width = 0;
	static int height = 0;
	GameEngineObject mGEO;
    /**
     * Copied from GameEngine.DebugMode when this class initializes; later changes there are not
     * seen.
     */
    static boolean DebugMode = GameEngine.DebugMode;
	public GameView() {
		if (DebugMode) {
			Log.d(getClass().getName(), "Created");
		}
	}

    long frameSimStartTime;
	long frameTime = 0;
	long frameCount = 0;
    long simTime;
	int glSliceRate = 32; 

	@Override
	public void onDrawFrame(GL10 gl) {

		frameSimStartTime = System.currentTimeMillis();

		synchronized(GameEngine.GEOQueue) {
			// draw every game object
			Iterator<GameEngineObject> iterator = GameEngine.GEOQueue.iterator();
            while (iterator.hasNext()) {
                mGEO = iterator.next();
                mGEO.draw(gl);
            }
		}

		// Runs after all objects are drawn, so the capture holds the complete frame.
		if (GameEngine.saveScreenShot) {
			saveScreenShot(gl);
		}
		
		// leave some free resources for other threads / game objects
		try {
			// Pads each frame to glSliceRate ms: a 10 ms frame sleeps 22 ms, and a 40 ms frame
			// does not sleep, which caps the rate near 31 frames per second.
			simTime = System.currentTimeMillis() - frameSimStartTime;
			if( simTime < glSliceRate ) {
				Thread.sleep(glSliceRate - simTime);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		if (DebugMode) {
			Log.d(getClass().getName(), "onSurfaceChanged: " + width + "x" + height);
		}

		GameView.width = width;
		GameView.height = height;

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Game units run 0 to 480 across and 0 to 800 up from the bottom edge, whatever the
		// surface size. scaleX and scaleY convert screen pixels to those units; for example, a
		// 1080x1920 surface gives about 0.444 and 0.417.
		gl.glOrthof(0.0f, 480.0f, 0.0f, 800.0f, 1, -1);
		float scaleX = 480.0f / width;
		float scaleY = 800.0f / height;

		if (DebugMode) {
			Log.d(getClass().getName(), "scale:" + Float.toString(scaleX) + "x" + Float.toString(scaleY));
		}

		// Created only when null: glreconnect() nulls it so a new view gets one, but a later size
		// change on the same view keeps the first scale.
		if (GameEngine.mTouchHandler == null) {
			GameEngine.mTouchHandler = new TouchHandlerSingle(GameEngine.glView, scaleX, scaleY);
		}

		if (DebugMode) {
			Log.d(getClass().getName(), "view" + Integer.toString(GameEngine.glView.getWidth()) + Integer.toString(GameEngine.glView.getHeight()));
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		if (DebugMode) {
			Log.d(getClass().getName(), "onSurfaceCreated");
		}

		// Published for other code, then each queued object rebuilds its GL resources through
		// resume(gl).
		GameEngine.gl = gl;
		GameEngine.hasGL = true;
		
		synchronized(GameEngine.GEOQueue) {
			Iterator<GameEngineObject> iterator = GameEngine.GEOQueue.iterator();
            while (iterator.hasNext()) {
                mGEO = iterator.next();
                mGEO.resume(gl);
            }
		}
		
	}
	
	/**
	 * Uses the surface size stored by onSurfaceChanged, then clears the request before flagging
	 * completion.
	 */
	private void saveScreenShot(GL10 gl) {
		GameEngine.screenShot = SavePixels(0, 0, width, height, gl);
		GameEngine.saveScreenShot = false;
		GameEngine.saveScreenShotFinished = true;
		if (DebugMode) {
			Log.d(getClass().getName(), "screenShot filled");
		}
	}
	
    /**
     * Reads a w by h block as RGBA bytes and swaps red and blue in each int for Android's ARGB,
     * keeping alpha and green: 0xFF332211 becomes 0xFF112233. Rows are stored in reverse because
     * GL's origin is the bottom-left and Bitmap's is the top-left.
     */
    private Bitmap SavePixels(int x, int y, int w, int h, GL10 gl){    

        int b[]=new int[w*(y+h)];
        int bt[]=new int[w*h];
        IntBuffer ib=IntBuffer.wrap(b);
        ((Buffer) ib).position(0);

        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        for(int i=0, k=0; i<h; i++, k++)
        {//remember, that OpenGL bitmap is incompatible with Android bitmap and so, some correction need.        
            for(int j=0; j<w; j++)
            {
                int pix=b[i*w+j];
                int pb=(pix>>16)&0xff;
                int pr=(pix<<16)&0x00ff0000;
                int pix1=(pix&0xff00ff00) | pr | pb;
                bt[(h-k-1)*w+j]=pix1;
            } 
        }      

        return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
    } 
}
