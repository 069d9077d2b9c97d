/*
 * Stand-in for the device's GL thread: Robolectric runs none, so no renderer would ever be called.
 * After setRenderer and onResume this shadow calls the renderer's onSurfaceCreated,
 * onSurfaceChanged (the display's size) and then onDrawFrame in a loop until onPause, with a GL10
 * that draws nothing and hands out texture ids. Listed as a shadow in robolectric.properties.
 */
package com.valnovia.marimo;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	static final AtomicInteger textureIds = new AtomicInteger();
	static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
		if (method.getName().equals("glGenTextures")) {
			int[] ids = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) ids[(Integer) args[2] + i] = textureIds.incrementAndGet();
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == Object.class || !type.isPrimitive()) return method.getName().equals("toString") ? "GL10 stand-in" : null;
		return null;
	});

	@RealObject GLSurfaceView realView;
	GLSurfaceView.Renderer renderer;
	volatile Thread glThread;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected synchronized void onResume() {
		if (renderer == null || glThread != null) return;
		final DisplayMetrics dm = realView.getResources().getDisplayMetrics();
		glThread = new Thread(() -> {
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, dm.widthPixels, dm.heightPixels);
			while (glThread == Thread.currentThread()) renderer.onDrawFrame(gl);
		}, "GLThread stand-in");
		glThread.setDaemon(true);
		glThread.start();
	}

	@Implementation
	protected void onPause() {
		Thread t;
		synchronized (this) {
			t = glThread;
			glThread = null;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
