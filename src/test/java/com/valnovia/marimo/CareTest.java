/*
 * Every test starts from the main screen in English and drives it with taps and presses given in
 * game coordinates. It then polls with until or waitFor before asserting, because the feeding and
 * animations change state on the game's own threads. Stats are written straight into the marimo at
 * layer 12 and the bowl at layer 13 to force a branch. The server's balance can be overridden
 * through a system property that the after-step clears. The rule tests call the marimo and bowl
 * methods directly, some on objects built outside the screen.
 */
package com.valnovia.marimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Caring for the marimo on the main screen: feed, water, meds, death and restart, the bowl's
 * growth limit, the lamp and the day penalty. Each job is played through MainActivity and the
 * server stand-in; the tests set the marimo's stats where a branch needs them.
 */
public class CareTest extends GameTest {
	/**
	 * Milliseconds in a day, used to back-date the care timestamps.
	 */
	static final long DAY = 86400000L;

	@Override
	void prefs(SharedPreferences.Editor editor) {
		english(editor);
	}

	@Before
	public void toMain() {
		waitFor("ScreenMain");
	}

	@After
	public void restoreServer() {
		// System properties are JVM-wide, so without this a balance set by one test would carry
		// over to the tests after it.
		System.clearProperty("marimo.server.balance");
	}

	static int balance() {
		// Queried anew on each call, so it shows the server's figure after a cure or after a
		// property override.
		return new Networking().clientPullCreditBalance();
	}

	// ------------------------------------------------------------------ feed

	@Test
	public void feedShowsTheDailyBonusOnceADayAndFeedsAndGrows() throws InterruptedException {
		marimo().marimoHealth = 80;
		// A press is a down, 100 ms, an up and another 100 ms, and then the test watches
		// feedingMarimo turn on while the suns play.
		press(48, 50);
		until("suns", () -> bowl().feedingMarimo);
		waitFor("ScreenMain > ScreenBonusDaily");
		ScreenBonusDaily bonus = (ScreenBonusDaily) GameEngine.GEOQueue.peekLast();
		// The first feeding of the day gives bonus level 1.
		assertEquals(1, bonus.bonusLevel);
		// the check-in thread queues the bonus, then feeds and grows
		main().feederThread.join(5000);
		// Feeding costs the water 5, and with health 80, which is above fifty, it adds 5 health
		// and grows 2.5%: 25 * 1.025 = 25.625.
		assertEquals(95, bowl().waterQuality);
		assertEquals(85, marimo().marimoHealth);
		assertEquals(25f * 1.025f, marimo().width, 0.001f);
		tap(100, 700);
		waitFor("ScreenMain");

		until("suns over", () -> !bowl().feedingMarimo);
		// A second feeding on the same day brings no bonus screen, and the water drops another 5,
		// but health and size stay where they were.
		press(48, 50);
		until("suns", () -> bowl().feedingMarimo);
		main().feederThread.join(5000);
		// Leaves the game time to queue a bonus screen, so the next assertion would catch one that
		// came late.
		Phone.idle(300);
		assertEquals("ScreenMain", Phone.screens());
		assertEquals(90, bowl().waterQuality);
		assertEquals(85, marimo().marimoHealth);
		assertEquals(25f * 1.025f, marimo().width, 0.001f);
	}

	@Test
	public void feedingASickMarimoShowsItIsSick() {
		marimo().marimoHealth = 30;
		tap(48, 50);
		// At health 30, feeding gives neither health nor growth; the bonus screen still comes
		// first, with the sick notice above it.
		waitFor("ScreenMain > ScreenBonusDaily > ScreenMarimoSick");
		assertEquals(30, marimo().marimoHealth);
		assertEquals(25f, marimo().width, 0.001f);
		// Each OK at 240,403 closes only the top screen.
		tap(240, 403);
		waitFor("ScreenMain > ScreenBonusDaily");
		tap(240, 403);
		waitFor("ScreenMain");
	}

	@Test
	public void feedingADeadMarimoShowsItIsDead() {
		marimo().marimoHealth = 0;
		tap(48, 50);
		// A dead marimo gets no daily bonus, and its water is left at 100.
		waitFor("ScreenMain > ScreenMarimoDead");
		Phone.idle(1000);
		assertEquals("ScreenMain > ScreenMarimoDead", Phone.screens());
		assertEquals(100, bowl().waterQuality);
	}

	// ------------------------------------------------------------------ water

	@Test
	public void waterChangeShowsStarsAndCleansTheWater() {
		bowl().setWaterQuality(7);
		press(144, 50);
		until("stars", () -> bowl().changingWater);
		until("stars over", () -> !bowl().changingWater);
		assertEquals(100, bowl().waterQuality);
		assertEquals("ScreenMain", Phone.screens());
	}

	// ------------------------------------------------------------------ meds

	@Test
	public void medsForAHealthyMarimoAreNotNeeded() {
		// 51 is the lowest health that counts as not needing meds.
		marimo().marimoHealth = 51;
		tap(240, 50);
		waitFor("ScreenMain > ScreenCureNotNeeded");
		tap(240, 403);
		waitFor("ScreenMain");
		assertEquals(51, marimo().marimoHealth);
	}

	@Test
	public void medsCureASickMarimoForThousandCredits() {
		marimo().marimoHealth = 50;
		tap(240, 50);
		waitFor("ScreenMain > ScreenCureConfirm");
		tap(308, 403);
		waitFor("ScreenMain > ScreenCureSuccess");
		// The cure takes health from 50 to 75 and takes 1000 of the 5000 credits.
		assertEquals(75, marimo().marimoHealth);
		assertEquals(4000, balance());
		// The crosses animation starts only after this OK, so the test presses and then polls
		// curingMarimo.
		press(240, 403);
		until("crosses", () -> bowl().curingMarimo);
		waitFor("ScreenMain");
	}

	@Test
	public void medsNoClosesTheOffer() {
		marimo().marimoHealth = 1;
		tap(240, 50);
		waitFor("ScreenMain > ScreenCureConfirm");
		tap(177, 403);
		waitFor("ScreenMain");
		assertEquals(1, marimo().marimoHealth);
		// Saying no leaves both the health and the 5000 credits alone.
		assertEquals(5000, balance());
	}

	@Test
	public void medsWithoutEnoughCreditsOfferTheCreditShop() {
		// 999 is one short of the 1000-credit cure, so yes leads to the not-enough-credits screen.
		System.setProperty("marimo.server.balance", "999");
		marimo().marimoHealth = 20;
		tap(240, 50);
		waitFor("ScreenMain > ScreenCureConfirm");
		tap(308, 403);
		waitFor("ScreenMain > ScreenCureInsuffCredits");
		assertEquals(20, marimo().marimoHealth);
		assertEquals(999, balance());
		// Here 308,403 is the yes that opens the credit shop.
		tap(308, 403);
		// ScreenShopBuyCredits opens; with the billing stand-in unavailable it hands over at once
		// to ScreenIAPNotAvailable, the only screen that queues that notice.
		waitFor("ScreenMain > ScreenIAPNotAvailable");
	}

	@Test
	public void medsInsufficientCreditsNoCloses() {
		System.setProperty("marimo.server.balance", "0");
		marimo().marimoHealth = 20;
		tap(240, 50);
		waitFor("ScreenMain > ScreenCureConfirm");
		tap(308, 403);
		waitFor("ScreenMain > ScreenCureInsuffCredits");
		tap(177, 403);
		waitFor("ScreenMain");
	}

	// ------------------------------------------------------------------ death and restart

	@Test
	public void deadYesStartsOverWithAFreshMarimoInTheDefaultRoom() {
		// Kept so the test can show that the restart builds a new ScreenMain rather than resetting
		// this one.
		ScreenMain before = main();
		marimo().marimoHealth = 0;
		marimo().width = marimo().height = 60f;
		bowl().setWaterQuality(12);
		// Equips a background other than the default, so the test can see the restart put the
		// default layers back.
		equip(new GObackground(main().lsScreenMain, "1001"));
		tap(240, 50);
		waitFor("ScreenMain > ScreenMarimoDead");
		tap(308, 403);
		waitFor("ScreenMain");
		assertNotSame(before, main());
		assertEquals(100, marimo().marimoHealth);
		assertEquals(25f, marimo().width, 0.001f);
		assertEquals(100, bowl().waterQuality);
		LayerModel layers = main().lsScreenMain;
		// The room after a restart: each sku sits in the slot at the same index, and slot 15 is
		// empty.
		String[] skus = { "1000", "2000", "3000", "100", "5000", "7000" };
		int[] slots = { 0, 3, 4, 12, 13, 16 };
		for (int i = 0; i < slots.length; i++) assertEquals(skus[i], layers.getLayer(slots[i]).sku);
		assertTrue(layers.isLayerBlank(15));
		// the fresh marimo can be fed again
		tap(48, 50);
		waitFor("ScreenMain > ScreenBonusDaily");
	}

	@Test
	public void deadNoClosesTheNotice() {
		marimo().marimoHealth = 0;
		tap(240, 50);
		waitFor("ScreenMain > ScreenMarimoDead");
		tap(177, 403);
		waitFor("ScreenMain");
		// Declining the restart leaves the dead marimo as it was.
		assertEquals(0, marimo().marimoHealth);
	}

	// ------------------------------------------------------------------ growth limit

	@Test
	public void growthPastTheBowlsLimitIsCappedWithANotice() {
		// 79 grown by 2.5% would be 80.975, past the cap of 80 for the current bowl, so it is
		// clamped to 80 and the notice is queued.
		marimo().width = marimo().height = 79f;
		tap(48, 50);
		waitFor("ScreenMain > ScreenBonusDaily > ScreenContainerTooSmallForGrowth");
		assertEquals(80f, marimo().width, 0f);
		assertEquals(80f, marimo().height, 0f);
		tap(240, 403);
		waitFor("ScreenMain > ScreenBonusDaily");
	}

	// ------------------------------------------------------------------ lamp

	@Test
	public void tapOnTheLampTogglesIt() {
		GOlamp lamp = new GOlamp(main().lsScreenMain, "6000");
		equip(lamp);
		// the lamp's images came from the server stand-in
		assertTrue(new java.io.File(GameEngine.mActivity.getFilesDir(), "6000LampOn.png").isFile());
		assertTrue(new java.io.File(GameEngine.mActivity.getFilesDir(), "6000.png").isFile());
		assertFalse(lamp.lampStatus);
		// 400,240 lands on the lamp and toggles it each time; 200,600 lies outside it and changes
		// nothing.
		tap(400, 240);
		assertTrue(lamp.lampStatus);
		tap(400, 240);
		assertFalse(lamp.lampStatus);
		tap(200, 600);
		assertFalse(lamp.lampStatus);
		assertEquals("ScreenMain", Phone.screens());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void theDayPenaltyCountsWholeDaysOnlyOnceADay() {
		GOmarimo marimo = marimo();
		GOcontainer bowl = bowl();
		// One and a half days ago; the penalty counts whole days, so this comes to one day.
		long then = System.currentTimeMillis() - DAY - DAY / 2;
		bowl.waterLastChanged = bowl.waterLastDegraded = then;
		marimo.marimoLastPenalty = then;
		marimo.marimoLastFed = then;
		// 1 whole day: 5 for hunger, (1.05 - 1) * 100 = 5 for the water; the water loses 5
		until("a day's penalty", () -> marimo.marimoHealth == 90);
		assertEquals(95, bowl.waterQuality);
		// the penalty clock restarted: no second penalty for the same day
		Phone.idle(500);
		assertEquals(90, marimo.marimoHealth);
		assertEquals(95, bowl.waterQuality);
	}

	@Test
	public void aTapDuringTheTopScreensTurnWaitsForItAndMissesTheMainScreen() {
		// The settings button's game-space point, turned into the screen coordinates that a
		// MotionEvent carries.
		float[] settings = Phone.point("432,50");
		// A screen pushed above ScreenMain that takes the events with isgame set and sends one tap
		// while it does so.
		var busy = new GameEngineObject() {
			volatile boolean tapped;

			public void resume(GL10 gl) {
			}

			public void draw(GL10 gl) {
			}

			public void simulate() {
			}

			public void inputProc() {
				// With isgame set, this sets GameEngine.inputConsumed, which holds back the tap
				// sent just below.
				GameEngine.mTouchHandler.getTouchEvents(true);
				// Only the first call sends a tap, so exactly one down and up pair goes out.
				if (tapped) return;
				tapped = true;
				// the settings tap lands while this screen still handles its events
				long down = SystemClock.uptimeMillis();
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
					MotionEvent e = MotionEvent.obtain(down, down, action, settings[0], settings[1], 0);
					GameEngine.mTouchHandler.onTouch(GameEngine.glView, e);
					e.recycle();
				}
			}
		};
		GameEngine.GEOQueueADD(busy);
		until("the tap handed out", () -> busy.tapped);
		// Leaves several frames in which the held tap could reach ScreenMain and open the
		// settings.
		Phone.idle(500);
		// Taken off before the check, so ScreenMain stands alone in the queue.
		GameEngine.GEOQueueREMOVE(busy);
		assertEquals("ScreenMain", Phone.screens());
	}

	@Test
	public void noPenaltyWithinADayOfFeeding() {
		GOmarimo marimo = marimo();
		GOcontainer bowl = bowl();
		// The penalty clock is three days old, but the marimo was fed and the water changed half a
		// day ago, so nothing is taken off.
		marimo.marimoLastPenalty = System.currentTimeMillis() - 3 * DAY;
		marimo.marimoLastFed = System.currentTimeMillis() - DAY / 2;
		bowl.waterLastChanged = bowl.waterLastDegraded = System.currentTimeMillis() - DAY / 2;
		Phone.idle(500);
		assertEquals(100, marimo.marimoHealth);
		assertEquals(100, bowl.waterQuality);
	}

	@Test
	public void aNewMarimoAndBowlLeftForTwoDaysLoseTwoDaysPenalty() {
		// Back-dates the saved times and removes the last-penalty and last-degraded keys before
		// the marimo and bowl below are built from these values.
		RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit()
				.putLong("marimoLastFed", System.currentTimeMillis() - 2 * DAY).remove("marimoLastPenalty")
				.putLong("waterLastChanged", System.currentTimeMillis() - 2 * DAY).remove("waterLastDegraded").commit();
		GOcontainer bowl = new GOcontainer(main().lsScreenMain, "5000");
		equip(bowl);
		GOmarimo marimo = new GOmarimo(main().lsScreenMain, "100");
		equip(marimo);
		// 2 days: 10 for hunger, (1.05^2 - 1) * 100 = 10 for the water; the water loses 10
		until("two days' penalty", () -> marimo.marimoHealth == 80);
		assertEquals(90, bowl.waterQuality);
	}

	@Test
	public void aNewBowlKeepsTheWaterChangedThisSession() {
		// Both the saved value and the live bowl are at 40, so the new bowl can only show 100 if
		// it keeps this session's water change.
		GameEngine.mPrefEditor.putInt("waterQuality", 40).commit();
		bowl().waterQuality = 40;
		tap(144, 50);
		until("water changed", () -> bowl().waterQuality == 100 && !bowl().changingWater);
		equip(new GOcontainer(main().lsScreenMain, "5000"));
		assertEquals(100, bowl().waterQuality);
	}

	@Test
	public void poorWaterAddsToTheMissedFeedingPenalty() {
		RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit()
				.putLong("marimoLastFed", System.currentTimeMillis() - 2 * DAY).remove("marimoLastPenalty").commit();
		// 40 below full water; that shortfall is added to the health penalty.
		bowl().waterQuality = 60;
		GOmarimo marimo = new GOmarimo(main().lsScreenMain, "100");
		equip(marimo);
		// 10 for hunger, 10 for the two days and 40 for the water lost
		until("the water's penalty", () -> marimo.marimoHealth == 40);
	}

	@Test
	public void healthAndWaterQualityStayWithinZeroAndHundred() {
		GOmarimo marimo = new GOmarimo(main().lsScreenMain, "100");
		// 98 + 5 stops at 100, and 3 - 5 stops at 0.
		marimo.marimoHealth = 98;
		marimo.incSafeMarimoHealth(5);
		assertEquals(100, marimo.marimoHealth);
		marimo.marimoHealth = 3;
		marimo.decSafeMarimoHealth(5);
		assertEquals(0, marimo.marimoHealth);

		GOcontainer bowl = new GOcontainer(main().lsScreenMain, "5000");
		bowl.waterQuality = 3;
		bowl.decSafeWaterQuality(5);
		assertEquals(0, bowl.waterQuality);
		bowl.waterQuality = 98;
		// A water change from 98 ends at 100, not above it.
		bowl.changeWaterNow();
		assertEquals(100, bowl.waterQuality);
	}

	@Test
	public void feedingAddsHealthOnlyAboveFifty() {
		GOmarimo marimo = new GOmarimo(main().lsScreenMain, "100");
		// At 50, feeding adds nothing; at 51 it adds 5, giving 56; the cure then gives 75 from 56,
		// not 56 + 25 = 81.
		marimo.marimoHealth = 50;
		marimo.feedNow();
		assertEquals(50, marimo.marimoHealth);
		marimo.marimoHealth = 51;
		marimo.feedNow();
		assertEquals(56, marimo.marimoHealth);
		marimo.triggerMarimoCure();
		assertEquals(75, marimo.marimoHealth);
	}

	@Test
	public void theCureIsOfferedFromFiftyDown() {
		// Each health goes with the screen at the same index: 51 and up gets the not-needed
		// notice, 1 to 50 the confirm, and 0 the dead notice.
		int[] healths = { 100, 51, 50, 1, 0 };
		String[] screens = { "ScreenCureNotNeeded", "ScreenCureNotNeeded", "ScreenCureConfirm", "ScreenCureConfirm", "ScreenMarimoDead" };
		for (int i = 0; i < healths.length; i++) {
			marimo().marimoHealth = healths[i];
			tap(240, 50);
			waitFor("ScreenMain > " + screens[i]);
			// The notice is taken off the queue directly, so the loop does not depend on where
			// each notice puts its buttons.
			GameEngine.GEOQueueREMOVE(GameEngine.GEOQueue.peekLast());
			waitFor("ScreenMain");
		}
	}

	@Test
	public void growthIsTwoAndAHalfPercentAboveFiftyAndCappedByTheBowl() {
		LayerModel layers = main().lsScreenMain;
		// The marimo is built outside the layers; its cap comes from the igo_size of the bowl at
		// layer 13.
		GOmarimo marimo = new GOmarimo(layers, "100");
		GOcontainer bowl = bowl();
		marimo.marimoHealth = 50;
		// At 50 it does not grow; at 51 it grows 2.5%, so 25 * 1.025 = 25.625 in both width and
		// height.
		marimo.triggerMarimoGrowth();
		assertEquals(25f, marimo.width, 0f);
		marimo.marimoHealth = 51;
		marimo.triggerMarimoGrowth();
		assertEquals(25.625f, marimo.width, 0.0001f);
		assertEquals(25.625f, marimo.height, 0.0001f);

		int[] sizes = { 1, 2, 3 };
		// The cap for each bowl size at the same index: size 1 gives 80, size 2 gives 120, size 3
		// gives 200.
		float[] caps = { 80f, 120f, 200f };
		for (int i = 0; i < sizes.length; i++) {
			bowl.igo_size = sizes[i];
			// One below the cap grows past it and is clamped to the cap, with a notice.
			marimo.width = marimo.height = caps[i] - 1f;
			marimo.triggerMarimoGrowth();
			assertEquals(caps[i], marimo.width, 0f);
			assertEquals(caps[i], marimo.height, 0f);
			// Picked so that 2.5% growth stays under the cap: for 80, (80 / 1.025 - 1) * 1.025 =
			// 78.975, and no notice is queued.
			marimo.width = marimo.height = caps[i] / 1.025f - 1f;
			marimo.triggerMarimoGrowth();
			assertTrue(marimo.width < caps[i]);
			marimo.width = marimo.height = 10f;
			// From 10, growImmediatePercent with the cap as its argument has to end exactly on the
			// cap.
			marimo.growImmediatePercent(caps[i]);
			assertEquals(caps[i], marimo.width, 0f);
		}
		// Size 0 has no cap: 300 * 1.025 = 307.5, and no notice is queued.
		bowl.igo_size = 0;
		marimo.width = marimo.height = 300f;
		marimo.triggerMarimoGrowth();
		assertEquals(307.5f, marimo.width, 0.001f);
		// Set back to size 1, the size whose cap of 80 the other tests expect.
		bowl.igo_size = 1;

		// one notice for each capped growth, none for the others
		int notices = 0;
		for (GameEngineObject o : GameEngine.GEOQueue) {
			if (o instanceof ScreenContainerTooSmallForGrowth) notices++;
		}
		// Two capped growths for each of the three bowl sizes, so six notices.
		assertEquals(6, notices);
	}
}
