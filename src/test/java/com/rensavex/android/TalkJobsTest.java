/*
 * Covers the talk screen's followed and recommended rooms and both room screens' topic lists,
 * against the stub server. talk() builds a Talk screen and waits until TalkLoading is gone, so
 * each check sees the loaded rooms. Building a second Talk screen shows what the server kept. The
 * newer room screen's loads are held through ShadowPausedAsyncTask and released in a chosen order.
 * The older TalkRoom screen is checked for topics with no link or no recent date.
 */
package com.rensavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavex.android.readgallery.PreReadGalleryActivity;
import com.rensavex.android.talk.Talk;
import com.rensavex.android.talk.TalkRoom;
import com.rensavex.android.talk.TalkRoomV2Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 24 and 25: talk rooms, following them, and a room's topics. */
@RunWith(RobolectricTestRunner.class)
public class TalkJobsTest {
	/**
	 * Set again before each test by freshApp with customer 1.
	 */
	private Context context;

	@Before
	public void signIn() throws Exception {
		context = Harness.freshApp(1, "Somchai");
	}

	private Talk talk() throws Exception {
		Talk talk = Robolectric.buildActivity(Talk.class).setup().get();
		Harness.waitFor(() -> talk.findViewById(R.id.TalkLoading).getVisibility() == View.GONE);
		return talk;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void followAndUnfollowMoveTheRoomAndTellTheServer() throws Exception {
		Talk talk = talk();
		ViewGroup followed = (ViewGroup) talk.findViewById(R.id.FollowRoom);
		ViewGroup recommended = (ViewGroup) talk.findViewById(R.id.RecommendRoom);
		// Rooms are read from index 1 of each group.
		assertEquals(3, followed.getChildCount());
		assertEquals(3, recommended.getChildCount());
		assertEquals("Food lovers", text(followed.getChildAt(1), R.id.RoomName));
		assertEquals("Where to eat this week", text(followed.getChildAt(1), R.id.RoomDesc));
		assertEquals("Home makers", text(recommended.getChildAt(1), R.id.RoomName));
		ImageView club = (ImageView) followed.getChildAt(1).findViewById(R.id.ClubImage);
		Harness.waitFor(() -> club.getDrawable() != null);
		// The club image is fetched from the stub server's /profile/1.png, which records each path
		// it serves.
		assertTrue(Harness.server.calls.contains("/profile/1.png"));

		// Following moves the room to the end of the followed group. A new Talk screen showing 4
		// rooms proves the server kept it.
		recommended.getChildAt(1).findViewById(R.id.FollowBtn).performClick();
		Harness.waitFor(() -> talk.findViewById(R.id.TalkLoading).getVisibility() == View.GONE);
		assertEquals(4, followed.getChildCount());
		assertEquals("Home makers", text(followed.getChildAt(3), R.id.RoomName));
		assertEquals(4, ((ViewGroup) talk().findViewById(R.id.FollowRoom)).getChildCount());

		// Unfollowing gives both groups their first counts back, on this screen and on a new one.
		followed.getChildAt(3).findViewById(R.id.FollowBtn).performClick();
		Harness.waitFor(() -> talk.findViewById(R.id.TalkLoading).getVisibility() == View.GONE);
		assertEquals(3, followed.getChildCount());
		assertEquals(3, recommended.getChildCount());
		assertEquals(3, ((ViewGroup) talk().findViewById(R.id.FollowRoom)).getChildCount());

		followed.getChildAt(1).performClick();
		Intent room = shadowOf(talk).getNextStartedActivity();
		assertEquals(TalkRoomV2Activity.class.getName(), room.getComponent().getClassName());
		// Opening a room passes its id as the UserID extra.
		assertEquals("1", room.getStringExtra("UserID"));
	}

	@Test
	public void aFailedCallShowsTheDialog() throws Exception {
		Talk talk = talk();
		// With the server refusing, the follow shows the error dialog and still hides TalkLoading.
		// A new screen then has only 1 child in FollowRoom.
		Harness.server.refusing = true;
		((ViewGroup) talk.findViewById(R.id.RecommendRoom)).getChildAt(1).findViewById(R.id.FollowBtn).performClick();
		Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Cannot connect to server!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, talk.findViewById(R.id.TalkLoading).getVisibility());

		Talk offline = talk();
		assertEquals(1, ((ViewGroup) offline.findViewById(R.id.FollowRoom)).getChildCount());
	}

	@Test
	public void roomTopicsPageAndOpenTheirGallery() throws Exception {
		Intent intent = new Intent(context, TalkRoomV2Activity.class).putExtra("UserID", "1");
		List<Runnable> held = new ArrayList<>();
		// The room's loads are held until the list exists, so the adapter is in place before its
		// first page arrives.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		TalkRoomV2Activity room = Robolectric.buildActivity(TalkRoomV2Activity.class, intent).setup().get();
		Harness.waitFor(() -> room.findViewById(android.R.id.list) != null);
		ListView list = (ListView) room.findViewById(android.R.id.list);
		ListAdapter topics = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The list is copied before running, because running held tasks can queue new ones into
		// it.
		new ArrayList<>(held).forEach(Runnable::run);
		held.clear();
		Harness.waitFor(() -> topics.getCount() >= 10);
		// the last topic's row bound again while its next page is on the way
		topics.getView(9, null, list);
		topics.getView(9, null, list);
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);

		View first = topics.getView(0, null, list);
		assertEquals("Food lovers topic 14", text(first, R.id.TitleText));
		assertEquals("49 Viewed", text(first, R.id.ViewCount));
		assertEquals("14.12.2026", text(first, R.id.Date));
		assertEquals("12:30", text(first, R.id.Time));

		TextView footer = (TextView) list.findViewById(R.id.footer);
		// Paging stops when the footer shows "No more data", at 14 topics.
		while (!footer.getText().toString().equals("No more data")) {
			int count = topics.getCount();
			list.setSelection(count - 1);
			Harness.waitFor(() -> topics.getCount() > count || footer.getText().toString().equals("No more data"));
		}
		assertEquals(14, topics.getCount());

		first.performClick();
		Intent gallery = shadowOf(room).getNextStartedActivity();
		assertEquals(PreReadGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// Each topic item is a Bundle, and its "topiclink" becomes the gallery's groupid.
		assertEquals(((android.os.Bundle) topics.getItem(0)).getString("topiclink"), gallery.getStringExtra("groupid"));
	}

	@Test
	public void olderRoomScreenListsTopicsAndSkipsThoseWithoutLink() throws Exception {
		Intent intent = new Intent(context, TalkRoom.class).putExtra("UserID", "1");
		TalkRoom room = Robolectric.buildActivity(TalkRoom.class, intent).setup().get();
		ViewGroup topics = (ViewGroup) room.findViewById(R.id.TalkRoomWrapper);
		// The older screen adds each topic as a child of TalkRoomWrapper, 10 for room 1.
		Harness.waitFor(() -> topics.getChildCount() == 10);
		assertEquals("Food lovers topic 14", text(topics.getChildAt(0), R.id.TitleText));

		View withoutLink = topics.getChildAt(5);
		assertEquals("Food lovers topic 9", text(withoutLink, R.id.TitleText));
		// Child 5 has no link, so clicking it starts nothing.
		withoutLink.performClick();
		assertNull(shadowOf(room).getNextStartedActivity());

		topics.getChildAt(0).performClick();
		assertEquals(PreReadGalleryActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());

		// a topic without a recent date still shows, with an empty time
		TalkRoom travellers = Robolectric.buildActivity(TalkRoom.class, new Intent(context, TalkRoom.class).putExtra("UserID", "2")).setup().get();
		ViewGroup travellerTopics = (ViewGroup) travellers.findViewById(R.id.TalkRoomWrapper);
		// Room 2's three topics still show, and the second one's Time is empty.
		Harness.waitFor(() -> travellerTopics.getChildCount() == 3);
		assertEquals("", text(travellerTopics.getChildAt(1), R.id.Time));
	}
}
