/*
 * Checks that game state survives an exit and relaunch, that pausing freezes the simulation while
 * resuming restarts it with new textures, and that a recreated activity keeps working with the
 * same running engine. Each test starts from English preferences and first waits for ScreenMain.
 */
package com.valnovia.marimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

public class PersistTest extends GameTest {

	@Override
	void prefs(SharedPreferences.Editor editor) {
		english(editor);
	}

	@Test
	public void exitAndRelaunchKeepsTheRoomAndStats() {
		waitFor("ScreenMain");
		equip(new GOlamp(main().lsScreenMain, "6000"));
		equip(new GOcontainer_deco_1(main().lsScreenMain, "5500"));
		marimo().width = marimo().height = 40;
		marimo().marimoHealth = 60;
		Phone.idle(300);

		phone.exit();
		MainActivity.mGameEngine = null; // a new process
		phone.start();
		waitFor("ScreenMain");
		// Layer 15 holds the lamp and layer 8 the bowl decoration, so both equipped items must
		// come back from storage with their skus.
		assertEquals("6000", main().lsScreenMain.getLayer(15).sku);
		assertEquals("5500", main().lsScreenMain.getLayer(8).sku);
		assertEquals(40, marimo().width, 0);
		assertEquals(60, marimo().marimoHealth);
		assertEquals("en", GameEngine.prefLang);
		// the bowl's outline came back, so the marimo still moves and can be dragged
		assertTrue(bowl().polygonBoundry != null);
		marimo().marimoHealth = 0; // stays where it is dragged
		drag(240, 250, 300, 250);
		// The marimo must end exactly at the drag's end point, x 300, which needs the restored
		// outline.
		assertEquals(300, marimo().x, 0);
	}

	@Test
	public void pauseStopsTheSimulationAndResumeReloadsTheScreens() {
		waitFor("ScreenMain");
		marimo().x = 240;
		marimo().y = 280;
		int texture = marimo().mTex.textureId;
		phone.controller.pause();
		Phone.idle(200);
		float y = marimo().y;
		Phone.idle(500);
		// While paused, y must not change at all over half a second, so the sinking has stopped.
		assertEquals(y, marimo().y, 0);

		phone.controller.resume();
		Phone.idle(500);
		// After resume the marimo moves again, and its texture gets a new id, which shows the
		// textures were loaded anew.
		assertNotEquals(y, marimo().y, 0.01);
		assertNotEquals(texture, marimo().mTex.textureId);
	}

	@Test
	public void aRecreatedActivityReconnectsToTheLiveEngine() {
		waitFor("ScreenMain");
		ScreenMain main = main();
		phone.controller.recreate();
		Phone.idle(500);
		// This compares identity, not equality: the recreated activity must hold the very same
		// ScreenMain object.
		assertTrue(main == main());
		tap(144, 50);
		assertFalse(GameEngine.isGETSPaused);
		assertEquals(100, bowl().waterQuality);
		tap(48, 50);
		waitFor("ScreenMain > ScreenBonusDaily");
	}
}
