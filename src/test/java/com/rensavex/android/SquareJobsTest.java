/*
 * Covers the square screen: its profile header, the following posts, album and friends tabs, and
 * the screens each of them opens. square() builds a MySquareActivity and waits until its name is
 * filled, which is the sign that the profile has loaded. tabList() finds a tab's ListFragment by
 * tag once its first page is in. scrollToEnd() keeps paging until the footer shows the end text.
 * Background work is held back or run later, through ShadowPausedAsyncTask or Harness, so loads
 * can be tested in a chosen order.
 */
package com.rensavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rensavex.android.common.ConnectServer;
import com.rensavex.android.readgallery.PreReadGalleryActivity;
import com.rensavex.android.square.MySquareActivity;
import com.rensavex.android.square.MySquareFollowingDetailActivity;
import com.rensavex.android.square.SeeAllAlbumActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 27 to 30: the square's profile, following posts, album and friends. */
@RunWith(RobolectricTestRunner.class)
public class SquareJobsTest {
	/**
	 * Set again before each test by freshApp, so each test starts signed in as customer 1.
	 */
	private Context context;

	@Before
	public void signIn() throws Exception {
		context = Harness.freshApp(1, "Somchai");
	}

	private static MySquareActivity square(Intent intent) throws Exception {
		MySquareActivity square = Robolectric.buildActivity(MySquareActivity.class, intent).setup().get();
		TextView name = (TextView) square.findViewById(R.id.mysquare_top_info_name);
		Harness.waitFor(() -> name.getText().length() > 0);
		return square;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The list of the tab's fragment, once its first page is in. */
	private static ListView tabList(MySquareActivity square, String tag) throws Exception {
		ListFragment[] tab = new ListFragment[1];
		// The fragment may not exist yet, its view may not be created, and its list may be empty.
		// The && order checks these in turn, so a later step never runs on a null.
		Harness.waitFor(() -> (tab[0] = (ListFragment) square.getSupportFragmentManager().findFragmentByTag(tag)) != null
				&& tab[0].getView() != null && rows(tab[0].getListView()).getCount() > 0);
		return tab[0].getListView();
	}

	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Scrolls the list to its end until the footer says so, and answers how many rows it holds. */
	private static int scrollToEnd(ListView list, String end) throws Exception {
		TextView footer = (TextView) list.findViewById(R.id.footer);
		while (!footer.getText().toString().equals(end)) {
			// The count is taken before each scroll, and the loop waits until a new page raises it
			// or the footer shows the end text. For the 26 posts that is 3 pages.
			int count = rows(list).getCount();
			list.setSelection(count - 1);
			Harness.waitFor(() -> rows(list).getCount() > count || footer.getText().toString().equals(end));
		}
		return rows(list).getCount();
	}

	@Test
	public void profileOfOwnOrAnothersSquare() throws Exception {
		// With no customerid extra, the square shows the signed-in customer's own profile.
		View own = square(new Intent(context, MySquareActivity.class)).getWindow().getDecorView();
		assertEquals("Somchai", text(own, R.id.mysquare_top_info_name));
		assertEquals("3", text(own, R.id.mysquare_top_info_scorebox_sq_score));
		assertEquals("15", text(own, R.id.mysquare_top_info_scorebox_keep_score));
		assertEquals("25", text(own, R.id.mysquare_top_info_scorebox_friend_score));
		ImageView picture = (ImageView) own.findViewById(R.id.mysquare_top_profileimg);
		Harness.waitFor(() -> picture.getDrawable() != null);

		// The customerid extra "2" shows another customer's square with their own scores.
		View other = square(new Intent(context, MySquareActivity.class).putExtra("customerid", "2")).getWindow().getDecorView();
		assertEquals("Malee", text(other, R.id.mysquare_top_info_name));
		assertEquals("2", text(other, R.id.mysquare_top_info_scorebox_sq_score));
		assertEquals("1", text(other, R.id.mysquare_top_info_scorebox_friend_score));

		// While the server refuses, every uncaught exception on any thread is collected, so a
		// crash on a background thread still fails the test.
		Harness.server.refusing = true;
		List<Throwable> crashes = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		MySquareActivity offline = Robolectric.buildActivity(MySquareActivity.class).setup().get();
		View profile = offline.findViewById(R.id.mysquare_top_profileimg);
		// The end of loading is judged by the profile image's width moving off its first value,
		// and by the AsyncTask pool having no active task left.
		int before = profile.getLayoutParams().width;
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Harness.waitFor(() -> profile.getLayoutParams().width != before && pool.getActiveCount() == 0);
		// A failed load leaves the name empty instead of crashing.
		assertEquals("", text(offline.getWindow().getDecorView(), R.id.mysquare_top_info_name));
		// The default handler is reset before the assert, so a failure here cannot leave it set
		// for later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(List.of(), crashes);
	}

	@Test
	public void followingPostsPageAndOpenTheirDetail() throws Exception {
		MySquareActivity square = square(new Intent(context, MySquareActivity.class));
		ListView posts = tabList(square, "TAB1");
		assertEquals(26, scrollToEnd(posts, "No more posts"));

		View first = rows(posts).getView(0, null, posts);
		assertEquals("Weekend snapshot 3", text(first, R.id.mysq_following_list_row_title));
		first.findViewById(R.id.mysq_following_list_row_lay).performClick();
		MySquareFollowingDetailActivity detail = Harness.follow(MySquareFollowingDetailActivity.class);
		assertEquals("Weekend snapshot 3", text(detail.getWindow().getDecorView(), R.id.mysq_postdetail_frm_txt_title));
		assertEquals("What friend 3 saw this weekend", text(detail.getWindow().getDecorView(), R.id.mysq_postdetail_frm_txt_desc));
		ImageView picture = (ImageView) detail.findViewById(R.id.mysq_postdetail_frm_img);
		Harness.waitFor(() -> picture.getDrawable() != null);
		// "More" opens the gallery with the post's groupid and closes the detail.
		detail.findViewById(R.id.mysq_postdetail_frm_bt_more).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(PreReadGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("G1004", gallery.getStringExtra("groupid"));
		assertTrue(detail.isFinishing());

		// The same row view is clicked again to open a second detail, which the close button
		// finishes.
		first.findViewById(R.id.mysq_following_list_row_lay).performClick();
		MySquareFollowingDetailActivity again = Harness.follow(MySquareFollowingDetailActivity.class);
		again.findViewById(R.id.mysq_postdetail_frm_close).performClick();
		assertTrue(again.isFinishing());

		// Another customer's following tab lists that customer's own posts.
		MySquareActivity malee = square(new Intent(context, MySquareActivity.class).putExtra("customerid", "2"));
		ListView own = tabList(malee, "TAB1");
		assertEquals("Garden herbs", text(rows(own).getView(0, null, own), R.id.mysq_following_list_row_title));
	}

	@Test
	public void albumShowsBoardsTwoToARowAndOpensOne() throws Exception {
		// Keeping a board to album 1001 before the square opens adds "Weekend", which turns up on
		// a later page.
		new ConnectServer(context).KeepBoard(0, "Weekend", 1001, "1");
		MySquareActivity square = square(new Intent(context, MySquareActivity.class));
		((android.widget.TabHost) square.findViewById(R.id.tabhost)).setCurrentTab(1);
		// AlbumTable exists only once tab 1's fragment view is made; boards sit two to a row, and
		// the first page fills 3 rows.
		Harness.waitFor(() -> square.findViewById(R.id.AlbumTable) != null
				&& ((TableLayout) square.findViewById(R.id.AlbumTable)).getChildCount() == 3);
		TableLayout table = (TableLayout) square.findViewById(R.id.AlbumTable);
		assertEquals("Favourites", text(table.getChildAt(0), R.id.AlbumName1));
		assertEquals("Travel", text(table.getChildAt(0), R.id.AlbumName2));

		ScrollView scroller = (ScrollView) square.findViewById(R.id.AlbumScroller);
		Harness.waitFor(() -> table.getHeight() > 0);
		// A scroll to the bottom plus a move event asks for the next page, and the table grows to
		// 5 rows.
		scroller.scrollTo(0, table.getHeight());
		Harness.touch(scroller, MotionEvent.ACTION_MOVE, 10, 10);
		Harness.waitFor(() -> table.getChildCount() == 5);
		assertEquals("Later", text(table.getChildAt(3), R.id.AlbumName2));
		// "Later" fills the right slot of row 4, and "Weekend" starts row 5 alone, leaving its
		// right slot open.
		assertEquals("Weekend", text(table.getChildAt(4), R.id.AlbumName1));
		// an empty page after a row with an open right slot ends the loading
		View loading = square.findViewById(R.id.AlbumLoading);
		// The scroll is repeated until a load starts and shows AlbumLoading. The wait that follows
		// proves the empty page hides it again.
		Harness.waitFor(() -> {
			scroller.scrollTo(0, table.getHeight());
			Harness.touch(scroller, MotionEvent.ACTION_MOVE, 10, 10);
			return loading.getVisibility() == View.VISIBLE;
		});
		Harness.waitFor(() -> loading.getVisibility() != View.VISIBLE);

		// the album's pictures are held back until a tile has been tapped
		List<Runnable> held = new ArrayList<>();
		// Tasks are kept in the list instead of running, so the album opens with no pictures
		// loaded.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		table.getChildAt(0).findViewById(R.id.AlbumImage2).performClick();
		SeeAllAlbumActivity album = Harness.follow(SeeAllAlbumActivity.class);
		assertEquals("Travel", text(album.getWindow().getDecorView(), R.id.BoardName));
		assertEquals("จำนวน 2 ภาพ", text(album.getWindow().getDecorView(), R.id.CountAlbumImage));
		ViewGroup left = (ViewGroup) album.findViewById(R.id.SeeAllAlbum_ColumnLeft);
		ViewGroup right = (ViewGroup) album.findViewById(R.id.SeeAllAlbum_ColumnRight);
		// The album's two pictures are split one to each column.
		assertEquals(1, left.getChildCount());
		assertEquals(1, right.getChildCount());

		left.getChildAt(0).findViewById(R.id.ImageSeeAllAlbum).performClick();
		// A tap before its picture has loaded must not show the zoom view.
		assertNotEquals(View.VISIBLE, album.findViewById(R.id.ZoomSeeAllAlbum).getVisibility());
		ShadowPausedAsyncTask.overrideExecutor(null);
		// With the normal executor back, the held tasks run on the real pool before the zoom is
		// checked.
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		Harness.zoom((ImageView) left.getChildAt(0).findViewById(R.id.ImageSeeAllAlbum), album.findViewById(R.id.ZoomSeeAllAlbum));
	}

	@Test
	public void albumPageArrivingAfterTheScreenClosedIsDropped() throws Exception {
		ActivityController<MySquareActivity> controller = Robolectric.buildActivity(MySquareActivity.class).setup();
		TextView name = (TextView) controller.get().findViewById(R.id.mysquare_top_info_name);
		Harness.waitFor(() -> name.getText().length() > 0);
		// The tab change starts the album load while background work is held, and the screen is
		// destroyed before that work runs. The test passes if the late page then arrives without
		// error.
		Harness.withBackgroundHeld(() -> {
			((android.widget.TabHost) controller.get().findViewById(R.id.tabhost)).setCurrentTab(1);
			controller.get().getSupportFragmentManager().executePendingTransactions();
			controller.pause().stop().destroy();
		});
		Harness.waitFor(() -> true);
	}

	@Test
	public void friendsPageByTwentyAndOpenTheirSquare() throws Exception {
		MySquareActivity square = square(new Intent(context, MySquareActivity.class));
		((android.widget.TabHost) square.findViewById(R.id.tabhost)).setCurrentTab(2);
		ListView friends = tabList(square, "tab3");
		// Friends come 20 to a page, so 25 takes two pages.
		assertEquals(25, scrollToEnd(friends, "No more friends"));

		View malee = rows(friends).getView(0, null, friends);
		assertEquals("Malee", text(malee, R.id.mysq_friend_list_row_title));
		malee.findViewById(R.id.mysq_friend_list_row_lay).performClick();
		MySquareActivity friend = Harness.follow(MySquareActivity.class);
		TextView name = (TextView) friend.findViewById(R.id.mysquare_top_info_name);
		Harness.waitFor(() -> name.getText().toString().equals("Malee"));
	}
}
