/*
 * Covers sign-in, the terms screen, choosing categories, the animated backgrounds and the offline
 * screen, each against a fresh app and the stub server. freshApp(0, "") starts with no customer
 * stored, and freshApp(1, "Somchai") starts signed in. Results are read from three places: the
 * properties file written by Util, the local DB, and ConnectServer's view of the server.
 * Activities started by a screen are read back from Robolectric's shadow queue instead of being
 * run.
 */
package com.rensavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rensavex.android.common.ConnectServer;
import com.rensavex.android.common.DB;
import com.rensavex.android.common.Util;
import com.rensavex.android.home.HomeAppActivity;
import com.rensavex.android.signin.Animation;
import com.rensavex.android.signin.CategorySelectActivity;
import com.rensavex.android.signin.CategorySelect_BgMain;
import com.rensavex.android.signin.PagerContainer;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2 to 6: sign-in, terms, interests, moving backgrounds and offline. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	/**
	 * Builds a new LoginActivity on every call, so each attempt starts from an empty form. It
	 * returns right after the click, and callers wait for finishing or for an error themselves.
	 */
	private static LoginActivity signIn(String name, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		return login;
	}

	@Test
	public void signInStoresTheCustomerAndOpensHome() throws Exception {
		Context context = Harness.freshApp(0, "");
		LoginActivity login = signIn("somchai", "pass1234");
		// The screen finishes only once the server accepts the sign-in.
		Harness.waitFor(login::isFinishing);

		// The customer's id and name are written to the properties file read through Util.
		Properties properties = new Util().GetPropertiesFile(context);
		assertEquals("1", properties.getProperty("CustomerID"));
		assertEquals("Somchai", properties.getProperty("CustomerName"));
		assertEquals(HomeAppActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldOrWrongPasswordShowsTheMessageAndStays() throws Exception {
		Context context = Harness.freshApp(0, "");
		// An empty password is rejected before any server call, so its error is already set and no
		// wait is needed.
		LoginActivity empty = signIn("somchai", "");
		assertEquals(context.getString(R.string.error_field_required),
				((EditText) empty.findViewById(R.id.password)).getError().toString());

		LoginActivity wrong = signIn("somchai", "wrong");
		EditText password = (EditText) wrong.findViewById(R.id.password);
		// A wrong password is known only after the server replies, so the error must be awaited.
		Harness.waitFor(() -> password.getError() != null);
		assertEquals(context.getString(R.string.error_incorrect_password), password.getError().toString());
		assertFalse(wrong.isFinishing());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		// A failed sign-in leaves the stored CustomerID at "0", as freshApp left it.
		assertEquals("0", new Util().GetPropertiesFile(context).getProperty("CustomerID"));
	}

	@Test
	public void termsShowAndAcceptLeadsToSignIn() throws Exception {
		Context context = Harness.freshApp(0, "");
		PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
		String terms = ((TextView) policy.findViewById(R.id.PolicyDetail)).getText().toString();
		// The terms text starts with the Policy string and still includes condition 6, so the
		// conditions are joined after it.
		assertTrue(terms.startsWith(context.getString(R.string.Policy)));
		assertTrue(terms.contains(context.getString(R.string.Policy_Condition6)));

		policy.findViewById(R.id.ConfirmPolicy).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Down time and event time are equal, y is fixed at 100, and the meta state is 0.
	 */
	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
	}

	/** A tap that moves less than 60 px toggles the category of the current page. */
	private static void tap(View pager) {
		touch(pager, MotionEvent.ACTION_DOWN, 100);
		// The move from 100 to 110 is only 10 px, well under 60, so it counts as a tap and not as
		// a page swipe.
		touch(pager, MotionEvent.ACTION_MOVE, 110);
		touch(pager, MotionEvent.ACTION_UP, 110);
	}

	@Test
	public void choosingCategoriesFollowsThemAndOpensHome() throws Exception {
		Context context = Harness.freshApp(1, "Somchai");
		CategorySelectActivity select = Robolectric.buildActivity(CategorySelectActivity.class).setup().get();
		ViewPager pager = ((PagerContainer) select.findViewById(R.id.pager_container)).getViewPager();
		View tick = select.findViewById(R.id.choose_category);
		TextView label = (TextView) select.findViewById(R.id.categoryDetail);

		// With nothing chosen, GotoHome only shows an alert and the screen stays open.
		select.findViewById(R.id.GotoHome).performClick();
		assertEquals("โปรดเลือกหมวดหมู่", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(select.isFinishing());

		// The taps toggle page 0: the first shows the tick, the second hides it, and the third
		// chooses it again.
		tap(pager);
		assertEquals(View.VISIBLE, tick.getVisibility());
		tap(pager);
		assertEquals(View.INVISIBLE, tick.getVisibility());
		tap(pager);
		// The label updates only after the page change settles, so the test waits for it. The tick
		// is hidden because page 1 is not chosen yet.
		pager.setCurrentItem(1);
		Harness.waitFor(() -> label.getText().toString().equals("ดูดี"));
		assertEquals(View.INVISIBLE, tick.getVisibility());
		tap(pager);

		select.findViewById(R.id.GotoHome).performClick();
		// The screen finishes only after the chosen categories have been followed and the home
		// content saved.
		Harness.waitFor(select::isFinishing);
		DB db = new DB(context);
		assertEquals(20, db.GetHomeContent().size());
		assertTrue(db.CheckFollowingCate("กินเที่ยว"));
		assertTrue(db.CheckFollowingCate("ดูดี"));
		assertFalse(db.CheckFollowingCate("มีสุข"));
		// The stub server's follow flags are true for exactly ids 101, 102, 201 and 301, and false
		// for every other publisher.
		JSONObject server = new ConnectServer(context).DownloadPublisherFollow();
		JSONArray ids = server.getJSONArray("PublisherMem");
		for (int i = 0; i < ids.length(); i++) {
			assertEquals(ids.getInt(i) == 101 || ids.getInt(i) == 102 || ids.getInt(i) == 201 || ids.getInt(i) == 301,
					server.getJSONArray("PublisherFollow").getBoolean(i));
		}

		HomeAppActivity home = Harness.follow(HomeAppActivity.class);
		// The grid is built after the home content loads; it must end with one row of two
		// children.
		Harness.waitFor(() -> ((TableLayout) home.findViewById(R.id.table_grid)).getChildCount() > 0);
		TableRow row = (TableRow) ((TableLayout) home.findViewById(R.id.table_grid)).getChildAt(0);
		assertEquals(1, ((TableLayout) home.findViewById(R.id.table_grid)).getChildCount());
		assertEquals(2, row.getChildCount());
	}

	@Test
	public void withoutCustomerChoosingOpensTheTerms() throws Exception {
		Harness.freshApp(0, "");
		CategorySelectActivity select = Robolectric.buildActivity(CategorySelectActivity.class).setup().get();
		tap(((PagerContainer) select.findViewById(R.id.pager_container)).getViewPager());
		select.findViewById(R.id.GotoHome).performClick();
		Harness.waitFor(select::isFinishing);
		assertEquals(PolicyActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backgroundRowsAnimate() throws Exception {
		Harness.freshApp(0, "");
		Activity[] screens = { Robolectric.buildActivity(CategorySelect_BgMain.class).setup().get(),
				Robolectric.buildActivity(Animation.class).setup().get() };
		Harness.waitFor(() -> true);
		for (Activity screen : screens) {
			// Both screens share the animateRight row, but only the first screen's other rows are
			// checked.
			LinearLayout row = (LinearLayout) screen.findViewById(R.id.animateRight);
			assertNotNull(row.getAnimation());
			assertTrue(row.getAnimation().hasStarted());
		}
		for (int id : new int[] { R.id.animateRight2, R.id.animateRow3, R.id.animateRow4, R.id.animateRow5 }) {
			assertTrue(screens[0].findViewById(id).getAnimation().hasStarted());
		}
	}

	@Test
	public void withoutNetworkTheOfflineScreenShowsUntilRetryFindsOne() throws Exception {
		Harness.freshApp(0, "");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network is kept so it can be put back later for the retry.
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		// A null active network is how the app sees being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(HomeAppActivity.class).setup();

		NetworkPendingActivity pending = null;
		// The application's queue is drained in full because the home screen may start several
		// screens; only the NetworkPendingActivity one is built, from its own intent.
		for (android.content.Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (started.getComponent().getClassName().equals(NetworkPendingActivity.class.getName())) {
				pending = Robolectric.buildActivity(NetworkPendingActivity.class, started).setup().get();
			}
		}
		assertNotNull(pending);
		// A retry while still offline leaves the offline screen open.
		pending.findViewById(R.id.reload_bt).performClick();
		assertFalse(pending.isFinishing());

		// With the network back, the next retry finishes the screen.
		shadowOf(cm).setActiveNetworkInfo(connected);
		pending.findViewById(R.id.reload_bt).performClick();
		assertTrue(pending.isFinishing());
	}
}
