/*
 * Drives the search screen against the stub server. Typing fills the input's suggestion adapter,
 * and a search fills the result list one page at a time; the list's adapter sits inside a
 * HeaderViewListAdapter because of the footer. Tapping a row opens the post detail. Setup signs in
 * customer 1 and caches the input, list and footer views that both tests read. searchFor waits
 * until the activity's loadingMore flag drops, so the checks see a finished page.
 */
package com.rensavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavex.android.square.FollowingPostData;
import com.rensavex.android.square.MySquareFollowingDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 26: search with suggestions, paged results, no match, and a result's detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
	private SearchActivity search;
	private AutoCompleteTextView input;
	private ListView list;
	private TextView footer;

	@Before
	public void open() throws Exception {
		Harness.freshApp(1, "Somchai");
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		input = (AutoCompleteTextView) search.findViewById(R.id.txtsearch);
		list = (ListView) search.findViewById(R.id.ListSearch);
		// The footer belongs to the list rather than the activity's own layout, so it is found
		// through the list.
		footer = (TextView) list.findViewById(R.id.footer);
	}

	/**
	 * Counts and items come from the wrapped adapter, so the footer row is never counted among the
	 * results.
	 */
	private ListAdapter results() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Waits only on loadingMore, so a caller that needs rows must still check the count itself.
	 */
	private void searchFor(String keyword) throws Exception {
		input.setText(keyword);
		search.findViewById(R.id.searchbt).performClick();
		Harness.waitFor(() -> !search.loadingMore);
	}

	@Test
	public void suggestionsThenPagedResultsAndTheirDetail() throws Exception {
		input.setText("m");
		// The adapter is set only once suggestions arrive; here "m" gives three, with "market"
		// first.
		Harness.waitFor(() -> input.getAdapter() != null && input.getAdapter().getCount() == 3);
		assertEquals("market", input.getAdapter().getItem(0));

		input.setText("pick");
		// Choosing suggestion 0 runs the search without the button, and at least one page of 10
		// rows must arrive.
		input.getOnItemClickListener().onItemClick(null, null, 0, 0);
		Harness.waitFor(() -> results().getCount() >= 10);
		View first = results().getView(0, null, list);
		assertEquals("Mother & Child pick 1", ((TextView) first.findViewById(R.id.mysq_following_list_row_title)).getText().toString());

		// The selection is set again on every pass because each arriving page moves the last row.
		// Two pages of 10 end at 20, when lastContent is set and the footer is hidden.
		Harness.waitFor(() -> {
			list.setSelection(results().getCount() - 1);
			return search.lastContent && !search.loadingMore;
		});
		assertEquals(20, results().getCount());
		assertEquals(View.GONE, footer.getVisibility());

		// The click is on the row's inner layout, which passes the post's title and groupid to the
		// detail screen.
		first.findViewById(R.id.mysq_following_list_row_lay).performClick();
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(MySquareFollowingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Mother & Child pick 1", detail.getStringExtra("title"));
		assertEquals("G1044", detail.getStringExtra("groupid"));
	}

	@Test
	public void noMatchSaysSoAndAnEmptyFieldClears() throws Exception {
		searchFor("zzz");
		assertEquals("ไม่พบคำที่ตรงกับการค้นหา", footer.getText().toString());
		assertEquals(View.VISIBLE, footer.getVisibility());

		// Two searches are started back to back without waiting, so both are pending at once.
		input.setText("pick");
		search.findViewById(R.id.searchbt).performClick();
		input.setText("soap");
		search.findViewById(R.id.searchbt).performClick();
		// the pending search for the last term lands first; the new one's list holds only its own result
		Harness.waitFor(() -> results().getCount() > 0
				&& ((FollowingPostData) results().getItem(results().getCount() - 1)).getTitle().equals("Hand-made soap"));
		// A single row means the earlier "pick" page did not add to the newer list.
		assertEquals(1, results().getCount());
		// This result has no detail, so a toast is shown and no activity starts.
		results().getView(0, null, list).findViewById(R.id.mysq_following_list_row_lay).performClick();
		assertEquals("ไม่พบรายละเอียด", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		// An empty term empties the list at once; no wait is needed.
		input.setText("");
		search.findViewById(R.id.searchbt).performClick();
		assertEquals(0, results().getCount());
	}
}
