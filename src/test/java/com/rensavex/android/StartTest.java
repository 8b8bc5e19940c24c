/*
 * Launches the home screen with no customer stored and reads what it starts from the application's
 * shadow. It expects the category choice and the sign-in screen, and expects home to finish
 * itself.
 */
package com.rensavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.rensavex.android.home.HomeAppActivity;
import com.rensavex.android.signin.CategorySelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher with no user stored opens the sign-in screen, and the category choice over it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherWithoutUserOpensSignIn() throws Exception {
		Harness.freshApp(0, "");
		HomeAppActivity home = Robolectric.buildActivity(HomeAppActivity.class).setup().get();
		// Both starts must be queued before the application's queue is read.
		Harness.waitFor(() -> true);

		Application app = RuntimeEnvironment.getApplication();
		// the most recent start comes first
		assertEquals(CategorySelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Without a customer, home does not stay open under the screens it started.
		assertTrue(home.isFinishing());
	}
}
