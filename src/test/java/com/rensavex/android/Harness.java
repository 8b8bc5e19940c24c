/*
 * Gives the tests one setup and a few drivers: freshApp starts a new stub server, keeps it in the
 * static field that tests read and steer, and writes the app's properties. waitFor and
 * withBackgroundHeld decide when the paused main looper and the AsyncTask work run, and follow,
 * touch and zoom act as a user would. freshApp must come first in each test, since only it sets
 * server.
 */
package com.rensavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Session;
import com.rensavex.android.common.Util;
import com.rensavex.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app against the stub server, as a user meets it. */
final class Harness {
	static StubServer server;

	private Harness() {
	}

	/** A fresh app whose home server is the stub server; with a customer id above 0, signed in. */
	static Context freshApp(int customerID, String customerName) throws Exception {
		server = StubServer.start();
		// frames come only as the clock moves, so running animations can't hold the looper
		ShadowChoreographer.setPaused(true);
		// not signed in to the sharing service yet
		Session.setActiveSession(null);
		Context context = RuntimeEnvironment.getApplication();
		Util util = new Util();
		util.GetPropertiesFile(context);
		util.UpdateProperties(context, "Domain", "example");
		util.UpdateCustomerIDToProperties(context, customerID);
		util.UpdateProperties(context, "CustomerName", customerName);
		return context;
	}

	/** Lets the main looper and the app's background work run until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Real time bounds the wait at 15 seconds, while the looper clock moves 20 ms per round.
		// The condition is checked only after an idle, so waitFor(() -> true) drains the looper
		// once.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the action with the app's background tasks held back, then runs them on this thread. */
	static void withBackgroundHeld(Runnable action) {
		List<Runnable> held = new ArrayList<>();
		// Tasks the app submits are added to the list instead of being run.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		action.run();
		// The override is cleared before the held tasks run, so tasks they start go to the usual
		// executor. Otherwise they would be added to the list while forEach walks it, which would
		// throw ConcurrentModificationException.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
	}

	/** Starts the activity that the last one started, as the platform would. */
	static <T extends Activity> T follow(Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each started activity can be
		// followed only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Sends one touch event with a pointer for each x, y pair in xy, with ids from 0 up; a
	 * trailing odd value is ignored, so four values make two pointers.
	 */
	static void touch(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Taps the picture, drags and pinches the zoomed one, and closes the overlay. */
	static void zoom(ImageView picture, View overlay) throws Exception {
		Harness.waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() > 0);
		picture.performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		ImageView zoomed = (ImageView) overlay.findViewById(R.id.ZoomImg);
		// Waits until the zoomed view has moved its picture off the identity matrix; the copy is a
		// snapshot, since later touches change the matrix the view holds.
		Harness.waitFor(() -> !zoomed.getImageMatrix().isIdentity());
		Matrix centred = new Matrix(zoomed.getImageMatrix());

		// A one-finger drag of 40 px right and 30 px down must move the picture.
		touch(zoomed, MotionEvent.ACTION_DOWN, 100, 100);
		touch(zoomed, MotionEvent.ACTION_MOVE, 140, 130);
		touch(zoomed, MotionEvent.ACTION_UP, 140, 130);
		Matrix dragged = new Matrix(zoomed.getImageMatrix());
		assertNotEquals(centred, dragged);

		touch(zoomed, MotionEvent.ACTION_DOWN, 100, 100);
		// The second pointer goes down at index 1, set in the action's pointer-index bits. The
		// move spreads the fingers from about 141 px apart to about 226 px, a factor of 1.6, so
		// the scale must grow.
		touch(zoomed, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200);
		touch(zoomed, MotionEvent.ACTION_MOVE, 80, 80, 240, 240);
		float[] before = new float[9];
		float[] after = new float[9];
		dragged.getValues(before);
		zoomed.getImageMatrix().getValues(after);
		assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X]);

		overlay.findViewById(R.id.ZoomClose).performClick();
		assertNotEquals(View.VISIBLE, overlay.getVisibility());
	}
}
