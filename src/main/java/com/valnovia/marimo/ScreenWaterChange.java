/*
 * Plays a short burst of twinkling stars that ends once every star has been removed or when the
 * screen is tapped. The constructor seeds 50 stars. simulate steps each star's alpha and adds
 * three more groups of 50, more than 100 ms apart. Each star holds this screen as parentCaller,
 * and through killStar the screen drops it from starList and leaves the queue once the list is
 * empty. resume loads both star textures and assigns them by starType.
 */
package com.valnovia.marimo;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

public class ScreenWaterChange extends GameEngineObject implements ROWaterStarsCallback {

	public ScreenWaterChange() {
		super();
		for (int i = 0; i < 50; i++) {
			ROWaterStars tmpStar = new ROWaterStars();
			tmpStar.parentCaller = this;
			// Seeded stars fall in x 90 to 390 and y 100 to 400, a 300x300 square around the
			// middle of the screen.
			tmpStar.x = ((float) Math.random() * 300) + 90;
			tmpStar.y = ((float) Math.random() * 300) + 100;
			// Type 0 or 1 with equal chance; textures are assigned later in resume, because they
			// do not exist yet in the constructor.
			tmpStar.starType = (Math.random() < 0.5 ? 0 : 1);
			starList.add(tmpStar);
		}

		starGroupTimer = System.currentTimeMillis();
	}

	private static final long serialVersionUID = 1L;
	int addedStars = 0;
	long starGroupTimer = 0;

	@Override
	public void simulate() {

		for (ROWaterStars tmpStar : starList) {

			// step RO
			tmpStar.stepAlpha();
		}

		// add up to 3 more groups of 50 stars, at least 100ms apart
		if (System.currentTimeMillis() - starGroupTimer > 100 && addedStars < 3) {
			addedStars++;
			for (int i = 0; i < 50; i++) {
				ROWaterStars tmpStar = new ROWaterStars();
				tmpStar.parentCaller = this;
				// Later stars spread over x 0 to 480 and y 130 to 630.
				tmpStar.x = ((float) Math.random() * 480);
				tmpStar.y = ((float) Math.random() * 500) + 130;
				tmpStar.starType = (Math.random() < 0.5 ? 0 : 1);
				// If resume has not run yet these textures are still null; the loop in resume then
				// assigns them to every star in the list.
				if (tmpStar.starType == 0) {
					tmpStar.starTex = starTex1;
					tmpStar.starTexR = starTexR1;
				} else {
					tmpStar.starTex = starTex2;
					tmpStar.starTexR = starTexR2;
				}
				starList.add(tmpStar);
			}

			starGroupTimer = System.currentTimeMillis();
		}
	}

	/**
	 * A concurrent queue because simulate and draw iterate it while stars are added and removed,
	 * and its iterators do not throw on concurrent change.
	 */
	ConcurrentLinkedQueue<ROWaterStars> starList = new ConcurrentLinkedQueue<ROWaterStars>();

	// Textures and their texture regions
	Texture starTex1;
	TextureRegion starTexR1;

	Texture starTex2;
	TextureRegion starTexR2;

	@Override
	public void killStar(ROWaterStars thisStar) {
		starList.remove(thisStar);
		// The screen removes itself only when the last star goes.
		if (starList.isEmpty()){
			GameEngine.GEOQueueREMOVE(this);
		}
	}

	@Override
	public void resume(GL10 gl) {

		starTex1 = new Texture(gl, "star01.png");
		starTexR1 = new TextureRegion(starTex1, 0, 0, 20, 20);

		starTex2 = new Texture(gl, "star02.png");
		starTexR2 = new TextureRegion(starTex2, 0, 0, 20, 20);

		for (ROWaterStars tmpStar : starList) {
			if (tmpStar.starType == 0) {
				tmpStar.starTex = starTex1;
				tmpStar.starTexR = starTexR1;
			} else {
				tmpStar.starTex = starTex2;
				tmpStar.starTexR = starTexR2;
			}
			tmpStar.resume(gl);
		}

		isConstructed = true;
	}

	@Override
	public void draw(GL10 gl) {
		if (isConstructed) {
			for (ROWaterStars tmpStar : starList) {
				tmpStar.draw(gl);
			}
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
			// Any release ends the effect early.
			if (touchEvent.type == TouchEvent.TOUCH_UP) {
				GameEngine.GEOQueueREMOVE(this);
			}
		}

	}

}
