package com.valnovia.marimo;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TestScreenSplash extends GameEngineObject {

    Texture logoTexture;
    FloatBuffer vertices;

    BindableVertices logoModel;
    int textureId;
    /**
     * This declares its own flag, which hides the inherited isConstructed. The methods in this
     * class read this one.
     */
    boolean isConstructed = false;
    long delayTime;
    
    //Sprite Mesh Data
    float posX = 0;
    float posY = 0;
    float posA = 480;
    float posB = 800;
    float alpha = 1;
    
    /**
     * Two triangles, 0-1-2 and 2-3-0, cover the four-corner quad.
     */
    short[] mIndices = new short[] { 0, 1, 2, 2, 3, 0 };
    /**
     * Each vertex is 8 floats: x, y, r, g, b, alpha, then two texture coordinates. Four vertices
     * make 32 floats.
     */
    float[] mFloat = new float[] {          
    		//Starting Pos    X   Y   R   G   B   Ax  Ay
            0,                      0,                         1,  1,  1,  alpha, 0,  1,
            posA,                      0,                         1,  1,  1,  alpha, 1,  1,
            posA,                      posB,                     1,  1,  1,  alpha, 1,  0,
            0,                      posB,                     1,  1,  1,  alpha, 0,  0
    };
    
    public TestScreenSplash() {
        delayTime = System.currentTimeMillis();
    }

    @Override
	public void simulate() {
    	
    	// Handle delayed transition to next screen
    	if (isConstructed && (System.currentTimeMillis() - delayTime) > 1000) {
			if(alpha > 0f){
				// Starting from 1, about 20 simulate calls bring alpha to 0. Float rounding can
				// leave the last uploaded alpha slightly below 0.
				alpha -= 0.05f; // fade-out step per frame
							
				// The array must be rebuilt because the field initialiser copied alpha's value.
				// Changing alpha alone does not change mFloat.
				mFloat = new float[] {          
			    		//Starting Pos    X   Y   R   G   B               Ax  Ay
			            posX,                    posY,                      1,  1,  1,  alpha,          0,  1,
			            posA,                    posY,                      1,  1,  1,  alpha,          1,  1,
			            posA,                    posB,                      1,  1,  1,  alpha,          1,  0,
			            posX,                    posB,                      1,  1,  1,  alpha,          0,  0
			    };
				logoModel.setVertices(mFloat, 0, mFloat.length);
			}else{
				// Remove Splash Screen obj from Array
				// Queue next test screen
				synchronized (GameEngine.GEOQueue) {
					GameEngine.GEOQueue.remove(this);
					GameEngine.GEOQueueADD(new TestScreenGEO());
				}
			}
    	}
    }

    @Override
	public void resume(GL10 gl) {
    	// Enable Blending
    	gl.glEnable(GL10.GL_BLEND);
    	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	
        // Load Textures
    	logoTexture = new Texture(gl, "test-texture.png");
    	logoModel = new BindableVertices(gl, 4, 6, true, true); // Create Model
        logoModel.setVertices(mFloat, 0, mFloat.length); // Load Mesh Data
        logoModel.setIndices(mIndices, 0, 6); // Load Vertex Index
        // The constructor above already cached this file name. Reload therefore reuses the cached
        // id instead of decoding again.
        logoTexture.reload(); // Load Texture from flash to video

        gl.glEnable(GL10.GL_TEXTURE_2D);

        logoTexture.bind();

        isConstructed = true;
    }

    @Override
	public void draw(GL10 gl) {
    	if(isConstructed){
    		// The colour buffer is cleared each frame, so the fading quad is blended over a blank
    		// screen rather than over the previous frame.
    		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            logoModel.bind();
            logoModel.draw(GL10.GL_TRIANGLES, 0, 6);
            logoModel.unbind();
    	}else{
    		resume(gl);
    	}
    }
    
    @Override
	public void inputProc(){
    	// stub
    }
}
