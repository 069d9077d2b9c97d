/*
 * Sets up and runs the game. The constructor finds storage paths and lists assets, then restores
 * the serialized deque of game objects from a private file when one exists. It reads the device
 * and language preferences, starts a background thread, and installs a GLSurfaceView whose
 * renderer draws every queued object. GEOQueue is static state shared with the renderer and with
 * every caller of the static GEOQueue helpers, and its iteration order is the order in which
 * objects are drawn each frame. pause(false) only pauses the view and sets the pause flag, and
 * resume() drops textures and resumes the view. pause(true) stores preferences, drops shop screens
 * and writes the queue to disk, which the next construction, or glreconnect() on an empty queue,
 * reads back.
 */
package com.valnovia.marimo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

public class GameEngine {
	/**
	 * Copied into GameEngineObject.DebugMode and GameView.DebugMode when those classes first
	 * initialize, so those copies keep whatever value it had at that moment.
	 */
	static boolean DebugMode = false;
	static TexProvider texProvider;
 	
	static final String networkVersionID = "1";
 
 	static UUID deviceID;
	// hosted content
	static final String URIHelp = "http://content.gamestudio.example/marimo/app_help.php";
	static final String URICredits = "http://content.gamestudio.example/marimo/app_credits.php";
	/**
	 * Both paths end in a slash so a file name can be appended directly; each is a folder named
	 * after the app package.
	 */
	static String extStoragePath;
	static String intStoragePath;
	/**
	 * Names at the root of the app's assets; left unchanged if listing throws.
	 */
	static List<String> assetFileList;
	
	Thread GETSimulation;

	/**
	 * Set true only by a successful loadGameState(); when true, no default first screen is queued.
	 */
	boolean fromSave = false;
	
	/* graphics objects (views shared across classes) */
	static GLSurfaceView glView;
	GameView mGV;

	/* handlers/preferences and other utilities */
	static TouchHandler mTouchHandler = null;
	static Activity mActivity;
	
	/* preferences */
	static SharedPreferences mPrefStore;
	static SharedPreferences.Editor mPrefEditor;
	
	/* opengl rendering commands/cycle dumps (game objects for rendering) */
	static volatile LinkedBlockingDeque<GameEngineObject> GEOQueue = new LinkedBlockingDeque<GameEngineObject>();

	static boolean isGETSRunning = false;
	static boolean isGETSPaused = false;

	// This property is used to skip loading state from saves (set before constructing the engine)
	static boolean Debug_DisableLoadGameState = false;

	/**
	 * Set by GameView.onSurfaceCreated together with gl, which then holds the renderer's GL
	 * handle.
	 */
	static boolean hasGL = false;
	
	static GL10 gl = null;
	
	static ByteBuffer buf = null;
	/**
	 * One permit, so at most one holder at a time among callers that acquire it before touching
	 * buf.
	 */
	static Semaphore bufSem = new Semaphore(1);
	
	static XMLProvider mXMLProvider = new XMLProvider();
	
  	/**
  	 * Empty means no language chosen yet: the constructor then skips applyLocale() and
  	 * defaultScreen() queues the language selection screen.
  	 */
  	static String prefLang = "";

	/* screenshot request / result shared with the renderer */
	static boolean saveScreenShot = false;
	static boolean saveScreenShotFinished = false;
	static Bitmap screenShot = null;

	static volatile boolean inputConsumed = false;
 	
	GameEngineObject mGEO;
 
	/**
	 * The statics mActivity and DebugMode are set first because every later step reads them. The
	 * saved queue is loaded before a first screen is chosen, and the window flags are set before
	 * setContentView().
	 */
	public GameEngine(final Activity extActivity, boolean extDebugMode) {
		mActivity = extActivity;
		DebugMode = extDebugMode;
		
		extStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mActivity.getApplicationContext().getPackageName() + "/";
		intStoragePath = Environment.getDataDirectory().getAbsolutePath() + "/data/" + mActivity.getApplicationContext().getPackageName() + "/files/";	
		
		texProvider = new TexProvider();
		try {
			assetFileList = Arrays.asList(mActivity.getResources().getAssets().list(""));
		} catch (IOException e) {
 			e.printStackTrace();
		}
		
 		if(DebugMode){ Log.d("GameEngine Environment", "extStoragePath: " + extStoragePath); }
 		if(DebugMode){ Log.d("GameEngine Environment", "intStoragePath: " + intStoragePath); }
		
		// When this flag is set, fromSave stays false and defaultScreen() runs at the end.
		if (!Debug_DisableLoadGameState) {
			loadGameState();
		}

		mPrefStore = mActivity.getSharedPreferences("default", 0);
		mPrefEditor = mPrefStore.edit();
		// A fresh random UUID is only the fallback for a missing key; writing it back below makes
		// the first generated value stick for later launches.
		deviceID = (UUID.fromString(mPrefStore.getString("deviceID",UUID.randomUUID().toString())));
		prefLang = mPrefStore.getString("prefLang", "");
		if (!prefLang.equals("")) { applyLocale(); }
		mPrefEditor.putString("deviceID",deviceID.toString());
		mPrefEditor.commit();
		if(DebugMode){ Log.d(getClass().getName(), deviceID.toString() ); }

		/* start the GEO manager */
		GETSimulation = new Thread(new SimulationRunnable(), "GETSimulation");
		GETSimulation.start();

		// Android requires requestWindowFeature() before setContentView(), which comes at the end
		// of this constructor.
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		glView = new GLSurfaceView(mActivity);
		mGV = new GameView();
		// Arguments are red, green, blue, alpha, depth and stencil bits: a 16-bit RGB565 surface
		// with no alpha, no depth buffer and an 8-bit stencil. It has to be set before
		// setRenderer().
		glView.setEGLConfigChooser(5, 6, 5, 0, 0, 8);
		glView.setRenderer(mGV);
 
		mActivity.setContentView(glView);
		
		if (!fromSave) { defaultScreen(); } 
	}

	/**
	 * Chooses the first screen when nothing was restored: an empty or null prefLang gives
	 * ScreenLangSelect, otherwise ScreenSplash.
	 */
	private void defaultScreen() {
 		// check lang
		if ("".equals(prefLang) || prefLang == null) { 
 			GEOQueueADD( new ScreenLangSelect( true ) );
		} else {
			GEOQueueADD(new ScreenSplash() );		
		}		
	}
	
	/**
	 * The queue was just cleared, so inserting the new ScreenMain at the head or the tail gives
	 * the same one-element queue.
	 */
	public static void startOver() {
		mPrefEditor.commit();
		GEOQueueCLEAR();
		GEOQueueADDHead(new ScreenMain(null) );		
 		mPrefEditor.commit();
	}
	
	// on resume of the program (restored from background)
	public void resume() {
		if (DebugMode) {
			Log.d(getClass().getName(), "resume");
		}

		// Textures are dropped before the view resumes; GameView.onSurfaceCreated then calls
		// resume(gl) on each queued object so it reloads in the new GL context.
		texProvider.clearTexList();
 		
		glView.onResume();
		isGETSPaused = false; // resume the simulation thread

	}

	/**
	 * Restarts the worker thread if it has ended, and reloads saved state or the default screen
	 * only when the queue is empty. It then installs a new GLSurfaceView and renderer in the same
	 * order as the constructor.
	 */
	public void glreconnect() {
 		
		// A finished Thread cannot be started again, so a new one is created.
		if (!GETSimulation.isAlive()) {
			if (DebugMode) {
				Log.d("GameEngine glreconnect", "new GETSimulation");
			}
			GETSimulation = new Thread(new SimulationRunnable(), "GETSimulation");
			GETSimulation.start();
		}
		
		if (GEOQueue.isEmpty()) {
			// Reset first so a true left over from an earlier load cannot suppress the default
			// screen.
			fromSave = false;
			if (!Debug_DisableLoadGameState) {
				loadGameState();
			}
			if (!fromSave) { defaultScreen(); } 
		}
		
		
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		glView = new GLSurfaceView(mActivity);
		mGV = new GameView();
		glView.setEGLConfigChooser(5, 6, 5, 0, 0, 8);
		glView.setRenderer(mGV);
		mActivity.setContentView(glView);
		mTouchHandler = null; // the new view gets its own touch handler from the renderer
	}

	// on pause (put in background, still acts as callback)
	// Note: To stop the simulation use the isFinishing parameter
	public void pause(boolean isFinishing) {
		if (DebugMode) {
			Log.d(getClass().getName(), "pause");
		}
		
 		
		// Preferences are committed and the view paused in both cases. Only when finishing is
		// state written, and saveGameState() also drops shop screens from the live queue, not just
		// from the file.
		mPrefEditor.commit(); // to force ensure is data saved
		glView.onPause();

		if (isFinishing) {
			isGETSRunning = false;// Stop the simulation
			isGETSPaused = false;
			if (DebugMode) {
				Log.d(getClass().getName(), "isFinishing");
			}
			mTouchHandler = null;
		
			saveGameState();
			
		} else {
			isGETSPaused = true;
		}
	}

	/**
	 * Appends at the tail, so the object is drawn after all existing ones each frame.
	 */
	static synchronized public void GEOQueueADD(GameEngineObject extobj) {
		if (DebugMode) {
			Log.d("GameEngine", "GEOQueueADD");
		}
		GEOQueue.add(extobj);
	}
	
	/**
	 * Inserts at the head, so the object is drawn before all others each frame.
	 */
	static synchronized public void GEOQueueADDHead(GameEngineObject extobj) {
		if (DebugMode) {
			Log.d("GameEngine", "GEOQueueADD");
		}
		GEOQueue.addFirst(extobj);
	}
 	
	static synchronized public void GEOQueueCLEAR() {
		if (DebugMode) {
			Log.d("GameEngine", "GEOQueueCLEAR");
		}
		GEOQueue.clear();
	}
	
	/**
	 * Removes the first element equal to extobj, if any, then asks the VM for a garbage
	 * collection; GEOQueueREMOVEnogc skips that request.
	 */
	static synchronized public void GEOQueueREMOVE(GameEngineObject extobj) {
		if (DebugMode) {
			Log.d("GameEngine", "GEOQueueREMOVE");
		}
 		GEOQueue.remove(extobj);
 		System.gc();
	}
	static synchronized public void GEOQueueREMOVEnogc(GameEngineObject extobj) {
		if (DebugMode) {
			Log.d("GameEngine", "GEOQueueREMOVE");
		}
 		GEOQueue.remove(extobj);
	}
	
	/**
	 * Scans from head to tail and returns the first ScreenMain, or null when none is queued. lgeo
	 * is reset at the end because otherwise it would still hold the last element scanned.
	 */
	static synchronized public Object GEOQueueGETScreenMain() {
		Object lgeo = null;
		if (DebugMode) {
			Log.d("GameEngine", "GEOQueueGETScreenMain");
		}
		
		boolean bFound = false;
		
  		Iterator<GameEngineObject> iterator = GEOQueue.iterator();
  		while (!bFound && iterator.hasNext()) {
			lgeo = iterator.next();
			if( lgeo instanceof ScreenMain ) {
				bFound = true;
			}
  		}
  		if (bFound) {
  			if (DebugMode) {
  				Log.d("GEOQueueGETScreenMain", lgeo.getClass().toString() );	
  			} 	 			
  		} else {
  			if (DebugMode) {
  				Log.d("GEOQueueGETScreenMain", "not found" );
  			} 	
  			lgeo = null;
  		}
  		
		return lgeo;
	}

	/**
	 * Removes every object whose fully qualified class name contains "Shop", e.g.
	 * ScreenShopLoadingScreen. Removing during the loop works because LinkedBlockingDeque
	 * iterators are weakly consistent and do not throw ConcurrentModificationException.
	 */
	private void GEOQueueREMOVEshops() {
		if (DebugMode) {
			Log.d(getClass().getName(),"Removing Shop screens...");
		}
  		
		Iterator<GameEngineObject> iterator = GEOQueue.iterator();
  		while (iterator.hasNext()) {
			GameEngineObject lgeo = iterator.next();
			if (lgeo.getClass().getName().contains("Shop") ) {
				GEOQueueREMOVEnogc(lgeo);
				if (DebugMode) {
					Log.d(getClass().getName(),"Removed: "+ lgeo.getClass().getName());
				}
			}
  		}
  		
		if (DebugMode) {
			Log.d(getClass().getName(),"Removing Shop screens... finished");
		}
		
	}
	
	/**
	 * Replaces GEOQueue with the deque read from gamestate.dat, then appends ScreenSplash(true)
	 * and sets fromSave. If opening or reading fails, the queue is not replaced and fromSave stays
	 * as it was, so callers fall back to defaultScreen().
	 */
	private void loadGameState() {
		FileInputStream fileIn = null;
		try {
			if (DebugMode) {
				Log.d(getClass().getName(), "loadGameState begin");
			}
			fileIn = mActivity.openFileInput("gamestate.dat");
			ObjectInputStream in = new ObjectInputStream(fileIn);
			// Any InGameObject inside the stream rebuilds its transient Polygon in its own
			// readObject during this call.
			GEOQueue = (LinkedBlockingDeque<GameEngineObject>) in.readObject();
			in.close();
			fileIn.close();
			if (DebugMode) {
				Log.d(getClass().getName(), "loadGameState complete");
			}
	        GEOQueueADD(new ScreenSplash(true));
			fromSave = true;
		} catch (FileNotFoundException e) {
			if (DebugMode) {
				Log.d(getClass().getName(), "loadGameState FileNotFoundException");
			}
		} catch (StreamCorruptedException e) {
			if (DebugMode) {
				Log.d(getClass().getName(), "loadGameState StreamCorruptedException");
			}
		} catch (IOException e) {
			if (DebugMode) {
				Log.d(getClass().getName(), "loadGameState IOException");
			}
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			if (DebugMode) {
				Log.d(getClass().getName(), "loadGameState ClassNotFoundException");
			}
		} finally {
			try {
				if (fileIn != null) fileIn.close();
			} catch (IOException e) {
				// Ignore
			}
		}
		if (DebugMode) {
			Log.d(getClass().getName(), "loadGameState GEOQueue Size: " + Integer.toString(GEOQueue.size()));
		}
	}

	/**
	 * Preferences (language, layer SKUs, marimo and container extras) are committed before shop
	 * screens are removed and the queue is serialized, so a failed file write does not lose them.
	 * Opening gamestate.dat in MODE_PRIVATE replaces any earlier save.
	 */
	public void saveGameState() {
		if (DebugMode) {
			Log.d(getClass().getName(), "saveGameState begin");
		}
		
		mPrefEditor.putString("prefLang", prefLang);
		
		mLayerstoPref();
		ScreenMain msm = (ScreenMain) GEOQueueGETScreenMain();
		if (msm != null) {
			// layer 12: marimo, layer 13: container
			((GOmarimo) msm.lsScreenMain.getLayer(12) ).savePrefs();
			((GOcontainer) msm.lsScreenMain.getLayer(13) ).savePrefs();
		}
		
		mPrefEditor.commit();
		
		if (DebugMode) {
			Log.d(getClass().getName(), "Preferences saved");
		}
		
		// remove all shop stuff from the list now, not needing to save extra data
		GEOQueueREMOVEshops();
		
		FileOutputStream fileOut = null;
		try {
			fileOut = mActivity.openFileOutput( "gamestate.dat", Context.MODE_PRIVATE );
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			// Every queued object and each of its non-transient fields must be Serializable;
			// otherwise writeObject throws NotSerializableException, which is caught below as an
			// IOException.
			out.writeObject(GEOQueue);
			out.close();
			fileOut.close();
			if (DebugMode) {
				Log.d(getClass().getName(), "saveGameState complete");
			}
		} catch (IOException e) {
			if (DebugMode) {
				Log.d(getClass().getName(), "saveGameState IOException");
			}
			e.printStackTrace();
		} finally {
			try {
				if (fileOut != null) fileOut.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}

	/**
	 * Replaces buf with a new direct buffer of cap bytes; any earlier buffer is dropped.
	 */
	static public void allocBuf(int cap) {
		buf = ByteBuffer.allocateDirect(cap);
	}

	static public void nullBuf() {
		buf = null;
		if (DebugMode) {
			Log.d("GameEngine", "nullBuf");
		}
	}

	/**
	 * Tests each polygon edge against the circle, including the closing edge from the last vertex
	 * back to the first; intersectSegmentCircle takes the squared radius. For vertices
	 * (0,0),(10,0),(10,10),(0,10), i=0 tests (0,10)-(0,0) and i=2,4,6 test the other three edges.
	 * A circle lying wholly inside without touching an edge, or an empty vertex array, gives
	 * false.
	 */
	static public boolean overlaps(Polygon polygon, Circle circle) {
		float[] vertices = polygon.getTransformedVertices();
		Vector2 center = new Vector2(circle.x, circle.y);
		float squareRadius = circle.radius * circle.radius;
		for (int i = 0; i < vertices.length; i += 2) {
			if (i == 0) {
				if (Intersector.intersectSegmentCircle(new Vector2(vertices[vertices.length - 2], vertices[vertices.length - 1]), new Vector2(vertices[i], vertices[i + 1]), center, squareRadius)) {
					return true;
				}
			} else {
				if (Intersector.intersectSegmentCircle(new Vector2(vertices[i - 2], vertices[i - 1]), new Vector2(vertices[i], vertices[i + 1]), center, squareRadius)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets the JVM default locale and updates the base context's resources from prefLang, so
	 * resources looked up afterwards use that language; prefLang must be set before the call.
	 */
	public static void applyLocale() {
        
        //Change Locale (Localized String)
        if (DebugMode) {
        	Log.d("GameEngine", "prefLang:" + prefLang );	
        }
        
        Locale locale = new Locale(prefLang);
        Locale.setDefault(locale);
        
        Configuration config = new Configuration();
        config.locale = locale;
        mActivity.getBaseContext().getResources().updateConfiguration(config, mActivity.getBaseContext().getResources().getDisplayMetrics());

	}

	/**
	 * Stores the SKU of each layer object, in list order, as a JSON array string under
	 * mLayersBackup. It does not commit; saveGameState() does. With no ScreenMain or no layer
	 * list, the previous backup is left untouched.
	 */
	private void mLayerstoPref() {

		ScreenMain msm =((ScreenMain)GEOQueueGETScreenMain() );
		
		if (msm == null) { return; }
		if (msm.lsScreenMain.mLayers == null) { return; }
		if (DebugMode) {
			Log.d(getClass().getName(), "begin");
		}
		
		JSONArray mja = new JSONArray();
		
		for (InGameObject migo : msm.lsScreenMain.mLayers) { 
			mja.put(migo.sku );	
		}
		
		mPrefEditor.putString("mLayersBackup",mja.toString() );
		
		if (DebugMode) {
			Log.d(getClass().getName(), "end");
		}		
	}
	
}
