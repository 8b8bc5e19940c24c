/*
 * Robolectric tests that run the gallery, the magazine reader and their social actions against the
 * Harness's fake server. Before each test the app starts fresh and signed in, with home data set
 * up. A shared helper opens a gallery through its pre-load screen. Tests read Harness.server.calls
 * to see which paths were requested, flip Harness.server.refusing to make requests fail, and use
 * Harness.waitFor to poll until background work has shown its result.
 */
package com.rensavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.Request;
import com.facebook.Session;
import com.rensavex.android.common.ConnectServer;
import com.rensavex.android.common.DB;
import com.rensavex.android.readgallery.PlayVDOActivity;
import com.rensavex.android.readgallery.PreReadGalleryActivity;
import com.rensavex.android.readgallery.ReadGalleryV2Activity;
import com.rensavex.android.readmagazine.ReadMagazineActivity;
import com.rensavex.android.square.SeeAllAlbumActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 19 to 23: the gallery, its zoom, video and end page, and the magazine reader. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
	/**
	 * The group every gallery test opens; the fake server's data for it has three pages.
	 */
	private static final String GROUP = "G1025";
	private Context context;

	@Before
	public void signIn() throws Exception {
		// Runs before each test so the tests share no app state, signed in as customer 1.
		context = Harness.freshApp(1, "Somchai");
		new DB(context).InitHomeData();
	}

	/**
	 * The pre-load screen gets the group through the "groupid" extra and finishes once it has
	 * started the gallery. Harness.follow then takes that started gallery, and the final wait
	 * covers its list being built.
	 */
	private ReadGalleryV2Activity openGallery() throws Exception {
		Intent intent = new Intent(context, PreReadGalleryActivity.class).putExtra("groupid", GROUP);
		PreReadGalleryActivity pre = Robolectric.buildActivity(PreReadGalleryActivity.class, intent).setup().get();
		Harness.waitFor(pre::isFinishing);
		ReadGalleryV2Activity gallery = Harness.follow(ReadGalleryV2Activity.class);
		Harness.waitFor(() -> gallery.findViewById(android.R.id.list) != null);
		return gallery;
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter, so the wrapped adapter is taken to
	 * make position 0 the first page.
	 */
	private static ListAdapter pages(Activity gallery) {
		return ((HeaderViewListAdapter) ((ListView) gallery.findViewById(android.R.id.list)).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Passing no convertView makes the adapter build and bind a new row on every call, as when a
	 * row is first shown.
	 */
	private static View page(Activity gallery, int position) {
		ListView list = (ListView) gallery.findViewById(android.R.id.list);
		ListAdapter pages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return pages.getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Checks the text on the first two pages and that the second page's picture loads with a real
	 * width. It then checks that a second opening reads the gallery locally, that a picture tap
	 * while the server refuses shows the download toast, and that an unknown group closes its
	 * loading dialog without starting anything.
	 */
	@Test
	public void galleryShowsItsPagesThenReadsThemLocally() throws Exception {
		ReadGalleryV2Activity gallery = openGallery();
		View first = page(gallery, 0);
		assertEquals("Page 1 / 3", text(first, R.id.galleryPage));
		assertEquals(View.VISIBLE, first.findViewById(R.id.readgalleryview).getVisibility());
		assertEquals("Travel Monthly", text(first, R.id.publisherName));
		assertEquals("Morning market walk 3", text(first, R.id.galleryTitleHead));
		assertTrue(text(first, R.id.desc).startsWith("Morning market walk 3:"));
		View second = page(gallery, 1);
		assertEquals("Page 2 / 3", text(second, R.id.galleryPage));
		assertEquals("Morning market walk 3 (2)", text(second, R.id.galleryTitle));
		ImageView picture = (ImageView) second.findViewById(R.id.galleryImage);
		// The drawable exists before loading ends, so a non-zero intrinsic width is the sign that
		// a real bitmap has arrived.
		Harness.waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() > 0);
		assertTrue(Harness.server.calls.contains("/book/GetBookGallery"));

		// After the call log is cleared, opening the same group again must not ask the server for
		// the gallery.
		Harness.server.calls.clear();
		openGallery();
		assertFalse(Harness.server.calls.contains("/book/GetBookGallery"));

		Harness.server.refusing = true;
		page(openGallery(), 1).findViewById(R.id.galleryImage).performClick();
		assertEquals("กำลังดาวโหลดภาพ", ShadowToast.getTextOfLatestToast());

		Harness.server.refusing = false;
		// A group the fake server does not know; the pre-load screen must stop its dialog and
		// start no gallery.
		Intent unknown = new Intent(context, PreReadGalleryActivity.class).putExtra("groupid", "G9999");
		PreReadGalleryActivity pre = Robolectric.buildActivity(PreReadGalleryActivity.class, unknown).setup().get();
		Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(pre).getNextStartedActivity());
	}

	/**
	 * Saves the gallery's state, destroys it, and builds a new instance from that state; the new
	 * one must rebuild all three pages.
	 */
	@Test
	public void galleryIsBuiltAgainWhenRecreated() throws Exception {
		Intent intent = openGallery().getIntent();
		Bundle state = new Bundle();
		Robolectric.buildActivity(ReadGalleryV2Activity.class, intent).setup().saveInstanceState(state).pause().stop().destroy();
		ReadGalleryV2Activity gallery = Robolectric.buildActivity(ReadGalleryV2Activity.class, intent).setup(state).get();
		Harness.waitFor(() -> gallery.findViewById(android.R.id.list) != null);
		assertEquals(3, pages(gallery).getCount());
	}

	/**
	 * The first page's picture and the screen's ZoomWrapper are handed to Harness.zoom, which
	 * drives the pinch checks shared with the magazine test.
	 */
	@Test
	public void pictureZooms() throws Exception {
		ReadGalleryV2Activity gallery = openGallery();
		Harness.zoom((ImageView) page(gallery, 0).findViewById(R.id.galleryImage), gallery.findViewById(R.id.ZoomWrapper));
	}

	/**
	 * The third page is a streaming page: tapping its picture must open the player on that page's
	 * video link and leave it in the started state.
	 */
	@Test
	public void streamingPagePlaysItsVideo() throws Exception {
		ReadGalleryV2Activity gallery = openGallery();
		page(gallery, 2).findViewById(R.id.galleryImage).performClick();
		PlayVDOActivity player = Harness.follow(PlayVDOActivity.class);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_panel));
		// Checks the URI the player was given through its "videolink" extra.
		assertEquals("http://image-1.media.example/video/post-1025.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	/**
	 * Checks the last page's footer: two lovers, one keeper, and the latest issue's name, volume
	 * and price. Tapping the read column must open the magazine reader for content 10025.
	 */
	@Test
	public void lastPageShowsWhoLovedAndKeptAndTheLatestIssue() throws Exception {
		ReadGalleryV2Activity gallery = openGallery();
		page(gallery, 2);
		// bound again into another row, as when the list scrolls away and back
		View last = page(gallery, 2);
		// Because the page was bound twice, the counts below also show that binding again does not
		// add the social rows a second time.
		assertEquals(View.VISIBLE, last.findViewById(R.id.footer_magazine).getVisibility());
		// Layout of the social block: child 0 is the "Loved By" label, child 1 wraps the lovers'
		// row, child 3 is the "Keep By" label and child 4 wraps the keepers' row.
		ViewGroup social = (ViewGroup) ((ViewGroup) last.findViewById(R.id.readgalleryviewchild)).getChildAt(0);
		assertEquals("Loved By", ((TextView) social.getChildAt(0)).getText().toString());
		ViewGroup lovers = (ViewGroup) ((ViewGroup) social.getChildAt(1)).getChildAt(0);
		assertEquals(2, lovers.getChildCount());
		assertEquals("Keep By", ((TextView) social.getChildAt(3)).getText().toString());
		assertEquals(1, ((ViewGroup) ((ViewGroup) social.getChildAt(4)).getChildAt(0)).getChildCount());
		assertEquals("Travel Monthly", text(last, R.id.MagazineName1));
		assertEquals("ฉบับ : Vol. 12", text(last, R.id.MagazineVolume));
		assertEquals("ราคา : 120", text(last, R.id.MagazinePrice));

		last.findViewById(R.id.readcolumn).performClick();
		Intent magazine = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ReadMagazineActivity.class.getName(), magazine.getComponent().getClassName());
		assertEquals("10025", magazine.getStringExtra("contentdetailid"));
	}

	/**
	 * Opens the reader for content 10025 and checks its title, date prefix, publisher, thumbnail
	 * request and three page columns. Then, on page 2, its text dialog must toggle between a
	 * larger and the original font size, and its picture must pass the shared zoom checks.
	 */
	@Test
	public void magazineShowsPagesTextAndZoom() throws Exception {
		Intent intent = new Intent(context, ReadMagazineActivity.class).putExtra("contentdetailid", "10025");
		ReadMagazineActivity magazine = Robolectric.buildActivity(ReadMagazineActivity.class, intent).setup().get();
		assertEquals("Morning market walk 3", text(magazine.getWindow().getDecorView(), R.id.columnTitle));
		assertTrue(text(magazine.getWindow().getDecorView(), R.id.columnDate).startsWith("โพสเมื่อ "));
		assertEquals("Travel Monthly", text(magazine.getWindow().getDecorView(), R.id.publisherName));
		// The first page's thumbnail must have been requested from the fake server.
		assertTrue(Harness.server.calls.contains("/book-magazine/magazine-201/volume-12/page1-tb.jpg"));
		LinearLayout pages = (LinearLayout) magazine.findViewById(R.id.magazine_column);
		assertEquals(3, pages.getChildCount());
		ViewGroup second = (ViewGroup) pages.getChildAt(1);
		assertEquals("page 2/3", ((TextView) ((ViewGroup) second.getChildAt(0)).getChildAt(0)).getText().toString());
		// Each page column holds its "page n/total" label in child 0, and in child 1 a group with
		// the picture at index 0 and a text button at index 1.
		ViewGroup picture = (ViewGroup) second.getChildAt(1);

		((TextView) picture.getChildAt(1)).performClick();
		Dialog reader = ShadowDialog.getLatestDialog();
		assertEquals("Morning market walk 3 (2)", text(reader.getWindow().getDecorView(), R.id.title));
		TextView desc = (TextView) reader.findViewById(R.id.desc);
		// The font button alternates: the first tap shows the big icon and enlarges the text, the
		// second shows the small icon and restores the size within 0.1.
		ImageView font = (ImageView) reader.findViewById(R.id.fontscale);
		float small = desc.getTextSize();
		font.performClick();
		assertEquals(R.drawable.changebig, shadowOf(font.getDrawable()).getCreatedFromResId());
		assertTrue(desc.getTextSize() > small);
		font.performClick();
		assertEquals(R.drawable.changesmall, shadowOf(font.getDrawable()).getCreatedFromResId());
		assertEquals(small, desc.getTextSize(), 0.1f);
		reader.dismiss();

		Harness.zoom((ImageView) picture.getChildAt(0), magazine.findViewById(R.id.ZoomWrapper));
	}

	/**
	 * On page 2, checks three things: love updates the page at once and the server soon after;
	 * keep into the second board leads to that board's album; sharing works through both share
	 * choices.
	 */
	@Test
	public void loveKeepAndShareOnAPage() throws Exception {
		ReadGalleryV2Activity gallery = openGallery();
		View second = page(gallery, 1);
		second.findViewById(R.id.socialLove).performClick();
		// The count and the loved icon change at once, before the server has answered.
		assertEquals("1", text(second, R.id.textLove));
		assertEquals(R.drawable.loved, shadowOf(((ImageView) second.findViewById(R.id.imageLove)).getDrawable()).getCreatedFromResId());
		ConnectServer server = new ConnectServer(context);
		// Polls the server's own scores until the second book in the group reports one love; an
		// exception here fails the test at once.
		Harness.waitFor(() -> {
			try {
				JSONObject book = server.DownloadScoreByGroupID(GROUP).getJSONArray("SocialGroup").getJSONObject(0)
						.getJSONArray("SocialBook").getJSONObject(1);
				return book.getInt("LoveCount") == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// The keep dialog lists boards, and the item at position 1 is chosen; this is the
		// "Favourites" board checked below.
		second.findViewById(R.id.socialKeep).performClick();
		Dialog keep = ShadowDialog.getLatestDialog();
		((ListView) keep.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
		assertEquals("1", text(second, R.id.textKept));
		// Confirming the alert that follows the keep leads to the album screen for that board.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> true);
		// The kept page must appear as the first item in the album's right column.
		SeeAllAlbumActivity album = Harness.follow(SeeAllAlbumActivity.class);
		assertEquals("Favourites", text(album.getWindow().getDecorView(), R.id.BoardName));
		ViewGroup right = (ViewGroup) album.findViewById(R.id.SeeAllAlbum_ColumnRight);
		assertEquals("Morning market walk 3 (2)", text(right.getChildAt(0), R.id.TitleSeeAllAlbum));

		// signed in to the sharing service, not yet allowed to post: the grant comes back through the
		// screen's session callback
		Session.getActiveSession().openForPublish(new Session.OpenRequest(gallery));
		// The count of posts made so far, so that only the post this step makes is checked.
		int posted = Request.POSTED.size();
		second.findViewById(R.id.socialShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shareFB).performClick();
		Dialog post = ShadowDialog.getLatestDialog();
		ImageView photo = (ImageView) post.findViewById(R.id.imagePublish);
		// The share photo starts empty and is filled only after it loads in the background.
		assertNull(photo.getDrawable());
		Harness.waitFor(() -> photo.getDrawable() != null);
		post.findViewById(R.id.sharephoto).performClick();
		Harness.waitFor(() -> Request.POSTED.size() > posted);
		// The new post must carry the picture, and a "post success" alert must follow.
		assertNotNull(Request.POSTED.get(posted).getParcelable("picture"));
		assertEquals("post success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The other share choice must start an activity whose data is this message link.
		second.findViewById(R.id.socialShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shareLine).performClick();
		assertEquals("line://msg/text/http://m.zinehub.example/seedetail/1/10251", shadowOf(gallery).getNextStartedActivity().getDataString());
	}
}
