/*
 * Exercises the in-game shop reached from ScreenMain's button at 336, 50. It covers the offline
 * notice, refused downloads, texture loading, the first-visit help and promo, buying and equipping
 * in each category, and the item slider's paging. Static helpers press fixed coordinates and poll
 * with until for the balance, preview name or layer contents, since these change asynchronously.
 * Every balance in the tests starts from 5000 credits for a fresh device and drops by each item's
 * cost in order.
 */
package com.valnovia.marimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

public class ShopTest extends GameTest {
	static final String SHOP = "ScreenMain > ScreenShopMain";

	@Rule
	public TestName name = new TestName();

	@Override
	void prefs(SharedPreferences.Editor editor) {
		english(editor);
		// Help overlays and the promo are met once, in the test of that job.
		if (!name.getMethodName().startsWith("firstVisit")) {
			editor.putBoolean("help_shop_viewed", true).putBoolean("help_cat_viewed", true).putLong("shopPromoDate", Long.MAX_VALUE);
		}
	}

	static ScreenShopMain shop(String screens) {
		waitFor("ScreenMain");
		press(336, 50);
		waitFor(screens);
		// The shop is the second entry of GEOQueue, after ScreenMain, even while the promo is
		// stacked above it; peekLast would give the promo instead.
		return (ScreenShopMain) GameEngine.GEOQueue.toArray()[1];
	}

	/** Opens a category from the shop and waits for its balance. */
	static <T extends GameEngineObject> T category(float x, float y, Class<T> type) {
		press(x, y);
		waitFor(SHOP + " > " + type.getSimpleName());
		T screen = type.cast(GameEngine.GEOQueue.peekLast());
		// A category counts as loaded once its balance text is no longer "---".
		until("balance shown", () -> !balance(screen).equals("---"));
		return screen;
	}

	/** A field the six category screens each declare. */
	static Object field(GameEngineObject screen, String name) {
		try {
			// getDeclaredField finds only fields declared on the screen's own class, not inherited
			// ones. Any reflection failure fails the test as an AssertionError.
			return screen.getClass().getDeclaredField(name).get(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static String balance(GameEngineObject screen) {
		return ((ROShopCredits) field(screen, "creditBalanceButton")).creditBalanceTT.text;
	}

	/** Buys the item shown at the server and waits for the balance it answers. */
	static void buy(GameEngineObject screen, String balance) {
		// Buy sits at x 240 on ScreenShopCatSpecial and at x 300 on the other categories.
		press(screen instanceof ScreenShopCatSpecial ? 240 : 300, 50);
		until("balance " + balance, () -> balance(screen).equals(balance));
	}

	/** Taps a slider tile (0..3 of the page shown) and waits for its name in the preview. */
	static void select(GameEngineObject screen, int tile, String name) {
		// Tiles are 115 pixels apart starting at x 67, so tile 1 is pressed at 182, tile 2 at 297
		// and tile 3 at 412.
		press(67 + 115 * tile, 200);
		until(name, () -> ((TextureText) field(screen, "itmNameTT")).text.equals(name));
	}

	static String layer(int slot) {
		// A blank slot reads as an empty string, so callers can compare with equals and need no
		// null check.
		return main().lsScreenMain.isLayerBlank(slot) ? "" : main().lsScreenMain.getLayer(slot).sku;
	}

	static void back(String screens) {
		// 30, 772 is the Back button on each of these screens.
		press(30, 772);
		waitFor(screens);
	}

	static float page(SOslider slider) {
		until("snapped", () -> !slider.snappingToTile);
		// The first tile's xOffset tells the page once snapping ends: 0 on the first page and -460
		// on the second.
		return slider.arrSOT.get(0).xOffset;
	}

	@Test
	public void storeOfflineShowsNoInternetUntilOk() {
		waitFor("ScreenMain");
		ConnectivityManager cm = (ConnectivityManager) GameEngine.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, pressing the shop button shows ScreenNoInternet instead of the
		// shop.
		shadowOf(cm).setActiveNetworkInfo(null);
		press(336, 50);
		waitFor("ScreenMain > ScreenNoInternet");
		press(240, 403);
		waitFor("ScreenMain");
	}

	@Test
	public void downloadsTheServerRefusesReportFailure() {
		waitFor("ScreenMain");
		assertNull(new Networking().clientPullCatagoryList(1)); // no such category
		assertFalse(new Networking().clientPullXML("4242")); // no such item
	}

	@Test
	public void aCorruptImageLeavesTheDecoderFreeAndADisposedImageLoadsAnew() throws Exception {
		waitFor("ScreenMain");
		byte[] png = Files.readAllBytes(Paths.get("assets/coin.png"));
		File cut = new File(GameEngine.extStoragePath + "4242.png");
		cut.getParentFile().mkdirs();
		// Keeps the PNG only up to 12 bytes past the first "IDAT" mark, which cuts the image data
		// short. ISO-8859-1 maps each byte to one char, so the string index is also the byte
		// index.
		Files.write(cut.toPath(), Arrays.copyOf(png, new String(png, "ISO-8859-1").indexOf("IDAT") + 12));
		new Texture(ShadowGLSurfaceView.gl, "4242.png", true);
		// The failed decode must have given back its bufSem permit. tryAcquire waits up to five
		// seconds, and the permit is released again so later loads still work.
		assertTrue("decoder free", GameEngine.bufSem.tryAcquire(5, TimeUnit.SECONDS));
		GameEngine.bufSem.release();

		Texture coin = new Texture(ShadowGLSurfaceView.gl, "coin.png");
		coin.dispose();
		// After dispose, loading coin.png again must create a new texture id instead of reusing
		// the disposed one.
		assertNotEquals(coin.textureId, new Texture(ShadowGLSurfaceView.gl, "coin.png").textureId);
	}

	@Test
	public void firstVisitShowsHelpAndPromoOnceThenBackCloses() throws InterruptedException {
		ScreenShopMain shop = shop(SHOP + " > ScreenShopPromo");
		assertTrue(shop.helpVisible);
		until("balance", () -> shop.creditBalanceButton.creditBalanceTT.text.equals("5000"));
		press(240, 400); // the promo takes the tap
		waitFor(SHOP);
		// Once the promo closes, the shop's help overlay is still shown, and the next press hides
		// it.
		assertTrue(shop.helpVisible);
		press(240, 400);
		until("shop help hidden", () -> !shop.helpVisible);
		press(52, 640); // the ribbon
		waitFor(SHOP + " > ScreenShopPromo");
		press(240, 400);
		ScreenShopCatFrame frames = category(330, 130, ScreenShopCatFrame.class);
		assertTrue(frames.helpVisible);
		press(240, 400);
		until("category help hidden", () -> !frames.helpVisible);
		back(SHOP);
		back("ScreenMain");
		// A second visit: neither help nor the promo comes back.
		ScreenShopMain again = shop(SHOP);
		// Waits up to ten seconds for the promo thread, so a promo shown late would still change
		// the screen path checked below.
		again.joPromoThread.join(10000);
		assertEquals(SHOP, Phone.screens());
		assertFalse(again.helpVisible);
		assertTrue(GameEngine.mPrefStore.getBoolean("help_cat_viewed", false));
	}

	@Test
	public void bowlsAreBoughtAndEquippedAskingFirstWhenTooSmall() {
		shop(SHOP);
		ScreenShopCatBowl bowls = category(330, 475, ScreenShopCatBowl.class);
		assertSame(bowls.parentCaller, bowls.mNet.mScreenShopLoadingScreen);
		SOtile first = bowls.mSlider.arrSOT.get(0), last = bowls.mSlider.arrSOT.get(4); // the default bowl
		// Reads the first tile's sku, name, layer type and cost, then the sku and cost of tile 4,
		// the default bowl, which shows as Free.
		assertEquals("5001 Small Cup Bowl 300, 5000 Free", first.GOsku + " " + first.GOname + " " + first.GOLayerTypeTT.text + " "
				+ first.GOCostTT.text + ", " + last.GOsku + " " + last.GOCostTT.text);
		// Opening the category must already have stored the first item's xml, image and shop
		// thumbnail in the app's files.
		for (String f : new String[] { "5001.xml", "5001.png", "5001shopThumb.png" }) assertTrue(f, GameEngine.mActivity.getFileStreamPath(f).exists());
		select(bowls, 1, "Round Bowl");
		until("preview", () -> bowls.itmTex.fname.equals("5002.png"));
		// Round Bowl is not owned yet, so Equip stays off until it is bought.
		assertFalse(bowls.btnEquip.isActive);
		// Round Bowl costs 800: 5000 - 800 = 4200.
		buy(bowls, "4200");
		// 180, 50 is Equip, and layer 13 holds the bowl.
		press(180, 50);
		until("equipped", () -> layer(13).equals("5002"));
		marimo().width = marimo().height = 100;
		select(bowls, 0, "Small Cup"); // size 1 holds up to 80
		// Small Cup costs 300: 4200 - 300 = 3900.
		buy(bowls, "3900");
		press(180, 50);
		waitFor(SHOP + " > ScreenShopCatBowl > ScreenBowlDownsizeConfirm");
		press(177, 403); // No
		waitFor(SHOP + " > ScreenShopCatBowl");
		// Saying No leaves the Round Bowl and the width of 100 as they were.
		assertEquals("5002 100.0", layer(13) + " " + marimo().width);
		press(180, 50);
		waitFor(SHOP + " > ScreenShopCatBowl > ScreenBowlDownsizeConfirm");
		press(308, 403); // Yes
		waitFor(SHOP + " > ScreenShopCatBowl");
		// Saying Yes shrinks the marimo to the small bowl's limit of 80, and health then reads 75.
		until("equipped and shrunk", () -> layer(13).equals("5001") && marimo().width == 80);
		assertEquals(75, marimo().marimoHealth);
		back(SHOP);
		back("ScreenMain");
		until("shown", () -> main().isConstructed);
		// Back on ScreenMain, the bowl draws the equipped sku's image, and the layers backup in
		// preferences comes to include 5001.
		assertEquals("5001.png", bowl().mTex.fname);
		until("saved", () -> GameEngine.mPrefStore.getString("mLayersBackup", "").contains("5001"));
	}

	@Test
	public void decoBowlEquipClearTooBigAndPastItsEnd() {
		shop(SHOP);
		ScreenShopCatDecoBowl deco = category(150, 300, ScreenShopCatDecoBowl.class);
		buy(deco, "5000"); // White Sand is free
		until("owned", () -> deco.btnEquip.isActive);
		press(180, 50);
		// Layer 8 holds the bowl decoration; White Sand is sku 5500.
		until("equipped", () -> layer(8).equals("5500"));
		press(180, 50); // now Clear
		until("cleared", () -> layer(8).isEmpty());
		select(deco, 2, "Water Weed"); // size 2: too big for the small bowl
		// Water Weed costs 400: 5000 - 400 = 4600.
		buy(deco, "4600");
		press(180, 50);
		waitFor(SHOP + " > ScreenShopCatDecoBowl > ScreenShopItemTooBigForContainer");
		press(240, 403);
		waitFor(SHOP + " > ScreenShopCatDecoBowl");
		// The refused item must not have landed in layer 10.
		assertEquals("", layer(10));
		select(deco, 3, "Tiny Castle"); // past its atb_end: Buy is off
		until("buy off", () -> !deco.btnBuy.isActive);
	}

	@Test
	public void roomLightsAndFramesEquipIntoTheirLayers() {
		shop(SHOP);
		ScreenShopCatDecoRoom room = category(330, 300, ScreenShopCatDecoRoom.class);
		select(room, 2, "Wall Clock");
		buy(room, "4700");
		press(180, 50);
		// Wall Clock costs 300 (5000 to 4700) and goes to layer 1.
		until("wall deco", () -> layer(1).equals("1500"));
		back(SHOP);
		ScreenShopCatLight lights = category(150, 130, ScreenShopCatLight.class);
		// The balance carries over: the lamp costs 700 (4700 to 4000) and goes to layer 15.
		buy(lights, "4000");
		press(180, 50);
		until("lamp", () -> layer(15).equals("6000"));
		back(SHOP);
		ScreenShopCatFrame frames = category(330, 130, ScreenShopCatFrame.class);
		// The frame costs 600 (4000 to 3400) and goes to layer 16.
		buy(frames, "3400");
		press(180, 50);
		until("frame", () -> layer(16).equals("7001"));
		back(SHOP);
		back("ScreenMain");
		// Back on ScreenMain, the lamp layer holds a GOlamp instance.
		assertTrue(main().lsScreenMain.getLayer(15) instanceof GOlamp);
	}

	@Test
	public void specialsGrowTheMarimoWithinTheBowlWhileCreditsLast() {
		shop(SHOP);
		ScreenShopCatSpecial specials = category(150, 475, ScreenShopCatSpecial.class);
		// The first special costs 500 and grows the width from the default 25 to 27.5.
		buy(specials, "4500");
		assertEquals(27.5f, marimo().width, 0.01f);
		marimo().width = 75;
		select(specials, 2, "Grow Drops L");
		// Grow Drops L costs 2500 (4500 to 2000). Growth from 75 is capped at the bowl's limit of
		// 80, and ScreenContainerTooSmallForGrowth appears.
		buy(specials, "2000");
		waitFor(SHOP + " > ScreenShopCatSpecial > ScreenContainerTooSmallForGrowth");
		assertEquals(80f, marimo().width, 0);
		press(240, 403);
		waitFor(SHOP + " > ScreenShopCatSpecial");
		press(240, 50); // 2500 is more than is left
		waitFor(SHOP + " > ScreenShopCatSpecial > ScreenCureInsuffCredits");
	}

	@Test
	public void sliderPagesOnlyOverItsItemsAndTellsTapsFromDrags() {
		shop(SHOP);
		SOslider five = category(330, 475, ScreenShopCatBowl.class).mSlider; // two pages of 460
		// A 200-pixel drag to the left turns one page. A second drag stays at -460 because five
		// items make only two pages.
		drag(400, 200, 200, 200);
		assertEquals(-460, page(five), 0);
		drag(400, 200, 200, 200);
		assertEquals(-460, page(five), 0);
		back(SHOP);
		ScreenShopCatDecoBowl deco = category(150, 300, ScreenShopCatDecoBowl.class);
		drag(400, 200, 200, 200); // 4 items fill the first page
		assertEquals(0, page(deco.mSlider), 0);
		drag(297, 200, 289, 200); // a tap that slipped 8 px
		// The slipped tap still lands on tile 2 at x 297.
		assertEquals("Water Weed", deco.itmNameTT.text);
		drag(182, 200, 179, 200); // and one that slipped 3 px
		// x 182 is tile 1 (67 + 115).
		assertEquals("Pebbles", deco.itmNameTT.text);
	}
}
