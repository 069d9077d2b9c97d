/*
 * Drives the settings screen opened from ScreenMain: the stats it shows, the language switch, the
 * credits, help, contact and share intents, and the device-ID backup saved to and loaded from a
 * file on external storage. Helpers tap buttons at fixed coordinates and wait for an expected
 * screen path, such as SETTINGS or BACKUP, before they assert. The backup tests write or damage
 * the backup file directly and expect the backup screen to answer with a success or failure
 * dialog.
 */
package com.valnovia.marimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends GameTest {
	static final String SETTINGS = "ScreenMain > ScreenSettings";
	static final String BACKUP = SETTINGS + " > ScreenBackupPreamble";

	@Override
	void prefs(SharedPreferences.Editor editor) {
		english(editor);
	}

	ScreenSettings settings() {
		waitFor("ScreenMain");
		tap(432, 50);
		waitFor(SETTINGS);
		// Once SETTINGS is reached, the last entry of GEOQueue is taken to be the settings screen,
		// so nothing may be stacked above it.
		return (ScreenSettings) GameEngine.GEOQueue.peekLast();
	}

	Intent started() {
		Intent intent = null;
		// Polls up to 50 times at 100 ms, about five seconds, for the next activity started from
		// the controller's activity. getNextStartedActivity also removes what it returns, so each
		// call sees a newer intent.
		for (int i = 0; i < 50 && (intent = shadowOf(phone.controller.get()).getNextStartedActivity()) == null; i++) Phone.idle(100);
		assertNotNull("no intent started", intent);
		return intent;
	}

	static File backupFile() {
		// The tests read, write, delete and replace this path to control what the backup screen
		// loads.
		return new File(Environment.getExternalStorageDirectory(), "marimo-backup.dat");
	}

	static void writeBackup(UUID uuid, UUID checked) throws Exception {
		ScreenBackupPreamble.UuidSaveFile usf = new ScreenBackupPreamble.UuidSaveFile();
		// makeCheck runs while uuid is checked, and only then is uuid swapped in. Equal arguments
		// give a consistent file, while different ones give a file whose check belongs to another
		// id.
		usf.uuid = checked;
		usf.makeCheck();
		usf.uuid = uuid;
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(backupFile()));
		out.writeObject(usf);
		out.close();
	}

	/** Taps Load (or Save) on the backup screen, expects the dialog and closes it with its OK. */
	static void backup(float x, String dialog) {
		// Save sits at x 100 and Load at x 380, both at y 70, and every result dialog's OK is at
		// 240, 403.
		tap(x, 70);
		waitFor(BACKUP + " > " + dialog);
		tap(240, 403);
		waitFor(BACKUP);
	}

	@Test
	public void statsShowTheMarimoAndTheBalanceBoxOpensBuyCredits() {
		waitFor("ScreenMain");
		// The birthday is moved back 2 days and 20 hours. The age counts whole days, so 68 hours
		// shows "Age: 2 days", not 3.
		marimo().marimobday = System.currentTimeMillis() - 2 * 86400000L - 20 * 3600000L;
		marimo().marimoHealth = 70;
		marimo().width = marimo().height = 100;
		bowl().waterQuality = 80;
		ScreenSettings settings = settings();
		assertEquals("Age: 2 days", settings.TT1.text);
		assertEquals("Health: 70", settings.TT2.text);
		assertEquals("Water quality: 80", settings.TT3.text);
		assertEquals("Size: 100", settings.TT4.text);
		assertEquals(55f / settings.marimoSizeTex.width, settings.marimoSizeTexR.u1, 1e-6f);
		// The balance arrives asynchronously; 5000 is the starting balance the local game server
		// gives a device it has not seen.
		until("balance shown", () -> settings.creditBalanceButton.creditBalance != 0);
		assertEquals(5000, settings.creditBalanceButton.creditBalance);
		// the billing stand-in is unavailable, so ScreenShopBuyCredits hands over to its notice
		tap(393, 772);
		waitFor(SETTINGS + " > ScreenIAPNotAvailable");
		tap(240, 380);
		waitFor(SETTINGS);
		tap(30, 772);
		waitFor("ScreenMain");
	}

	@Test
	public void languageSwitchesTheGameAndLaterScreensLoadItsImages() {
		settings();
		tap(118, 358);
		waitFor(SETTINGS + " > ScreenLangSelect");
		tap(240, 400);
		waitFor(SETTINGS);
		assertEquals("ja", GameEngine.prefLang);
		assertEquals("ja", Locale.getDefault().getLanguage());
		assertEquals("ja", GameEngine.mActivity.getResources().getConfiguration().locale.getLanguage());
		// Right after the switch, the Japanese save button image is not there yet. It only appears
		// once the backup screen, a later screen, has loaded it.
		assertFalse(GameEngine.texProvider.exists("save_btn_ja.png"));
		tap(30, 772);
		// After Back, settings is opened again and its age label is now Japanese; the age is 0
		// days because this test leaves the birthday alone.
		assertEquals("年齢: 0 日", settings().TT1.text);
		tap(118, 155);
		waitFor(BACKUP);
		assertTrue(GameEngine.texProvider.exists("settings_ja.png"));
		assertTrue(GameEngine.texProvider.exists("save_btn_ja.png"));
		phone.exit();
		// The stored prefLang is checked once the app has exited.
		assertEquals("ja", GameEngine.mPrefStore.getString("prefLang", ""));
	}

	@Test
	public void creditsAndHelpOpenTheirPagesInTheChosenLanguage() {
		settings();
		tap(118, 259);
		Intent credits = started();
		assertEquals(Intent.ACTION_VIEW, credits.getAction());
		assertEquals("http://apps.vendor.example/marimo/app_credits.php?prefLang=en", credits.getDataString());
		tap(363, 358);
		Intent help = started();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://apps.vendor.example/marimo/app_help.php?prefLang=en", help.getDataString());
		// Starting the browser intents leaves the screen path at SETTINGS.
		assertEquals(SETTINGS, Phone.screens());
	}

	@Test
	public void backupSavesTheDeviceIdAndLoadsItBackAsTheSameDevice() throws Exception {
		settings();
		tap(118, 155);
		waitFor(BACKUP);
		backup(100, "ScreenBackupSaveSuccess");
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(backupFile()));
		ScreenBackupPreamble.UuidSaveFile saved = (ScreenBackupPreamble.UuidSaveFile) in.readObject();
		in.close();
		// The file must carry the current device id together with a check that verifies.
		assertEquals(GameEngine.deviceID, saved.uuid);
		assertTrue(saved.verifyCheck());
		UUID id = GameEngine.deviceID;
		// Loading a backup of this same device shows ScreenBackupLoadSame and keeps the id.
		backup(380, "ScreenBackupLoadSame");
		assertEquals(id, GameEngine.deviceID);
		tap(30, 772);
		waitFor(SETTINGS);
	}

	@Test
	public void backupOfAnotherDeviceAdoptsItsIdAndStartsOver() throws Exception {
		waitFor("ScreenMain");
		// The stats are set away from their defaults so the later asserts can show that the load
		// reset them: health 100, width 25, a birthday within the last minute and water quality
		// 100.
		marimo().marimoHealth = 60;
		marimo().width = marimo().height = 90;
		marimo().marimobday -= 5 * 86400000L;
		bowl().waterQuality = 40;
		settings();
		tap(118, 155);
		waitFor(BACKUP);
		UUID other = UUID.randomUUID();
		writeBackup(other, other);
		// This test taps Load directly instead of calling backup(), because a successful load
		// returns to ScreenMain, not BACKUP.
		tap(380, 70);
		waitFor("ScreenMain > ScreenBackupLoadSuccess");
		assertEquals(other, GameEngine.deviceID);
		assertEquals(other.toString(), GameEngine.mPrefStore.getString("deviceID", ""));
		assertEquals(100, marimo().marimoHealth);
		assertEquals(25f, marimo().width, 0f);
		assertTrue(System.currentTimeMillis() - marimo().marimobday < 60000);
		assertEquals(100, bowl().waterQuality);
		tap(240, 403);
		waitFor("ScreenMain");
	}

	@Test
	public void backupFailsWhenUnwritableMissingCorruptOrTampered() throws Exception {
		settings();
		tap(118, 155);
		waitFor(BACKUP);
		UUID id = GameEngine.deviceID;
		// a folder in the file's place can't be written as a file
		assertTrue(backupFile().mkdirs());
		backup(100, "ScreenBackupSaveFailed");
		assertTrue(backupFile().delete());
		// With the file deleted, the load fails.
		backup(380, "ScreenBackupLoadFailed");
		FileOutputStream out = new FileOutputStream(backupFile());
		out.write("not a backup".getBytes());
		out.close();
		// Bytes that are not a serialized object fail as well.
		backup(380, "ScreenBackupLoadFailed");
		writeBackup(UUID.randomUUID(), UUID.randomUUID());
		// A check made for one UUID but stored with another is rejected.
		backup(380, "ScreenBackupLoadFailed");
		// None of the failed loads may change the device id.
		assertEquals(id, GameEngine.deviceID);
	}

	@Test
	public void contactStartsTheSupportMailWithTheDeviceDetails() {
		settings();
		tap(363, 259);
		waitFor(SETTINGS + " > ScreenSupportPreamble");
		tap(240, 60);
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@app.example", mail.getDataString());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("\nUUID:" + GameEngine.deviceID + "\n"));
		// Signature must be a decimal, possibly negative, and Check lowercase hex. The (?s) flag
		// lets .* run across the mail's line breaks.
		assertTrue(text, text.matches("(?s).*\nSignature:-?\\d+\n.*"));
		assertTrue(text, text.contains("\nPrefLang:en\n"));
		assertTrue(text, text.matches("(?s).*\nCheck:[0-9a-f]+\n.*"));
		waitFor(SETTINGS);

		// with no mail app on the device the screen closes all the same
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(363, 259);
		waitFor(SETTINGS + " > ScreenSupportPreamble");
		tap(240, 60);
		waitFor(SETTINGS);
	}

	@Test
	public void shareStoresTheNextFrameAndOffersIt() {
		settings();
		tap(363, 155);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared image must be offered as a content URI from the media store's external
		// images.
		assertTrue(String.valueOf(image), image.toString().startsWith("content://media/external/images/media/"));
		// Once the chooser has started, the test expects saveScreenShotFinished to be false and
		// only ScreenMain left on screen.
		assertFalse(GameEngine.saveScreenShotFinished);
		assertEquals("ScreenMain", Phone.screens());
	}
}
