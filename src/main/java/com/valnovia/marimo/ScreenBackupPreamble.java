/*
 * Provides a backup screen that saves the engine's device UUID to a file on external storage or
 * loads one back. Saving wraps the UUID in a serializable record carrying an MD5-based check
 * string, writes it, and queues a save success or failure notice. Loading deserializes the record
 * with only three classes allowed. If the UUID matches the current one, it queues the "same"
 * notice. If the UUID differs and its check verifies, it replaces and persists the ID, resets the
 * main screen's stats and the game, queues the success notice and removes itself; every other
 * outcome queues the load failure notice. The first draw call only builds resources through
 * resume.
 */
package com.valnovia.marimo;

import android.os.Environment;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;

public class ScreenBackupPreamble extends GameEngineObject {

	public ScreenBackupPreamble(ScreenShopLoadingScreen parentCallback) {
		// parentCaller is an inherited field; the path fields used for TT2 are already set here
		// because instance field initializers run before the constructor body.
		this.parentCaller = parentCallback;


		TT1 = new TextureText(GameEngine.mActivity.getResources().getString(R.string.backup_preamble),450);
		TT2 = new TextureText("File Location: " + backupStoragePath + marimoBackUpFName);
	}

	SpriteBatcher bgBatcher;
	Texture bgTex;
	TextureRegion bgTextR;

	SpriteBatcher frameBatcher;
	Texture frameTex;
	TextureRegion frameTexR;

	SpriteBatcher settingsHeaderBatcher;
	Texture settingsHeaderTex;
	TextureRegion settingsHeaderTextR;

	TouchButton btnBack;
	TouchButton btn1;
	TouchButton btn2;


	/**
	 * The path is taken once per instance and ends in "/" so appending the file name gives the
	 * full path used by both save and load.
	 */
	String backupStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	String marimoBackUpFName = "marimo-backup.dat";

	TextureText TT1;
	TextureText TT2;



	@Override
	public void resume(GL10 gl) {


		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		// create batcher and textures


		bgBatcher = new SpriteBatcher(gl, 1, true);
		bgTex = new Texture(gl, "store_background.png");
		bgTextR = new TextureRegion(bgTex, 0, 0, bgTex.width, bgTex.height);

		frameBatcher = new SpriteBatcher(gl, 1, true);
		frameTex = new Texture(gl, "store_frame_coin.png");
		frameTexR = new TextureRegion(frameTex, 0, 0, frameTex.width, frameTex.height);

		settingsHeaderBatcher = new SpriteBatcher(gl, 1, true);
		// The first matching language sets the header and both action buttons; the back button
		// below is created for every language.
		if(GameEngine.prefLang.contains("en")){
			settingsHeaderTex = new Texture(gl, "settings_en.png", true);
			btn1 = new TouchButton(gl, "save_btn_en.png", 100, 70, 92, 50, true);
			btn2 = new TouchButton(gl, "load_btn_en.png", 380, 70, 92, 50, true);
		}else if(GameEngine.prefLang.contains("ja")){
			settingsHeaderTex = new Texture(gl, "settings_ja.png", true);
			btn1 = new TouchButton(gl, "save_btn_ja.png", 100, 70, 92, 50, true);
			btn2 = new TouchButton(gl, "load_btn_ja.png", 380, 70, 92, 50, true);
		}else if(GameEngine.prefLang.contains("ko")){
			settingsHeaderTex = new Texture(gl, "settings_ko.png", true);
			btn1 = new TouchButton(gl, "save_btn_ko.png", 100, 70, 92, 50, true);
			btn2 = new TouchButton(gl, "load_btn_ko.png", 380, 70, 92, 50, true);
		}

		settingsHeaderTextR = new TextureRegion(settingsHeaderTex, 0, 0, settingsHeaderTex.width, settingsHeaderTex.height);

		btnBack = new TouchButton(gl, "back_btn.png", 30, 772, 39, 39, true);

		TT1.resume(gl);
		TT1.textPaint.setTextSize(18);
		TT1.textPaint.setAntiAlias(true);
		TT1.textPaint.setARGB(0xFF, 68, 63, 55);
		TT1.rasterize(gl);

		TT2.resume(gl);
		TT2.textPaint.setTextSize(18);
		TT2.textPaint.setAntiAlias(true);
		TT2.textPaint.setARGB(0xFF, 68, 63, 55);
		TT2.rasterize(gl);

		isConstructed = true;

	}

	@Override
	public void simulate() {

	}

	@Override
	public void draw(GL10 gl) {

		// Until resume has set isConstructed, each call builds resources instead of drawing.
		if(this.isConstructed){


			bgBatcher.beginBatch(bgTex);
			bgBatcher.drawSpriteA(240, 400, 480, 800, bgTextR, 1);
			bgBatcher.endBatch();

			frameBatcher.beginBatch(frameTex);
			frameBatcher.drawSpriteA(240, 400, 480, 800, frameTexR, 1);
			frameBatcher.endBatch();


			settingsHeaderBatcher.beginBatch(settingsHeaderTex);
			settingsHeaderBatcher.drawSpriteA(240, 640, settingsHeaderTex.width, settingsHeaderTex.height, settingsHeaderTextR, 1);
			settingsHeaderBatcher.endBatch();

			btnBack.draw(gl);

			if (btn1 != null){
				btn1.draw(gl);
			}
			if (btn2 != null){
				btn2.draw(gl);
			}

			TT1.mBatcher.beginBatch(TT1.mTex);
			// TT1 is drawn through its own batcher so its top edge stays fixed: with a layout
			// height of 100 the centre is 550 - 50 = 500, putting the top at y = 550 whatever the
			// line count.
			TT1.mBatcher.drawSprite(240, 400 + 150 - TT1.layout.getHeight() / 2,
					TT1.layout.getWidth(), TT1.layout.getHeight(),  TT1.mTexR);
			TT1.mBatcher.endBatch();

			TT2.draw(gl, 240, 150);


		}else resume(gl);


	}


	@Override
	public void inputProc() {

		if (GameEngine.mTouchHandler != null) {
			List<TouchEvent> mTE = GameEngine.mTouchHandler.getTouchEvents(true);
			for (TouchEvent te : mTE) {

				if (te.type == TouchEvent.TOUCH_UP) { // touch up

					// Removal is only queued, so the rest of the loop still runs for this event.
					if (btnBack.onTouchUpConfirm(te.x, te.y)) {// back button
						GameEngine.GEOQueueREMOVE(this);
					}

					if (btn1.onTouchUpConfirm(te.x, te.y)){
						saveUUIDToFile();
					}

					if (btn2.onTouchUpConfirm(te.x, te.y)){
						loadUUIDFromFile();
					}

				}

				if (te.type == TouchEvent.TOUCH_DOWN) { // touch down

					btnBack.onTouchDown(te.x, te.y);

					if (btn1 != null)btn1.onTouchDown(te.x, te.y);
					if (btn2 != null)btn2.onTouchDown(te.x, te.y);
				}

				if (te.type == TouchEvent.TOUCH_DRAGGED) { // touch dragged

					btnBack.onTouchDrag(te.x, te.y);

					if (btn1 != null)btn1.onTouchDrag(te.x, te.y);
					if (btn2 != null)btn2.onTouchDrag(te.x, te.y);
				}

			}
		}

	}

	public void nextScreen() {
		GameEngine.GEOQueueREMOVE(this);

	}

	// file save/load
	static class UuidSaveFile implements Serializable
	{
		/**
		 * A fixed version ID keeps files written by this class readable as long as the field
		 * layout is unchanged.
		 */
		private static final long serialVersionUID = 1L;
		UUID uuid;
		String check;
		/**
		 * The UUID text plus a fixed suffix is hashed with MD5, and the digest is printed as a
		 * positive hex number; leading zero digits are dropped, so the check can be shorter than
		 * 32 characters, and verifyCheck repeats exactly the same steps so the two stay
		 * comparable.
		 */
		public void makeCheck() throws NoSuchAlgorithmException {
			StringBuilder msb = new StringBuilder();
			msb.append(uuid.toString());
			msb.append("510R");
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(msb.toString().getBytes(), 0, msb.toString().getBytes().length);
			check = new BigInteger(1, md5.digest()).toString(16);
			if (DebugMode) Log.d(getClass().getName(), "makeCheck error");
		}
		public boolean verifyCheck() throws NoSuchAlgorithmException {
			StringBuilder msb = new StringBuilder();
			msb.append(uuid.toString());
			msb.append("510R");
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(msb.toString().getBytes(), 0, msb.toString().getBytes().length);
			String calcCheck = new BigInteger(1, md5.digest()).toString(16);

			// Any change to the stored UUID or check string makes this false.
			return check.contentEquals(calcCheck);
		}
	}

	private void saveUUIDToFile(){

		UuidSaveFile usf;
		FileOutputStream fileOut = null;
		try
		{
			if (DebugMode) Log.d(getClass().getName(), "saveUUIDToFile begin");
			usf = new UuidSaveFile();
			// The record holds the engine's current device ID, which loadUUIDFromFile later
			// compares against.
			usf.uuid = GameEngine.deviceID;
			usf.makeCheck();
			fileOut = new FileOutputStream(backupStoragePath + marimoBackUpFName);
			// Closing the object stream also closes fileOut; the finally block covers exceptions
			// thrown before this close.
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(usf);
			out.close();
			if (DebugMode) Log.d(getClass().getName(), "saveUUIDToFile complete");
			// The success notice is queued only after the write finishes; a failure to open the
			// path or write ends in the IOException branch and the failed notice.
			GameEngine.GEOQueueADD(new ScreenBackupSaveSuccess());
		}
		catch(IOException e)
		{
			if (DebugMode) Log.d(getClass().getName(), "saveUUIDToFile IOException");
			GameEngine.GEOQueueADD(new ScreenBackupSaveFailed());
		}
		catch (NoSuchAlgorithmException e) {
			if (DebugMode) Log.d(getClass().getName(), "saveUUIDToFile NoSuchAlgorithmException");
			GameEngine.GEOQueueADD(new ScreenBackupSaveFailed());
		}
		finally {
			try {
				if (fileOut != null) fileOut.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}

	private void loadUUIDFromFile(){

		// This placeholder is replaced by the object read below.
		UuidSaveFile usf = new UuidSaveFile();
		FileInputStream fileIn = null;
		try
		{
			if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile begin");
			fileIn = new FileInputStream(backupStoragePath + marimoBackUpFName);
			ObjectInputStream in = new ObjectInputStream(fileIn) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.equals(UuidSaveFile.class.getName())
							&& !name.equals(UUID.class.getName())
							&& !name.equals(String.class.getName())) {
						throw new InvalidClassException(name, "Unexpected class in backup file");
					}
					return super.resolveClass(desc);
				}
			};
			usf = (UuidSaveFile) in.readObject();
			in.close();
			if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile file loaded successfully");

			// process loaded file contents, reset game if uuid is different
			if (!GameEngine.deviceID.equals(usf.uuid)) { // process and reset game if uuid's differs
				// make sure it was good file...

				if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile uuid differs...");

				// The check is only verified when the UUID differs; a file with the current UUID
				// skips verification.
				if (usf.verifyCheck()) {

					if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile file verify fail pass");

					if (DebugMode)
						Log.d(getClass().getName(), "loadUUIDFromFile new UUID: " + usf.uuid.toString());

					GameEngine.deviceID = usf.uuid;
					// The new ID is stored as its string form under "deviceID" and committed
					// before the reset, so it is saved even if the reset fails.
					GameEngine.mPrefEditor.putString("deviceID", GameEngine.deviceID.toString());
					GameEngine.mPrefEditor.commit();
					if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile resetting game...");


					resetGame();

				} else {
					if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile file verify fail");
					GameEngine.GEOQueueADD(new ScreenBackupLoadFailed());
				}
			}else{
				// same uuid
				if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile same UUID, no change");
				// No state changes in this case; only the notice is queued, and this screen stays
				// open.
				GameEngine.GEOQueueADD(new ScreenBackupLoadSame());
			}

			if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile complete");

		} catch (FileNotFoundException e) {

			if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile FileNotFoundException");
			GameEngine.GEOQueueADD(new ScreenBackupLoadFailed());

		} catch (StreamCorruptedException e) {

			if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile StreamCorruptedException");
			// This subclass of IOException must be caught before the general IOException catch, or
			// Java rejects the unreachable catch.
			GameEngine.GEOQueueADD(new ScreenBackupLoadFailed());

		} catch (IOException e) {

			if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile IOException");
			GameEngine.GEOQueueADD(new ScreenBackupLoadFailed());

		} catch (ClassNotFoundException e) {

			if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile ClassNotFoundException");
			GameEngine.GEOQueueADD(new ScreenBackupLoadFailed());

		} catch (NoSuchAlgorithmException e) {

			if (DebugMode) Log.d(getClass().getName(), "loadUUIDFromFile NoSuchAlgorithmException");
			GameEngine.GEOQueueADD(new ScreenBackupLoadFailed());

		} finally {
			try {
				// This closes the file even when building the ObjectInputStream failed before it
				// could close the file itself.
				if (fileIn != null) fileIn.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}

	/**
	 * Clears marimo stats on layer 12 and water stats on layer 13 of the main screen's layer set,
	 * then calls GameEngine.startOver, queues the success notice and removes this screen, in that
	 * order.
	 */
	private void resetGame(){

		// GOmarimo reset allmarimo
		((GOmarimo)((ScreenMain)GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(12)).resetAllMarimoStats();

		// GOcontainer reset bonus water card info
		((GOcontainer)((ScreenMain)GameEngine.GEOQueueGETScreenMain()).lsScreenMain.getLayer(13)).resetAllWaterStats();

		GameEngine.startOver();

		GameEngine.GEOQueueADD(new ScreenBackupLoadSuccess());

		// delete self
		GameEngine.GEOQueueREMOVE(this);

	}

}
