/*
 * Plays the credit shop against a billing helper that the test controls. pay() installs a
 * PayingHelper as MainActivity's helper and marks billing ready; the after-step marks it not ready
 * again, so a test without pay() gets the not-available screen. The helper records each call in
 * steps and keeps the listener when a purchase is launched. deliver() then answers through the
 * activity's onActivityResult, and handleActivityResult calls the kept listener only when the
 * request code matches. A consume finishes at once with an OK result.
 */
package com.valnovia.marimo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;

public class CreditsTest extends GameTest {

	/** A billing helper that pays: the store's side of a purchase, played by the test. */
	static class PayingHelper extends IabHelper {
		final Inventory inventory = new Inventory();
		/**
		 * CopyOnWriteArrayList, so the test can compare the list while the game's calls may still
		 * be adding to it.
		 */
		final List<String> steps = new CopyOnWriteArrayList<String>();
		/**
		 * Volatile, because deliver polls pending from the test thread while the game sets it.
		 */
		volatile OnIabPurchaseFinishedListener pending;
		volatile int requestCode;

		PayingHelper(Activity act) {
			super(act, "");
		}

		static IabResult ok() {
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "OK");
		}

		@Override
		public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) {
			steps.add("query");
			return inventory;
		}

		@Override
		public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
			steps.add("launch " + sku);
			this.requestCode = requestCode;
			pending = listener;
		}

		@Override
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
			// false tells the caller that the result does not belong to this helper's launched
			// purchase.
			if (pending == null || requestCode != this.requestCode) return false;
			try {
				if (resultCode == Activity.RESULT_OK) {
					pending.onIabPurchaseFinished(ok(), new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE")));
				} else {
					// Any result other than RESULT_OK is reported as a cancel with code -1005 and
					// no purchase.
					pending.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
				}
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
			return true;
		}

		@Override
		public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
			steps.add("consume " + purchase.getSku());
			// The consume finishes on the calling thread, so the next step follows straight after
			// it.
			listener.onConsumeFinished(purchase, ok());
		}
	}

	@Override
	void prefs(SharedPreferences.Editor e) {
		english(e);
	}

	@After
	public void unpaid() {
		MainActivity.mIABReady = false;
	}

	PayingHelper pay() {
		// Built on the running activity and set in the static fields where the game looks for its
		// helper.
		PayingHelper helper = new PayingHelper(phone.controller.get());
		MainActivity.mIAB = helper;
		MainActivity.mIABReady = true;
		return helper;
	}

	/** Main -> settings -> the balance box; waits for the screen built and its balance shown. */
	static ScreenShopBuyCredits openBuyCredits() {
		waitFor("ScreenMain");
		tap(432, 50);
		waitFor("ScreenMain > ScreenSettings");
		tap(400, 772);
		waitFor("ScreenMain > ScreenSettings > ScreenShopBuyCredits");
		ScreenShopBuyCredits screen = (ScreenShopBuyCredits) GameEngine.GEOQueue.peekLast();
		// The buttons and the balance fill in later; once btn7 exists and the text is no longer
		// the dashes, both are ready.
		until("balance shown", () -> screen.btn7 != null && !shown(screen).equals("---"));
		return screen;
	}

	static String shown(ScreenShopBuyCredits screen) {
		return screen.creditBalanceButton.creditBalanceTT.text;
	}

	/** Waits up to 10 s for the store to launch a purchase, then delivers its result through the activity. */
	void deliver(PayingHelper helper, int resultCode, String sku) {
		until("purchase launched", () -> helper.pending != null);
		Intent data = new Intent()
				.putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t1\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "sig");
		phone.controller.get().onActivityResult(helper.requestCode, resultCode, data);
	}

	@Test
	public void unpaidBillingShowsNotAvailableWhoseOkCloses() {
		waitFor("ScreenMain");
		tap(432, 50);
		waitFor("ScreenMain > ScreenSettings");
		tap(400, 772);
		waitFor("ScreenMain > ScreenSettings > ScreenIAPNotAvailable");
		tap(240, 380);
		waitFor("ScreenMain > ScreenSettings");
	}

	@Test
	public void aPaidPackConsumesTheOwnedOneBuysPushesAndRaisesTheBalance() {
		PayingHelper helper = pay();
		ScreenShopBuyCredits screen = openBuyCredits();
		int before = Integer.parseInt(shown(screen));
		// An owned 2200 pack in the inventory; the screen consumes it right after the query and
		// before any new purchase.
		helper.inventory.addPurchase(purchase("iap.m.2200c"));
		// 377,482 is the button of the 1000-credit pack.
		tap(377, 482);
		deliver(helper, Activity.RESULT_OK, "iap.m.1000c");
		// The paid pack raises the shown balance by exactly 1000; the consumed 2200 pack adds
		// nothing to it.
		String expected = Integer.toString(before + 1000);
		until("balance " + expected, () -> shown(screen).equals(expected));
		assertEquals(expected, shown(screen));
		assertEquals(Arrays.asList("query", "consume iap.m.2200c", "launch iap.m.1000c", "consume iap.m.1000c"), helper.steps);
		// The request code the screen passed to launchPurchaseFlow, which deliver sends back.
		assertEquals(10001, helper.requestCode);
		assertEquals("ScreenMain > ScreenSettings > ScreenShopBuyCredits", Phone.screens());
	}

	@Test
	public void aFailedPurchaseShowsTheErrorAndConsumesNothing() {
		PayingHelper helper = pay();
		openBuyCredits();
		// 377,414 is the button of the 2200-credit pack.
		tap(377, 414);
		deliver(helper, Activity.RESULT_CANCELED, "iap.m.2200c");
		waitFor("ScreenMain > ScreenSettings > ScreenIAPError");
		// After a cancel the steps stop at the launch: nothing is consumed.
		assertEquals(Arrays.asList("query", "launch iap.m.2200c"), helper.steps);
		tap(240, 380);
		waitFor("ScreenMain > ScreenSettings");
	}

	static Purchase purchase(String sku) {
		try {
			// The purchase JSON carries only the productId, which is what the consume step reads
			// through getSku.
			return new Purchase("{\"productId\":\"" + sku + "\"}", "sig0");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}
}
