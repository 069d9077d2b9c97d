package com.valnovia.marimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends GameTest {

	@Test
	public void freshInstallShowsTheLanguagePicker() {
		assertEquals("ScreenLangSelect", Phone.screens());
	}

	@Test
	public void aStoredEmptyLanguageShowsThePickerAgain() {
		phone.exit();
		MainActivity.mGameEngine = null; // a new process
		GameEngine.GEOQueueCLEAR();
		RuntimeEnvironment.getApplication().deleteFile("gamestate.dat");
		// read back from the file, the stored empty language is not the literal ""
		GameEngine.mPrefStore.edit().remove("prefLang").commit();
		GameEngine.mPrefStore.edit().putString("prefLang", new String("")).commit();
		phone.start();
		waitFor("ScreenLangSelect");
	}

	@Test
	public void englishLeadsThroughTheSplashToTheDefaultRoomWithHelp() {
		tap(240, 570);
		waitFor("ScreenMain");
		assertEquals("en", GameEngine.prefLang);
		LayerModel layers = main().lsScreenMain;
		String[] skus = { "1000", "2000", "3000", "100", "5000", "7000" };
		int[] slots = { 0, 3, 4, 12, 13, 16 };
		for (int i = 0; i < slots.length; i++) assertEquals(skus[i], layers.getLayer(slots[i]).sku);
		assertTrue(main().helpVisible);
		tap(240, 400);
		assertFalse(main().helpVisible);
		assertTrue(GameEngine.mPrefStore.getBoolean("help_main_viewed", false));
	}

	@Test
	public void theMarimoSinksAndIsDraggedOnlyInsideTheBowl() {
		tap(240, 570);
		waitFor("ScreenMain");
		tap(240, 400);
		marimo().x = 240;
		marimo().y = 300;
		marimo().xMo = marimo().yMo = 0; // the drift can't outweigh the sinking for half a second
		Phone.idle(500);
		assertTrue(marimo().y < 300);
		assertInside();

		marimo().marimoHealth = 0; // a dead marimo stays where it is dragged
		drag(240, 250, 300, 260);
		assertEquals(300, marimo().x, 0);
		assertEquals(260, marimo().y, 0);
		// the drag goes in steps of 10 towards x 140; from x 140 on the marimo would touch the outline
		drag(240, 250, 140, 250);
		assertEquals(150, marimo().x, 0);
		assertInside();
		// a drag outside the bowl leaves it where it is
		drag(440, 600, 460, 700);
		assertEquals(150, marimo().x, 0);
	}

	static void assertInside() {
		Circle circle = new Circle(marimo().x, marimo().y, marimo().width / 2);
		assertTrue(Intersector.isPointInPolygon(bowl().fPolygonBoundry, 0, bowl().fPolygonBoundry.length, circle.x, circle.y));
		assertFalse(GameEngine.overlaps(bowl().polygonBoundry, circle));
	}

	@Test
	public void aDisabledAccountIsToldSoAndOkClosesIt() {
		System.setProperty("marimo.server.disabled", "all");
		try {
			tap(240, 570);
			waitFor("ScreenMain");
			tap(240, 400);
			tap(336, 50);
			// the shop's two requests, its promotion and the balance, are each answered so
			waitFor("ScreenMain > ScreenShopMain > ScreenAccountDisabled > ScreenAccountDisabled");
			tap(240, 370);
			waitFor("ScreenMain > ScreenShopMain > ScreenAccountDisabled");
			tap(240, 370);
			waitFor("ScreenMain > ScreenShopMain");
		} finally {
			System.clearProperty("marimo.server.disabled");
		}
	}
}
