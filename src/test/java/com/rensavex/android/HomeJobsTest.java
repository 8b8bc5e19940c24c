/*
 * Drives the signed-in home screen end to end. Each test starts a new stub server, downloads the
 * home data and follows four categories, then builds HomeAppActivity and waits for its slide pager
 * to appear. Tests act through clicks and raw touches, then check the activity the screen started,
 * the local DB, the properties file and the stub server, which some tests change before acting.
 * The last test runs the same checks on the older HomeActivity.
 */
package com.rensavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rensavex.android.common.ConnectServer;
import com.rensavex.android.common.DB;
import com.rensavex.android.common.Util;
import com.rensavex.android.home.HomeActivity;
import com.rensavex.android.home.HomeAppActivity;
import com.rensavex.android.index.IndexCategoryActivity;
import com.rensavex.android.readgallery.PreReadGalleryActivity;
import com.rensavex.android.square.MySquareActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 7 to 13: the home screen of a signed-in customer who chose categories, and the old home. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	private Context context;

	@Before
	public void signedInWithCategories() throws Exception {
		context = Harness.freshApp(1, "Somchai");
		DB db = new DB(context);
		db.InitHomeData();
		// Four followed categories, which the grid lays out as one row of three and a row of one.
		for (String category : new String[] { "กินเที่ยว", "ดูดี", "มีสุข", "ตกแต่ง" }) {
			db.UpdateCategoryFollow(category, 1);
		}
	}

	private HomeAppActivity home() throws Exception {
		HomeAppActivity home = Robolectric.buildActivity(HomeAppActivity.class).setup().get();
		// The pager is only found once the home's content is in place, so the helper waits for it
		// instead of trusting setup alone.
		Harness.waitFor(() -> home.findViewById(R.id.slideBox_pager) != null);
		return home;
	}

	/**
	 * A tap made of raw down and up events at (1, 1), for views that react to touches rather than
	 * to performClick.
	 */
	private static void release(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The pager's page that shows this title. */
	private static View page(ViewPager pager, String title) throws Exception {
		// A one-slot array lets the lambda hand back the page. Only pages the pager currently
		// holds as children are searched, and the last match wins.
		View[] found = new View[1];
		Harness.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				TextView text = (TextView) pager.getChildAt(i).findViewById(R.id.txt_title_rel);
				if (text != null && text.getText().toString().equals(title)) {
					found[0] = pager.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String started(android.app.Activity activity, Class<?> type, String extra) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Taking the next started intent removes it from the queue. String.valueOf makes int
		// extras comparable as text, so categoryid 1 becomes "1", and a missing extra becomes
		// "null".
		return String.valueOf(intent.getExtras().get(extra));
	}

	@Test
	public void slidesShowTheTimelineAndPage() throws Exception {
		HomeAppActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.slideBox_pager);
		List<Bundle> timeline = new DB(context).GetHomeContentTimline();
		// 22 pages, one for each timeline row.
		assertEquals(22, pager.getAdapter().getCount());

		Bundle first = timeline.get(0);
		View topic = page(pager, first.getString("Title"));
		assertEquals(first.getString("Description"), ((TextView) topic.findViewById(R.id.txt_desc_rel)).getText().toString());
		assertEquals(first.getString("timestr"), ((TextView) topic.findViewById(R.id.txt_time_rel)).getText().toString());
		assertEquals(first.getString("datestr"), ((TextView) topic.findViewById(R.id.txt_date_rel)).getText().toString());
		ImageView picture = (ImageView) topic.findViewById(R.id.image_rel);
		Harness.waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() > 0);

		picture.performClick();
		assertEquals(first.getString("GroupID"), started(home, PreReadGalleryActivity.class, "groupid"));
		topic.findViewById(R.id.image_publisher_rel).performClick();
		assertEquals(first.getString("PublisherID"), started(home, MySquareActivity.class, "customerid"));

		// The arrows move one page each: next goes from 0 to 1, and previous goes back to 0.
		release(home.findViewById(R.id.next_home));
		assertEquals(1, pager.getCurrentItem());
		release(home.findViewById(R.id.prev_home));
		assertEquals(0, pager.getCurrentItem());

		pager.setCurrentItem(21);
		View banner = page(pager, timeline.get(21).getString("Title"));
		assertEquals(View.VISIBLE, banner.findViewById(R.id.home_topic_tag).getVisibility());

		pager.setCurrentItem(19);
		// Moving to page 19 leads to 10 more rows, for 32 pages in all.
		Harness.waitFor(() -> pager.getAdapter().getCount() == 32);

		// older topics can't be had: paging near the end adds none
		Harness.server.refusing = true;
		// The move to page 29 starts its load while background work is held. The held task runs
		// afterwards, and the next waitFor round lets its result reach the looper.
		Harness.withBackgroundHeld(() -> pager.setCurrentItem(29));
		Harness.waitFor(() -> true);
		assertEquals(32, pager.getAdapter().getCount());
	}

	@Test
	public void homeIsBuiltAgainWhenRecreated() throws Exception {
		Bundle state = new Bundle();
		// The first activity runs its whole life and leaves only its saved state; the second is
		// built from that bundle.
		Robolectric.buildActivity(HomeAppActivity.class).setup().saveInstanceState(state).pause().stop().destroy();
		HomeAppActivity home = Robolectric.buildActivity(HomeAppActivity.class).setup(state).get();
		Harness.waitFor(() -> home.findViewById(R.id.slideBox_pager) != null);
		assertEquals(22, ((ViewPager) home.findViewById(R.id.slideBox_pager)).getAdapter().getCount());
	}

	@Test
	public void gridShowsFollowedCategoriesThreeToARow() throws Exception {
		HomeAppActivity home = home();
		TableLayout grid = (TableLayout) home.findViewById(R.id.table_grid);
		// Four followed categories give two rows: three cells, then one.
		assertEquals(2, grid.getChildCount());
		TableRow firstRow = (TableRow) grid.getChildAt(0);
		assertEquals(3, firstRow.getChildCount());
		assertEquals(1, ((TableRow) grid.getChildAt(1)).getChildCount());
		// Each cell holds its picture at child 0 and its name at child 1.
		ViewGroup cell = (ViewGroup) firstRow.getChildAt(0);
		assertEquals("กินเที่ยว", ((TextView) cell.getChildAt(1)).getText().toString());
		ImageView picture = (ImageView) cell.getChildAt(0);
		Harness.waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() > 0);

		release(cell);
		// Tapping the first cell opens the index of category 1, the first followed one.
		assertEquals("1", started(home, IndexCategoryActivity.class, "categoryid"));
	}

	@Test
	public void newerContentShowsTheButtonAndReloads() throws Exception {
		HomeAppActivity current = home();
		assertEquals(View.GONE, current.findViewById(R.id.new_content).getVisibility());

		// Content published after the first home is built must show the button on the next one.
		// Clicking it downloads the new content, finishes this home and starts a new
		// HomeAppActivity.
		Harness.server.publish(2, "Fresh from the server");
		HomeAppActivity home = home();
		View button = home.findViewById(R.id.new_content);
		Harness.waitFor(() -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		Harness.waitFor(home::isFinishing);
		assertEquals("Fresh from the server", new DB(context).GetHomeContent().get(0).getString("Title"));
		assertEquals(HomeAppActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void drawerListsFollowAndOpenSquares() throws Exception {
		HomeAppActivity home = home();
		ListView list = (ListView) home.findViewById(R.id.submenulist);
		int[] menus = { R.id.magazines, R.id.lifestyles, R.id.categories };
		// 3 magazines, 2 lifestyles and 11 categories, as in the downloaded data.
		int[] sizes = { 3, 2, 11 };
		for (int i = 0; i < menus.length; i++) {
			home.findViewById(menus[i]).performClick();
			assertEquals(sizes[i], list.getAdapter().getCount());
		}

		home.findViewById(R.id.magazines).performClick();
		// A fresh row view for publisher 201, which the first download marks as followed.
		View row = list.getAdapter().getView(0, null, list);
		TextView follow = (TextView) row.findViewById(R.id.follow);
		assertEquals("Following", follow.getText().toString());
		follow.performClick();
		assertEquals("Follow", follow.getText().toString());
		DB db = new DB(context);
		assertFalse(db.CheckFollow("201"));
		// The unfollow reaches the server too: its follow list shows false at index 11.
		assertFalse(new ConnectServer(context).DownloadPublisherFollow().getJSONArray("PublisherFollow").getBoolean(11));
		follow.performClick();
		assertEquals("Following", follow.getText().toString());
		assertTrue(db.CheckFollow("201"));

		list.performItemClick(row, 0, 0);
		assertEquals("201", started(home, MySquareActivity.class, "customerid"));
	}

	@Test
	public void notificationToggleRegistersOrCloses() throws Exception {
		HomeAppActivity home = home();
		// The token the app registers is its package name joined to the sender id text, and the
		// stub server stores it under customer 1.
		String token = context.getPackageName() + ":YOUR_GCM_SENDER_ID";
		Harness.waitFor(() -> token.equals(Harness.server.deviceTokens.get(1)));
		assertEquals(token, new Util().GetPropertiesFile(context).getProperty("DeviceToken"));

		ToggleButton toggle = (ToggleButton) home.findViewById(R.id.notif_bt);
		// Turning notifications off writes "close" locally and replaces the server's token with
		// "changed"; turning them on registers again.
		toggle.performClick();
		assertEquals("close", new Util().GetPropertiesFile(context).getProperty("DeviceToken"));
		assertEquals("changed", Harness.server.deviceTokens.get(1));

		toggle.performClick();
		Harness.waitFor(() -> token.equals(Harness.server.deviceTokens.get(1)));
		assertEquals(token, new Util().GetPropertiesFile(context).getProperty("DeviceToken"));
	}

	@Test
	public void signOutClearsTheUserAndOpensSignIn() throws Exception {
		HomeAppActivity home = home();
		// Signing out resets the customer id and home version to "0", empties home content and
		// publishers, and opens LoginActivity.
		home.findViewById(R.id.signout).performClick();
		Properties properties = new Util().GetPropertiesFile(context);
		assertEquals("0", properties.getProperty("CustomerID"));
		assertEquals("0", properties.getProperty("HomeVersion"));
		assertEquals(0, new DB(context).GetHomeContent().size());
		assertEquals(0, new DB(context).GetPublisher().size());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oldHomeShowsSlidesAndGrid() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.slideBox_pager);
		Bundle first = new DB(context).GetHomeContentTimline().get(0);
		View topic = page(pager, first.getString("Title"));
		topic.findViewById(R.id.image_rel).performClick();
		assertEquals(first.getString("GroupID"), started(home, PreReadGalleryActivity.class, "groupid"));

		TableLayout grid = (TableLayout) home.findViewById(R.id.table_grid);
		// The old home lays the grid out in four rows, and the second cell of the first row opens
		// category 2.
		assertEquals(4, grid.getChildCount());
		release(((TableRow) grid.getChildAt(0)).getChildAt(1));
		assertEquals("2", started(home, IndexCategoryActivity.class, "categoryid"));
	}
}
