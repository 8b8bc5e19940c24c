/*
 * Checks what DB stores from the stub server's home download. It covers row counts per table after
 * InitHomeData, a repeated insert that adds nothing, and ModifyOutput entries that edit or delete
 * rows. It also checks that scores stored at 14:00 local time are reused without a server call,
 * and that text with an apostrophe is stored and read back.
 */
package com.rensavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.rensavex.android.common.ConnectServer;
import com.rensavex.android.common.DB;
import com.rensavex.android.common.SqliteHelper;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first download fills the local tables from the server, by DB's insert rules. */
@RunWith(RobolectricTestRunner.class)
public class HomeDataTest {
	private Context context;

	@Before
	public void signIn() throws Exception {
		context = Harness.freshApp(1, "Somchai");
	}

	/**
	 * Reads the first column of the first row, so it suits single-value queries such as COUNT(*);
	 * the cursor is closed on return.
	 */
	private int count(String sql) {
		try (Cursor cursor = new SqliteHelper(context).getReadableDatabase().rawQuery(sql, null)) {
			cursor.moveToFirst();
			return cursor.getInt(0);
		}
	}

	@Test
	public void firstDownloadFillsTheTables() throws Exception {
		DB db = new DB(context);
		db.InitHomeData();

		assertEquals(11, count("SELECT COUNT(*) FROM HOMECATEGORY"));
		assertEquals(2, count("SELECT COUNT(*) FROM BANNERHOME"));
		assertEquals(20, db.GetHomeContent().size());
		assertEquals(5, count("SELECT COUNT(*) FROM HOMETALK"));
		assertEquals(5, count("SELECT COUNT(*) FROM POPULARCONTENT"));
		String lovedGroup = db.GetHomeContent().get(0).getString("GroupID");
		assertEquals(2, db.GetLoveUser(lovedGroup).size());
		assertEquals(1, db.GetKeepUserByGroupID(lovedGroup).size());
		assertEquals(3, count("SELECT COUNT(*) FROM MAGAZINESHARE_TWO"));
		assertEquals(11, db.GetCategory().size());
		assertEquals(3, db.GetPublisher().size());
		assertTrue(db.CheckFollow("201"));
		// The timeline has 22 rows against the 20 home contents, so it holds rows beyond the
		// stored contents.
		assertEquals(22, db.GetHomeContentTimline().size());
	}

	@Test
	public void modifyOutputUpdatesAndDeletesAndRepeatsReplace() throws Exception {
		DB db = new DB(context);
		JSONObject content = new ConnectServer(context).DownloadHomeContent();
		// Inserting the same download twice must still leave 20 contents, not 40.
		db.InsertHomeContent(content);
		db.InsertHomeContent(content);
		assertEquals(20, db.GetHomeContent().size());

		JSONArray feed = content.getJSONArray("LoveNewFeed");
		// Copied through its string form, so the edit leaves the feed's own first entry unchanged.
		JSONObject edited = new JSONObject(feed.getJSONObject(0).toString()).put("IsUpdate", true).put("Title", "Edited title");
		// An entry with IsUpdate false and only a BoardDetailID asks for that row to be deleted,
		// which takes the count from 20 to 19.
		JSONObject removed = new JSONObject().put("IsUpdate", false).put("BoardDetailID", feed.getJSONObject(1).getString("BoardDetailID"));
		content.put("ModifyOutput", new JSONArray().put(edited).put(removed));
		db.InsertHomeContent(content);

		assertEquals(19, db.GetHomeContent().size());
		Bundle row = db.GetHomeContentByBoardetailID(edited.getString("BoardDetailID")).get(0);
		assertEquals("Edited title", row.getString("Title"));
	}

	@Test
	public void scoresStoredInTheAfternoonStayFreshForTheRefreshTime() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		int hourUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Shifts the default zone so the local hour reads 14 whatever the real hour is: at 09 UTC
		// the offset is +5 hours, at 20 UTC it is -6 hours.
		TimeZone.setDefault(new SimpleTimeZone((14 - hourUTC) * 3600000, "Afternoon"));
		try {
			DB db = new DB(context);
			db.InitHomeData();
			// Cleared after InitHomeData, so only the calls made by the score lookup are seen.
			Harness.server.calls.clear();
			db.GetLoveScoreByBoardDetailID(db.GetHomeContent().get(0).getString("BoardDetailID"));
			assertFalse(Harness.server.calls.contains("/home/GetScoreByGroupID"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void namesWithAnApostropheAreStored() throws Exception {
		DB db = new DB(context);
		ConnectServer server = new ConnectServer(context);
		JSONObject content = server.DownloadHomeContent();
		content.getJSONArray("CategoryList").getJSONObject(0).put("Description", "Mum's favourite trips");
		db.InsertHomeContent(content);
		// The SQL literal doubles the apostrophe, so this counts the row whose text holds a single
		// one.
		assertEquals(1, count("SELECT COUNT(*) FROM HOMECATEGORY WHERE Description = 'Mum''s favourite trips'"));

		server.KeepBoard(0, "Mum's recipes", 1001, "1");
		boolean listed = false;
		for (Bundle board : db.GetBoardName()) {
			// Any board with that name sets the flag, and the loop never resets it.
			listed |= board.getString("BoardName").equals("Mum's recipes");
		}
		assertTrue(listed);
	}
}
