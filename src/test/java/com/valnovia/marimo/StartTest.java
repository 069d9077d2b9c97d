package com.valnovia.marimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void freshInstallShowsTheLanguagePicker() {
		assertEquals("ScreenLangSelect", Phone.screens());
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
}
