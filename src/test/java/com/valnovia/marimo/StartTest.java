package com.valnovia.marimo;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Phone phone = new Phone();

	@Before
	public void launch() {
		MainActivity.mGameEngine = null;
		GameEngine.GEOQueueCLEAR();
		GameEngine.mTouchHandler = null;
		//TMP GameServer.start();
		phone.start();
	}

	@After
	public void finish() {
		phone.exit();
	}

	@Test
	public void firstStartShowsTheLanguagePicker() {
		assertEquals("ScreenLangSelect", Phone.screens());
	}
}
