package com.rensavex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import com.rensavex.android.common.Util;
import com.rensavex.stub.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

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

	/** Starts the activity that the last one started, as the platform would. */
	static <T extends Activity> T follow(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
