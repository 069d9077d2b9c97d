package com.valnovia.marimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game as a launch does, with the server stand-in, on a fresh install. A subclass
 * that overrides prefs() starts with those preferences; toMain() passes the picker and splash.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	Phone phone = new Phone();

	void prefs(SharedPreferences.Editor editor) {
	}

	@Before
	public void launch() {
		MainActivity.mGameEngine = null;
		GameEngine.GEOQueueCLEAR();
		GameEngine.mTouchHandler = null;
		GameServer.start();
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit();
		prefs(editor);
		editor.commit();
		phone.start();
	}

	@After
	public void finish() {
		if (!phone.controller.get().isFinishing()) phone.exit();
	}

	/** Starts in English with the main screen's help seen, and waits for the main screen. */
	static void english(SharedPreferences.Editor editor) {
		editor.putString("prefLang", "en").putBoolean("help_main_viewed", true);
	}

	static void tap(float x, float y) {
		Phone.touch(x + "," + y, null);
	}

	/** A quick tap: down, 100 ms, up; a test then polls for what it does. */
	static void press(float x, float y) {
		float[] p = Phone.point(x + "," + y);
		long down = SystemClock.uptimeMillis();
		Phone.send(down, MotionEvent.ACTION_DOWN, p[0], p[1]);
		Phone.idle(100);
		Phone.send(down, MotionEvent.ACTION_UP, p[0], p[1]);
		Phone.idle(100);
	}

	/** Waits up to 10 s for the condition. */
	static void until(String what, BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Phone.idle(100);
		assertTrue(what, condition.getAsBoolean());
	}

	static void drag(float x1, float y1, float x2, float y2) {
		Phone.touch(x1 + "," + y1, x2 + "," + y2);
	}

	/** Waits up to 10 s for the screen queue to read exactly so, its top screen built and taking taps. */
	static void waitFor(String screens) {
		for (int i = 0; i < 100 && !(Phone.screens().equals(screens) && GameEngine.GEOQueue.peekLast().isConstructed); i++) Phone.idle(100);
		assertEquals(screens, Phone.screens());
	}

	static ScreenMain main() {
		ScreenMain main = (ScreenMain) GameEngine.GEOQueueGETScreenMain();
		if (main == null) fail("no ScreenMain in " + Phone.screens());
		return main;
	}

	/**
	 * Puts the object into its layer as the shop's equip does: under the queue's lock (the shop
	 * runs on the simulation thread, which holds it), with the main screen unconstructed so the
	 * next frame resumes every layer before drawing; then waits for that resume.
	 */
	static void equip(InGameObject igo) {
		synchronized (GameEngine.GEOQueue) {
			main().isConstructed = false;
			main().lsScreenMain.setIGO(igo);
		}
		// The resume builds new buttons, so a touch during it would be lost.
		until("main screen resumed", () -> main().isConstructed);
	}

	static GOmarimo marimo() {
		return (GOmarimo) main().lsScreenMain.getLayer(12);
	}

	static GOcontainer bowl() {
		return (GOcontainer) main().lsScreenMain.getLayer(13);
	}
}
