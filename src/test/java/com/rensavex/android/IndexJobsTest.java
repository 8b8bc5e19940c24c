/*
 * Drives the index of one category, opened with an int categoryid extra, against a fresh stub
 * server and downloaded home data. The list has a footer, so its adapter is a
 * HeaderViewListAdapter, and the helpers unwrap it to reach the rows. row() binds a fresh view for
 * a position on each call, so a test can bind one post twice and see state kept by the adapter
 * rather than by the view. Tests check bound text, paging to the end, love, keep, share and
 * follow, on screen, in DB and on the stub server.
 */
package com.rensavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.rensavex.android.common.ConnectServer;
import com.rensavex.android.common.DB;
import com.rensavex.android.index.IndexCategoryActivity;
import com.rensavex.android.readgallery.PreReadGalleryActivity;
import com.rensavex.android.square.MySquareActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 to 18 on the category index: posts and paging, love, keep, share and follow. */
@RunWith(RobolectricTestRunner.class)
public class IndexJobsTest {
	private Context context;
	private IndexCategoryActivity index;
	private ListView list;

	@Before
	public void openCategory() throws Exception {
		context = Harness.freshApp(1, "Somchai");
		new DB(context).InitHomeData();
		Intent intent = new Intent(context, IndexCategoryActivity.class).putExtra("categoryid", 1).putExtra("categoryname", "กินเที่ยว");
		index = Robolectric.buildActivity(IndexCategoryActivity.class, intent).setup().get();
		list = (ListView) index.findViewById(android.R.id.list);
		// Rows arrive from background loading, so setup waits for the first one.
		Harness.waitFor(() -> rows().getCount() > 0);
	}

	private ListAdapter rows() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private View row(int position) {
		// A null convertView makes the adapter build a new view on each call, one that is not
		// placed in the list.
		return rows().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void postsPageUntilNoMoreData() throws Exception {
		Bundle first = (Bundle) rows().getItem(0);
		View row = row(0);
		assertEquals(first.getString("Title"), text(row, R.id.index_cate_titles));
		assertEquals(first.getString("Description"), text(row, R.id.index_cate_desc));
		assertEquals(first.getString("PublisherName"), text(row, R.id.index_cate_maginfo_magName));
		assertEquals("Issue No: " + first.getString("Volume"), text(row, R.id.index_cate_maginfo_issueno));
		assertEquals("Viewed: " + first.getString("Score"), text(row, R.id.index_cate_maginfo_viewno));
		assertEquals(first.getString("datestr"), text(row, R.id.index_cate_maginfo_datestr));
		assertEquals(first.getString("timestr"), text(row, R.id.index_cate_maginfo_timestr));
		assertEquals(View.VISIBLE, row.findViewById(R.id.index_cate_userinfo).getVisibility());
		assertEquals("Friend 3", text(row, R.id.index_cate_userinfo_username));
		// the next row's latest love has a date without a time; the rows after it are still filled
		assertEquals("", text(row(1), R.id.index_cate_userinfo_datestr));
		assertEquals("Friend 3", text(row(2), R.id.index_cate_userinfo_username));

		// the last row bound again while its next page is on the way
		int last = rows().getCount() - 1;
		// Binding the last row asks for the next page. With background work held, both bindings
		// happen before any load finishes, and the held loads run afterwards.
		Harness.withBackgroundHeld(() -> {
			row(last);
			row(last);
		});
		TextView footer = (TextView) list.findViewById(R.id.footer);
		while (!footer.getText().toString().equals("No more data")) {
			int count = rows().getCount();
			// Selecting the last row requests the next page; each round waits until the rows grow
			// or the footer reports the end.
			list.setSelection(count - 1);
			Harness.waitFor(() -> rows().getCount() > count || footer.getText().toString().equals("No more data"));
		}
		// 25 rows in all across the pages of category 1.
		assertEquals(25, rows().getCount());

		// Clicks go to the first row's view bound at the start, which still opens the gallery for
		// that post and the publisher's square.
		row.findViewById(R.id.index_cate_image_board).performClick();
		Intent gallery = shadowOf(index).getNextStartedActivity();
		assertEquals(PreReadGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(first.getString("GroupID"), gallery.getStringExtra("groupid"));
		row.findViewById(R.id.index_cate_maginfo_profileimg).performClick();
		assertEquals(MySquareActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowsOfAServerPageShowTheirDateAndTime() throws Exception {
		Intent intent = new Intent(context, IndexCategoryActivity.class).putExtra("categoryid", 11).putExtra("categoryname", "แม่ลูก");
		index = Robolectric.buildActivity(IndexCategoryActivity.class, intent).setup().get();
		list = (ListView) index.findViewById(android.R.id.list);
		Harness.waitFor(() -> rows().getCount() > 1);
		// Category 11's rows come from a server page, and their date and time are shown from the
		// Date and Time fields rather than datestr and timestr.
		Bundle served = (Bundle) rows().getItem(1);
		assertEquals(served.getString("Date"), text(row(1), R.id.index_cate_maginfo_datestr));
		assertEquals(served.getString("Time"), text(row(1), R.id.index_cate_maginfo_timestr));
	}

	@Test
	public void loveCountsOnceAndTellsTheServer() throws Exception {
		Bundle first = (Bundle) rows().getItem(0);
		View row = row(0);
		int loves = Integer.parseInt(text(row, R.id.index_cate_textLove));
		row.findViewById(R.id.index_cate_bt_love).performClick();
		assertEquals(String.valueOf(loves + 1), text(row, R.id.index_cate_textLove));
		// getCreatedFromResId tells which resource the love icon's drawable came from.
		assertEquals(R.drawable.loved, shadowOf(((ImageView) row.findViewById(R.id.index_cate_imageLove)).getDrawable()).getCreatedFromResId());
		// The server's love count for the post's group must also have risen by one.
		JSONObject book = new ConnectServer(context).DownloadScoreByGroupID(first.getString("GroupID"))
				.getJSONArray("SocialGroup").getJSONObject(0).getJSONArray("SocialBook").getJSONObject(0);
		assertEquals(loves + 1, book.getInt("LoveCount"));

		// A newly bound row for the same post must not let a second love count.
		row(0).findViewById(R.id.index_cate_bt_love).performClick();
		assertEquals(String.valueOf(loves + 1), text(row(0), R.id.index_cate_textLove));
	}

	@Test
	public void keepIntoABoardOrANewOne() throws Exception {
		Bundle first = (Bundle) rows().getItem(0);
		View row = row(0);
		row.findViewById(R.id.index_cate_bt_keep).performClick();
		Dialog keep = ShadowDialog.getLatestDialog();
		assertEquals("1 KEEP", ((TextView) keep.findViewById(R.id.keepcount)).getText().toString());
		ListView boards = (ListView) keep.findViewById(R.id.listView1);
		// Eight board names from the stub server, listed by name.
		assertEquals(8, boards.getAdapter().getCount());
		assertEquals("Decor ideas", boards.getAdapter().getItem(0));

		// Choosing the first board keeps the post: a confirmation alert shows, and the post's
		// local keep users go from 1 to 2.
		boards.performItemClick(null, 0, 0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("คุณทำการ Keep เรียบร้อย"));
		assertEquals(2, new DB(context).GetKeepUser(first.getString("BoardDetailID")).size());

		((EditText) keep.findViewById(R.id.createboard)).setText("");
		// An empty name is refused with a toast.
		keep.findViewById(R.id.creatboardBtn).performClick();
		assertEquals("กรุณาใส่ชื่อ board", ShadowToast.getTextOfLatestToast());

		((EditText) keep.findViewById(R.id.createboard)).setText("Weekend");
		keep.findViewById(R.id.creatboardBtn).performClick();
		JSONArray names = new ConnectServer(context).GetBoardName("1");
		assertTrue(names.toString().contains("Weekend"));
	}

	@Test
	public void shareOnFacebookPostsAndOnLineOpensAView() throws Exception {
		Bundle first = (Bundle) rows().getItem(0);
		// The new post is expected at POSTED's size before sharing.
		int posted = Request.POSTED.size();
		row(0).findViewById(R.id.index_cate_bt_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shareFB).performClick();
		Dialog post = ShadowDialog.getLatestDialog();
		String message = ((EditText) post.findViewById(R.id.fbdesc)).getText().toString();
		// The message is the title, a space, two line breaks and the post's link, which ends with
		// /1/ and the BoardDetailID.
		assertEquals(first.getString("Title") + " \n\n http://www.publisher.example/seedetail/1/" + first.getString("BoardDetailID"), message);
		ImageView photo = (ImageView) post.findViewById(R.id.imagePublish);
		// The photo loads in the background, so it starts empty and the post waits for it.
		assertNull(photo.getDrawable());
		Harness.waitFor(() -> photo.getDrawable() != null);
		((Button) post.findViewById(R.id.sharephoto)).performClick();
		Harness.waitFor(() -> Request.POSTED.size() > posted);
		assertEquals(message, Request.POSTED.get(posted).getString("message"));
		assertNotNull(Request.POSTED.get(posted).getParcelable("picture"));
		assertEquals("post success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		row(0).findViewById(R.id.index_cate_bt_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shareLine).performClick();
		Intent line = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, line.getAction());
		assertEquals("line://msg/text/http://m.publisher.example/seedetail/1/" + first.getString("BoardDetailID"), line.getDataString());

		// signed in to the sharing service elsewhere, without the right to post: the grant reaches
		// this screen through its session callback
		Session elsewhere = new Session();
		Session.setActiveSession(elsewhere);
		elsewhere.openForPublish(new Session.OpenRequest(index));
		// The index is rebuilt so it starts with this session active; the share then still reaches
		// the post form and its post button.
		index = Robolectric.buildActivity(IndexCategoryActivity.class, index.getIntent()).setup().get();
		list = (ListView) index.findViewById(android.R.id.list);
		Harness.waitFor(() -> rows().getCount() > 0);
		row(0).findViewById(R.id.index_cate_bt_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shareFB).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sharephoto));
	}

	@Test
	public void followTogglesLocallyAndOnTheServer() throws Exception {
		String publisher = ((Bundle) rows().getItem(0)).getString("PublisherID");
		boolean following = new DB(context).CheckFollow(publisher);
		// The button comes from a row bound once; each click flips its text and the follow in DB
		// and on the server.
		Button follow = (Button) row(0).findViewById(R.id.index_cate_maginfo_follwbt);
		for (int click = 0; click < 2; click++) {
			assertEquals(following ? "Following" : "Follow", follow.getText().toString());
			follow.performClick();
			following = !following;
			assertEquals(following, new DB(context).CheckFollow(publisher));
			JSONObject server = new ConnectServer(context).DownloadPublisherFollow();
			// The server keeps publisher ids in PublisherMem, and at the same index it keeps in
			// PublisherFollow whether each one is followed.
			JSONArray ids = server.getJSONArray("PublisherMem");
			for (int i = 0; i < ids.length(); i++) {
				if (String.valueOf(ids.getInt(i)).equals(publisher)) {
					assertEquals(following, server.getJSONArray("PublisherFollow").getBoolean(i));
				}
			}
		}
	}
}
