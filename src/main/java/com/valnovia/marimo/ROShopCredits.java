/*
 * Shows the player's credit balance as text anchored by its right edge at a fixed screen point,
 * and treats a rectangle around it as a press target. A background thread fetches the balance and
 * raises a volatile flag; the next draw on the GL thread sees the flag and re-rasterizes the text.
 * A press counts only if touch-down lands inside the box, no drag leaves it, and touch-up is
 * inside.
 */
package com.valnovia.marimo;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

public class ROShopCredits extends Renderable implements Serializable {
	volatile int creditBalance = 0;
	volatile boolean creditRefresh = false;
	boolean isActive = true;
	int touchableWidth = 134;
	int touchableHeight = 35;
	int rightAlignX = 455;
	int rightAlignY = 772;
	/**
	 * Centre of the touch box: 455 + 5 - 67 = 393, so it spans x 326 to 460.
	 */
	int x = rightAlignX + 5 - (touchableWidth / 2);
	int y = rightAlignY;
	
	
	boolean onTouchedDown = false;
	
	TextureText creditBalanceTT = new TextureText("---");
	
	
	/**
	 * Query the user Credit Balance from server on a background thread.
	 */
	public void clientPullCreditBalance() {
		(new Thread(new Runnable () {
			// entry point 
			public void run() {
				Networking mNet = new Networking();
				// The balance is written before the flag, so draw never sees the flag without the
				// new value.
				creditBalance = mNet.clientPullCreditBalance();
				creditRefresh = true;
			} //run()
		})).start();				
	}

	@Override
	public
	void resume(GL10 gl) {
		creditBalanceTT.resume(gl);
		creditBalanceTT.textPaint.setTextSize(24f);
		creditBalanceTT.textPaint.setAntiAlias(true);
		creditBalanceTT.textPaint.setARGB(0xff, 0xf5, 0xde, 0xb3);
		creditBalanceTT.rasterize(gl);
	}

	@Override
	public void draw(GL10 gl) {
		if (creditRefresh) {
			// The flag is cleared before the text is rebuilt, so a later fetch still triggers
			// another refresh.
			creditRefresh = false;
			creditBalanceTT.text = Integer.toString(creditBalance);
			creditBalanceTT.rasterize(gl);
			creditBalanceTT.resume(gl);
			creditBalanceTT.drawRightAnchor(gl, rightAlignX, rightAlignY);
			
		} else {
			creditBalanceTT.drawRightAnchor(gl, rightAlignX, rightAlignY);
		}
		
	}
	
	public boolean onTouchDown(float touchX, float touchY) {
		boolean status = false;
		if (isActive) {
			float hwidth = touchableWidth/2;
			// Integer division gives 17, not 17.5, so the box spans y 755 to 789.
			float hheight = touchableHeight/2;
			if (touchX >= (x - hwidth) && touchX <= (x + hwidth) && 
					touchY >= (y - hheight) && touchY <= (y + hheight)) {
				status = true;
				onTouchedDown = true;
			}
		} 
		return status;		
	}

	public boolean onTouchUpConfirm(float touchX, float touchY) {
		boolean status = false;
		float hwidth = touchableWidth/2;
		float hheight = touchableHeight/2;
		if (onTouchedDown && touchX >= (x - hwidth) && touchX <= (x + hwidth) && 
				touchY >= (y - hheight) && touchY <= (y + hheight)) {
			onTouchedDown = false;
			status = true;
		} 
		return status;
	}
	
	public void onTouchDrag(float touchX, float touchY) {
		float hwidth = touchableWidth/2;
		float hheight = touchableHeight/2;
		if (!(onTouchedDown && touchX >= (x - hwidth) && touchX <= (x + hwidth) && 
				touchY >= (y - hheight) && touchY <= (y + hheight))) {
				onTouchedDown = false;
		} 
	}

	
}
