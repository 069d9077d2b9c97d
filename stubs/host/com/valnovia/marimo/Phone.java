/*
 * The start: plays the game under Robolectric as a phone would. MainActivity is built as a launch
 * does, with the game's server stand-in (GameServer) running on loopback, then the steps of
 * -Dtaps="..." are played, separated by ';' or spaces:
 *   x,y          a tap at game coordinates (480x800, y up)
 *   x1,y1>x2,y2  a drag
 *   wait:ms      waits
 *   offline / online  takes the network away or gives it back
 *   exit         finishes the activity (the game saves its state)
 *   start        launches the activity again
 * After each step it prints the screen queue, the texts the top screen shows and any Intent the
 * activity started. Run as: mvn -q test -Dtest=Phone -Dtaps="240,400; wait:2000"
 */
package com.valnovia.marimo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	ActivityController<MainActivity> controller;

	@Test
	public void play() throws Exception {
		GameServer.start();
		start();
		report("start");
		for (String step : System.getProperty("taps", "").trim().split("[;\\s]+")) {
			if (step.isEmpty()) continue;
			if (step.equals("exit")) {
				exit();
			} else if (step.equals("start")) {
				start();
			} else if (step.equals("offline") || step.equals("online")) {
				ConnectivityManager cm = (ConnectivityManager) GameEngine.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
				shadowOf(cm).setActiveNetworkInfo(step.equals("online") ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
			} else if (step.startsWith("wait:")) {
				idle(Long.parseLong(step.substring(5)));
			} else {
				String[] points = step.split(">");
				touch(points[0], points.length > 1 ? points[1] : null);
			}
			report(step);
		}
		if (!controller.get().isFinishing()) exit();
	}

	void start() {
		sign();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle(1500);
	}

	/** Robolectric's package has no signing certificate; a phone's has one (the contact mail names it). */
	static void sign() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0123456789abcdef") };
	}

	void exit() {
		controller.get().finish();
		controller.pause().stop().destroy();
		idle(200); // the simulation thread ends its last tick
	}

	/** Lets the game run for ms, with the main looper working as on a phone. */
	static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(String from, String to) {
		float[] a = point(from);
		float[] b = to == null ? a : point(to);
		long down = SystemClock.uptimeMillis();
		send(down, MotionEvent.ACTION_DOWN, a[0], a[1]);
		idle(100);
		for (int i = 1; to != null && i <= 10; i++) {
			send(down, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 10, a[1] + (b[1] - a[1]) * i / 10);
			idle(70);
		}
		send(down, MotionEvent.ACTION_UP, b[0], b[1]);
		idle(1000);
	}

	/** Game coordinates (480x800, y up) to the view's pixels. */
	static float[] point(String xy) {
		String[] p = xy.split(",");
		float scaleX = 480.0f / GameEngine.glView.getResources().getDisplayMetrics().widthPixels;
		float scaleY = 800.0f / GameEngine.glView.getResources().getDisplayMetrics().heightPixels;
		return new float[] { Float.parseFloat(p[0]) / scaleX, (800.0f - Float.parseFloat(p[1])) / scaleY };
	}

	static void send(long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		GameEngine.glView.dispatchTouchEvent(e);
		e.recycle();
	}

	void report(String step) throws IllegalAccessException {
		System.out.println("> " + step);
		System.out.println("screens: " + screens());
		GameEngineObject top = GameEngine.GEOQueue.peekLast();
		List<String> texts = new ArrayList<String>();
		for (Class<?> c = top == null ? Object.class : top.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() != TextureText.class) continue;
				f.setAccessible(true);
				TextureText t = (TextureText) f.get(top);
				if (t != null) texts.add(t.text);
			}
		}
		if (!texts.isEmpty()) System.out.println("texts: " + String.join(" | ", texts));
		for (Intent i; (i = shadowOf(controller.get()).getNextStartedActivity()) != null;) {
			System.out.println("intent: " + i.getAction() + (i.getData() != null ? " " + i.getData() : "")
					+ (i.hasExtra(Intent.EXTRA_INTENT) ? " -> " + ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getAction() : ""));
		}
	}

	static String screens() {
		List<String> names = new ArrayList<String>();
		for (GameEngineObject o : GameEngine.GEOQueue) names.add(o.getClass().getSimpleName());
		return String.join(" > ", names);
	}
}
