/*
 * Caches home-feed, gallery, board, publisher and social-score data from a server in SQLite and
 * reads it back as lists of Bundles. Writers parse JSON, either passed in or fetched through
 * ConnectServer, and run DELETE and REPLACE statements through the shared helper. Readers all go
 * through QuerySelectSQL. Social data always goes through InsertScore. Several readers download it
 * again when the UpdateDate stamped on HOMECONTENT_TWO or READGALLERYUPDATE is older than the
 * RefleshTime property. Some methods start threads that write to the same tables, so those writes
 * can interleave with foreground reads.
 */
package com.rensavex.android.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance holds a Context and its own helper. Methods that start threads capture this
 * instance, so the context and helper are used after those methods return.
 */
public class DB {
	/**
	 * Every method gets its database from this helper's getReadableDatabase(), including the
	 * methods that delete, replace and update rows.
	 */
	private SqliteHelper helper;
	/**
	 * Read once from the CustomerID property when the object is built; Properties.getProperty
	 * gives null if the key is absent. CheckIsLoved, KeepBoard and GetBoardName send or match on
	 * this value.
	 */
	private String _customerID;
	private Context _context;

	/**
	 * Only the constructor reads this field. Other methods load the properties again through Util,
	 * so they see HomeVersion and RefleshTime values written after construction.
	 */
	private Properties appProperties = null;

	public DB(Context context) {
		this._context = context;
		helper = new SqliteHelper(context);
		// Get customer ID from application properties
		Util util = new Util();
		this.appProperties = util.GetPropertiesFile(this._context);
		// The ID is captured at construction, so changing the CustomerID property later does not
		// affect an instance that already exists.
		this._customerID = appProperties.getProperty("CustomerID");
	}
	
	/**
	 * Runs a raw query with optional bind arguments and copies each row into a Bundle keyed by
	 * column name. Every value is read with getString, so numbers come back as text and NULL
	 * columns as null. Callers parse the text themselves, for example Integer.parseInt on "MBID"
	 * or "LoveCount". An exception while stepping through the cursor is printed, and the rows
	 * collected so far are returned. An exception thrown by rawQuery itself happens before the try
	 * block and reaches the caller.
	 */
	private ArrayList<Bundle> QuerySelectSQL(String query, String... args) {
		ArrayList<Bundle> bucket = new ArrayList<Bundle>();
		
		SQLiteDatabase db = helper.getReadableDatabase();
		
		// When the method is called with only a query, the varargs array is empty, so no
		// parameters are bound.
		Cursor cursor = db.rawQuery(query, args);
		try {
			int count = 1;
			while(cursor.moveToNext()) {
				Bundle dictionary = new Bundle();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					dictionary.putString(cursor.getColumnName(i), cursor.getString(i));
				}
				count++;
				bucket.add(dictionary);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released even when reading a column throws part
			// way through a row.
			cursor.close();
		}
		
		// Asks SQLite to free memory it is holding but not using; this runs after every query.
		SQLiteDatabase.releaseMemory();
		
		return bucket;
	}

	/**
	 * Rebuilds the home-screen cache from one server JSON object. Version flags are written to
	 * properties first. Each table section is then cleared and filled from its array. The
	 * LoveNewFeed and ModifyOutput sections upsert into HOMECONTENT_TWO without clearing it. A
	 * missing key makes getString or getJSONArray throw JSONException, which propagates. No
	 * transaction wraps the statements, so sections written before the failure stay written.
	 */
	public void InsertHomeContent(JSONObject json) throws Exception {
		Log.e("tle","start insert home content :" + new Date());
		Util util = new Util();
		String isLastVersion = json.getString("isLastVersion");		
		// Only the text "false", in any letter case, turns the download-new-version flag on. Every
		// other value, including "true" or a misspelling, turns it off.
		if (isLastVersion.equalsIgnoreCase("false")) {
			util.UpdateDownloadNewVersionToProperties(_context, true);
		} else {
			util.UpdateDownloadNewVersionToProperties(_context, false);
		}
				
		// InitHomeData treats a stored HomeVersion of 0 as never loaded. RefreshHomeData and
		// CheckHomeVersion compare the server's MaxVersion against this value.
		util.UpdateHomeVersionToProperties(_context,
				json.getInt("LastVersion"));
		
		// Stored as RefleshTime. The score readers compare it directly with a difference of
		// Date.getTime() values, which are in milliseconds.
		util.UpdateRefleshTimeToProperties(_context, json.getInt("UpdateScoreSocialDuration"));
		
		String cateQuery = "DELETE FROM HOMECATEGORY";
		SQLiteDatabase db = helper.getReadableDatabase();
		// Clearing the table first means categories the server no longer sends disappear, instead
		// of lingering beside the new ones.
		db.execSQL(cateQuery);

		int i;
		JSONArray categoryList = json.getJSONArray("CategoryList");
		for (i = 0; i < categoryList.length(); i++) {
			// IsUserSelect is computed inside SQL. It counts PUBLISHERSELECTED rows whose
			// PublisherID belongs to a CATEGORY publisher whose PublisherName equals this
			// category's NameTH, which is why NameTH is bound twice. The count is taken now,
			// against whatever PUBLISHERFOLLOW and PUBLISHERSELECTED hold. In the load methods
			// InsertPublisherFollow runs after this method, so publisher rows new in the same load
			// are not yet counted.
			String cateQuery1 = "REPLACE INTO HOMECATEGORY(GroupID,NameTH,NameEN,Description,IsEnable,LogicPercent,IsUserSelect,OrderList) VALUES (?, ?, ?, ?, ?, ?, (SELECT COUNT (*) FROM PUBLISHERSELECTED WHERE PublisherID IN (SELECT PublisherID FROM PUBLISHERFOLLOW WHERE PublisherName = ? AND Career = 'CATEGORY')), ?)";
			// Values here are bound as parameters, so unlike the later sections they need no quote
			// doubling.
			db.execSQL(cateQuery1, new Object[] {
							categoryList.getJSONObject(i).getString("GroupID"),
							categoryList.getJSONObject(i).getString("NameTH"),
							categoryList.getJSONObject(i).getString("NameEN"),
							categoryList.getJSONObject(i)
									.getString("Description"),
							categoryList.getJSONObject(i).getString("IsEnable"),
							categoryList.getJSONObject(i)
									.getString("LogicPercent"),
							categoryList.getJSONObject(i).getString("NameTH"),
							categoryList.getJSONObject(i).getString(
									"orderListNumber") });
		}

		String bannerQuery = "DELETE FROM BANNERHOME";
		db.execSQL(bannerQuery);

		JSONArray bannerOutput = json.getJSONArray("BannerOutput");
		for (i = 0; i < bannerOutput.length(); i++) {
			// Single quotes are doubled because these values are placed inside '...' SQL literals
			// by String.format. For example, Tom's becomes Tom''s, which SQLite reads back as
			// Tom's.
			String title = bannerOutput.getJSONObject(i).getString("Title")
					.replace("'", "''").replace("\"", "\"");
			String description = bannerOutput.getJSONObject(i)
					.getString("Description").replace("'", "''")
					.replace("\"", "\"");
			String bannerTitle = bannerOutput.getJSONObject(i)
					.getString("BannerTitle")
					.replace("'", "''").replace("\"", "\"");
			String bannerDescription = bannerOutput.getJSONObject(i)
					.getString("BannerDescription")
					.replace("'", "''").replace("\"", "\"");
			
			// The JSON and column names do not line up one to one. Title goes to BannerTitle,
			// AdsType to BannerType, BannerType to BannerTypeName, CategoryGroupID to
			// BannerCategory, AdsSequence to OrderList, PublisherID to SellerID, and
			// BannerTitle/BannerDescription to BannerTheme/BannerThemeDesc. IsShow is always
			// written as 0. PublisherID is read with getInt, so a non-numeric value throws
			// JSONException.
			String bannerQuery1 = String
					.format("REPLACE INTO BANNERHOME(BannerID,BannerTitle,BannerDescription,BannerImage,BannerFlip,BannerIndex,SellerID,IsShow,BannerType,BannerTypeName,BannerCategory,OrderList,FullImage,FullWidth,FullHeight,BoardDetailID,GroupID,BannerTheme,BannerThemeDesc,TopicID,PostDate,PostTime) VALUES ('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%d', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
							bannerOutput.getJSONObject(i).getString(
									"BannerAdsID"), title,
							description,
							bannerOutput.getJSONObject(i).getString("ImageUrl"),
							bannerOutput.getJSONObject(i).getString("FlipNo"),
							bannerOutput.getJSONObject(i).getString("Index"),
							bannerOutput.getJSONObject(i).getInt("PublisherID"),
							0,
							bannerOutput.getJSONObject(i).getString("AdsType"),
							bannerOutput.getJSONObject(i).getString(
									"BannerType"),
							bannerOutput.getJSONObject(i).getString(
									"CategoryGroupID"),
							bannerOutput.getJSONObject(i).getString(
									"AdsSequence"),
							bannerOutput.getJSONObject(i).getString(
									"FullImage"),
							bannerOutput.getJSONObject(i).getString("FullWidth"),
							bannerOutput.getJSONObject(i).getString("FullHeight"),
							bannerOutput.getJSONObject(i).getString("BoardDetailID"),
							bannerOutput.getJSONObject(i).getString("GroupID"),
							bannerTitle,
							bannerDescription,
							bannerOutput.getJSONObject(i).getString("TopicID"),
							bannerOutput.getJSONObject(i).getString("PostDate"),
							bannerOutput.getJSONObject(i).getString("PostTime"));

			db.execSQL(bannerQuery1);
		}

		String popQuery = "DELETE FROM POPULARCONTENT";
		// POPULARCONTENT is emptied before the popular items are reinserted, so it only ever holds
		// the latest list.
		db.execSQL(popQuery);

		JSONArray popularMobi = json.getJSONArray("PopularMobi");
		for (i = 0; i < popularMobi.length(); i++) {
			String columnName = popularMobi.getJSONObject(i)
					.getString("ColumnName").replace("'", "''")
					.replace("\"", "\"");
			String description = popularMobi.getJSONObject(i)
					.getString("Description").replace("'", "''")
					.replace("\"", "\"");
			String publisherName = popularMobi.getJSONObject(i)
					.getString("PublisherName").replace("'", "''")
					.replace("\"", "\"");
			String title = popularMobi.getJSONObject(i).getString("Title")
					.replace("'", "''").replace("\"", "\"");

			// OrderList receives the loop index through %d, so items keep the server's order as 0,
			// 1, 2 and so on; GetHotAndRecommendByCategoryID sorts on this column.
			String popQuery1 = String
					.format("REPLACE INTO POPULARCONTENT (BoardDetailID,CategoryID,ColumnName,ContentDetailID,Date,Description,FullImage,FullWidth,FullHeight,GroupID,ImageID,ImagePublisher,ImageUrl,PageID,PublisherID,PublisherName,Score,Time,Title,Volume,OrderList,TopicID) VALUES ('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%d', '%s')",
							popularMobi.getJSONObject(i).getString(
									"BoardDetailID"),
							popularMobi.getJSONObject(i).getString("CategoryID"),
							columnName,
							popularMobi.getJSONObject(i).getString(
									"ContentDetailID"),
							popularMobi.getJSONObject(i).getString("Date"),
							description,
							popularMobi.getJSONObject(i).getString("FullImage"),
							popularMobi.getJSONObject(i).getString("FullWidth"),
							popularMobi.getJSONObject(i).getString("FullHeight"),
							popularMobi.getJSONObject(i).getString("GroupID"),
							popularMobi.getJSONObject(i).getString("ImageID"),
							popularMobi.getJSONObject(i).getString(
									"ImagePublisher"),
							popularMobi.getJSONObject(i).getString("ImageUrl"),
							popularMobi.getJSONObject(i).getString("PageID"),
							popularMobi.getJSONObject(i)
									.getString("PublisherID"), publisherName,
							popularMobi.getJSONObject(i).getString("Score"),
							popularMobi.getJSONObject(i).getString("Time"),
							title,
							popularMobi.getJSONObject(i).getString("Volume"), i,
							popularMobi.getJSONObject(i).getString("TopicID"));
			db.execSQL(popQuery1);
		}

		String recommendQuery = "DELETE FROM RECOMMENDCONTENT";
		// RECOMMENDCONTENT is emptied and refilled in the same way as the popular list.
		db.execSQL(recommendQuery);

		JSONArray recommend = json.getJSONArray("Recommend");
		for (i = 0; i < recommend.length(); i++) {
			String columnName = recommend.getJSONObject(i)
					.getString("ColumnName").replace("'", "''")
					.replace("\"", "\"");
			String description = recommend.getJSONObject(i)
					.getString("Description").replace("'", "''")
					.replace("\"", "\"");
			String publisherName = recommend.getJSONObject(i)
					.getString("PublisherName").replace("'", "''")
					.replace("\"", "\"");
			String title = recommend.getJSONObject(i).getString("Title")
					.replace("'", "''").replace("\"", "\"");

			// The loop index is passed for OrderList here too, but through a quoted %s, so it is
			// written as text such as '0' or '1'.
			String recommendQuery1 = String
					.format("REPLACE INTO RECOMMENDCONTENT (BoardDetailID,CategoryID,ColumnName,ContentDetailID,Date,Description,FullImage,FullWidth,FullHeight,GroupID,ImageID,ImagePublisher,ImageUrl,PageID,PublisherID,PublisherName,Score,Time,Title,Volume,OrderList,TopicID) VALUES ('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
							recommend.getJSONObject(i).getString("BoardDetailID"),
							recommend.getJSONObject(i).getString("CategoryID"),
							columnName,
							recommend.getJSONObject(i).getString(
									"ContentDetailID"),
							recommend.getJSONObject(i).getString("Date"),
							description,
							recommend.getJSONObject(i).getString("FullImage"),
							recommend.getJSONObject(i).getString("FullWidth"),
							recommend.getJSONObject(i).getString("FullHeight"),
							recommend.getJSONObject(i).getString("GroupID"),
							recommend.getJSONObject(i).getString("ImageID"),
							recommend.getJSONObject(i).getString(
									"ImagePublisher"),
							recommend.getJSONObject(i).getString("ImageUrl"),
							recommend.getJSONObject(i).getString("PageID"),
							recommend.getJSONObject(i).getString("PublisherID"),
							publisherName, recommend.getJSONObject(i)
									.getString("Score"),
							recommend.getJSONObject(i).getString("Time"), title,
							recommend.getJSONObject(i).getString("Volume"), i,
							recommend.getJSONObject(i).getString("TopicID"));

			db.execSQL(recommendQuery1);
		}

		String talkQuery = "DELETE FROM HOMETALK";
		// HOMETALK is emptied before the talk topics are reinserted.
		db.execSQL(talkQuery);

		JSONArray talk = json.getJSONArray("Talk");
		for (i = 0; i < talk.length(); i++) {
			String topicTitle = talk.getJSONObject(i).getString("TopicTitle")
					.replace("'", "''").replace("\"", "\"");
			String userName = talk.getJSONObject(i).getString("UserName")
					.replace("'", "''").replace("\"", "\"");
			// ClubCategoryGroupID is stored in ClubCategoryID, ReplyNumber in Reply, and
			// TopicTitle in Title. Only the title and user name have their quotes doubled.
			String talkQuery1 = String
					.format("REPLACE INTO HOMETALK(TopicID, CategoryGroupID, ClubID, ClubCategoryID, Title, Reply, Date, Time, UserID, UserName) VALUES ('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
							talk.getJSONObject(i).getString("TopicID"), talk
									.getJSONObject(i)
									.getString("CategoryGroupID"), talk
									.getJSONObject(i).getString("ClubID"), talk
									.getJSONObject(i).getString(
											"ClubCategoryGroupID"), topicTitle,
							talk.getJSONObject(i).getString("ReplyNumber"),
							talk.getJSONObject(i).getString("Date"),
							talk.getJSONObject(i).getString("Time"), talk
									.getJSONObject(i).getString("UserID"),
							userName);

			db.execSQL(talkQuery1);
		}

		// HOMECONTENT_TWO is not cleared first, so feed rows build up across home loads and paged
		// downloads. SQLite's REPLACE deletes a row that collides on a unique key and inserts the
		// new one. UpdateDate is not in the column list, so a replaced row gets that column's
		// default instead of its earlier refresh stamp.
		JSONArray loveNewFeed = json.getJSONArray("LoveNewFeed");
		for (i = 0; i < loveNewFeed.length(); i++) {
			String columnName = loveNewFeed.getJSONObject(i)
					.getString("ColumnName").replace("'", "''")
					.replace("\"", "\"");
			String description = loveNewFeed.getJSONObject(i)
					.getString("Description").replace("'", "''")
					.replace("\"", "\"");
			String publisherName = loveNewFeed.getJSONObject(i)
					.getString("PublisherName").replace("'", "''")
					.replace("\"", "\"");
			String title = loveNewFeed.getJSONObject(i).getString("Title")
					.replace("'", "''").replace("\"", "\"");
			String loveFeedQuery = String
					.format("REPLACE INTO HOMECONTENT_TWO (MBID,BoardDetailID,CategoryID,ColumnName,ContentDetailID,Date,Description,FullImage,FullWidth,FullHeight,GroupID,ImageID,ImagePublisher,ImageUrl,PageID,PublisherID,PublisherName,Score,Time,Title,Volume,TopicID) VALUES ('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
							loveNewFeed.getJSONObject(i).getString("MbID"),
							loveNewFeed.getJSONObject(i).getString(
									"BoardDetailID"),
							loveNewFeed.getJSONObject(i).getString("CategoryID"),
							columnName,
							loveNewFeed.getJSONObject(i).getString(
									"ContentDetailID"),
							loveNewFeed.getJSONObject(i).getString("Date"),
							description,
							loveNewFeed.getJSONObject(i).getString("FullImage"),
							loveNewFeed.getJSONObject(i)
									.getString("FullWidth"),
							loveNewFeed.getJSONObject(i).getString(
									"FullHeight"),
							loveNewFeed.getJSONObject(i).getString("GroupID"),
							loveNewFeed.getJSONObject(i).getString("ImageID"),
							loveNewFeed.getJSONObject(i).getString(
									"ImagePublisher"),
							loveNewFeed.getJSONObject(i).getString("ImageUrl"),
							loveNewFeed.getJSONObject(i).getString("PageID"),
							loveNewFeed.getJSONObject(i)
									.getString("PublisherID"), publisherName,
							loveNewFeed.getJSONObject(i).getString("Score"),
							loveNewFeed.getJSONObject(i).getString("Time"),
							title,
							loveNewFeed.getJSONObject(i).getString("Volume"),
							loveNewFeed.getJSONObject(i).getString("TopicID"));

			db.execSQL(loveFeedQuery);
		}
		// Social data arrives per group. Each group's SocialBook array holds one entry per book,
		// with love, keep, share and comment lists plus counts.
		JSONArray socialGroup = json.getJSONArray("SocialGroup");
		for (i = 0; i < socialGroup.length(); i++) {
			String groupID = socialGroup.getJSONObject(i).getString("GroupID");
			JSONArray socialBook = socialGroup.getJSONObject(i).optJSONArray(
					"SocialBook");
			int j;
			for (j = 0; j < socialBook.length(); j++) {
				// InsertScore walks the whole array itself and does not read its row argument.
				// With three books, each book's rows are written three times, and REPLACE
				// overwrites rows that collide on a key.
				InsertScore(socialBook, groupID, j);
				
				Date currentDate = new Date();				
				SimpleDateFormat updateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				String strDate = updateDate.format(currentDate);
				
				// Every HOMECONTENT_TWO row of the group gets the current time in the yyyy-MM-dd
				// HH:mm:ss.SSS pattern. The score readers parse this same pattern when they decide
				// whether to refresh.
				String timeStampQuery = String.format("UPDATE HOMECONTENT_TWO SET UpdateDate ='%s' WHERE GroupID = '%s'", strDate, groupID);
				db.execSQL(timeStampQuery);
			}
		}
		
		
		
		// Runs last, so its upserts and deletions override anything the LoveNewFeed section wrote
		// for the same items in this payload.
		JSONArray modifyOutput = json.getJSONArray("ModifyOutput");
		for(i = 0;i < modifyOutput.length();i++){
			// When IsUpdate is true, the full row is upserted with the same column mapping as the
			// feed. When it is false, every HOMECONTENT_TWO row with that BoardDetailID is
			// removed.
			if(modifyOutput.getJSONObject(i).getBoolean("IsUpdate")){
				String columnName = modifyOutput.getJSONObject(i)
						.getString("ColumnName").replace("'", "''")
						.replace("\"", "\"");
				String description = modifyOutput.getJSONObject(i)
						.getString("Description").replace("'", "''")
						.replace("\"", "\"");
				String publisherName = modifyOutput.getJSONObject(i)
						.getString("PublisherName").replace("'", "''")
						.replace("\"", "\"");
				String title = modifyOutput.getJSONObject(i).getString("Title")
						.replace("'", "''").replace("\"", "\"");
				
				String modifyQuery = String
						.format("REPLACE INTO HOMECONTENT_TWO (MBID,BoardDetailID,CategoryID,ColumnName,ContentDetailID,Date,Description,FullImage,FullWidth,FullHeight,GroupID,ImageID,ImagePublisher,ImageUrl,PageID,PublisherID,PublisherName,Score,Time,Title,Volume,TopicID) VALUES ('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
								modifyOutput.getJSONObject(i).getString("MbID"),
								modifyOutput.getJSONObject(i).getString(
										"BoardDetailID"),
								modifyOutput.getJSONObject(i).getString("CategoryID"),
								columnName,
								modifyOutput.getJSONObject(i).getString(
										"ContentDetailID"),
								modifyOutput.getJSONObject(i).getString("Date"),
								description,
								modifyOutput.getJSONObject(i).getString("FullImage"),
								modifyOutput.getJSONObject(i)
										.getString("FullWidth"),
								modifyOutput.getJSONObject(i).getString(
										"FullHeight"),
								modifyOutput.getJSONObject(i).getString("GroupID"),
								modifyOutput.getJSONObject(i).getString("ImageID"),
								modifyOutput.getJSONObject(i).getString(
										"ImagePublisher"),
								modifyOutput.getJSONObject(i).getString("ImageUrl"),
								modifyOutput.getJSONObject(i).getString("PageID"),
								modifyOutput.getJSONObject(i)
										.getString("PublisherID"), publisherName,
								modifyOutput.getJSONObject(i).getString("Score"),
								modifyOutput.getJSONObject(i).getString("Time"),
								title,
								modifyOutput.getJSONObject(i).getString("Volume"),
								modifyOutput.getJSONObject(i).getString("TopicID"));

				db.execSQL(modifyQuery);
			}else{
				String modifyQuery = String
						.format("DELETE FROM HOMECONTENT_TWO WHERE BoardDetailID = '%s'",
								modifyOutput.getJSONObject(i).getString("BoardDetailID"));
				db.execSQL(modifyQuery);
			}
		}
	}

	/**
	 * For each book in the array, stores its love, keep, share and comment users in the _TWO
	 * tables and its totals in SCORESOCIAL. ImgIndex is the book's position in the array; the row
	 * parameter is never read. A failure is printed and rethrown, so callers see it, and
	 * statements already run stay applied.
	 */
	public void InsertScore(JSONArray socialBook, String groupID, int row)
			throws Exception {
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			for (int i = 0; i < socialBook.length(); i++) {
				String boardDetailID = socialBook.getJSONObject(i).getString(
						"BoardDetailID");
				JSONArray magazineLove = null;
				// isNull is true both for a missing key and for a JSON null, so either way the
				// list is skipped.
				if (!socialBook.getJSONObject(i).isNull("MagazineLove")) {
					magazineLove = socialBook.getJSONObject(i).getJSONArray(
							"MagazineLove");
				}
				int j;
				// An empty love list is skipped the same as a missing one; the keep and share
				// blocks below follow the same rule.
				if (magazineLove != null && magazineLove.length() > 0) {
					for (j = 0; j < magazineLove.length(); j++) {
						String userName = magazineLove.getJSONObject(j)
								.getString("UserName").replace("'", "''")
								.replace("\"", "\"");
						String queryLove = String
								.format("REPLACE INTO MAGAZINELOVE_TWO (GroupID,ImgIndex,UserID,LoveUserName,UserImgPath,BoardDetailID,LoveDate) VALUES ('%s','%d', '%s', '%s', '%s','%s','%s')",
										groupID, i,
										magazineLove.getJSONObject(j).getString(
												"UserID"), userName,
										magazineLove.getJSONObject(j).getString(
												"UserImgPath"), boardDetailID,
										magazineLove.getJSONObject(j).getString(
												"LoveDate"));

						db.execSQL(queryLove);
					}
				}
				JSONArray magazineKeep = null;
				if (!socialBook.getJSONObject(i).isNull("MagazineKeep")) {
					magazineKeep = socialBook.getJSONObject(i).getJSONArray(
							"MagazineKeep");
				}
				if (magazineKeep != null && magazineKeep.length() > 0) {
					for (j = 0; j < magazineKeep.length(); j++) {
						// KeepDate is always a single space; the keep entries' own dates are not
						// read.
						String keepDate = " ";
						String queryKeep = String
								.format("REPLACE INTO MAGAZINEKEEP_TWO (GroupID,ImgIndex,UserID,UserImgPath,BoardDetailID,KeepDate) VALUES ('%s','%d', '%s', '%s','%s','%s')",
										groupID, i,
										magazineKeep.getJSONObject(j).getString(
												"UserID"), magazineKeep
												.getJSONObject(j).getString(
														"UserImgPath"),
										boardDetailID, keepDate);
						db.execSQL(queryKeep);
					}
				}
				JSONArray magazineShared = null;
				if (!socialBook.getJSONObject(i).isNull("MagazineShared")) {
					magazineShared = socialBook.getJSONObject(i).getJSONArray(
							"MagazineShared");
				}
				if (magazineShared != null && magazineShared.length() > 0) {
					for (j = 0; j < magazineShared.length(); j++) {
						String queryShare = String
								.format("REPLACE INTO MAGAZINESHARE_TWO (GroupID,ImgIndex,UserID,UserImgPath,BoardDetailID,SharedDate) VALUES ('%s','%d', '%s', '%s','%s','%s')",
										groupID, i, magazineShared
												.getJSONObject(j).getString(
														"UserID"), magazineShared
												.getJSONObject(j).getString(
														"UserImgPath"),
										boardDetailID, magazineShared
												.getJSONObject(j).getString(
														"ShareDate"));
						db.execSQL(queryShare);
					}
				}
				JSONArray magazineComment = null;
				if (!socialBook.getJSONObject(i).isNull("MagazineComment")) {
					magazineComment = socialBook.getJSONObject(i)
							.getJSONArray("MagazineComment");
				}
				// Comments are only checked for null, but an empty array simply runs the loop zero
				// times.
				if (magazineComment != null) {
					for (j = 0; j < magazineComment.length(); j++) {
						String comment = magazineComment.getJSONObject(j)
								.getString("Comment").replace("'", "''")
								.replace("\"", "\"");
						String userName = magazineComment.getJSONObject(j)
								.getString("UserName").replace("'", "''")
								.replace("\"", "\"");
						String queryComment = String
								.format("REPLACE INTO MAGAZINECOMMENT_TWO (CommentID,GroupID,ImgIndex,UserID,UserName,UserImgPath,Comment,PostDate,BoardDetailID) VALUES ('%s', '%s','%d', '%s', '%s','%s', '%s', '%s', '%s')",
										magazineComment.getJSONObject(j)
												.getString("CommentID"),
										groupID, i, magazineComment
												.getJSONObject(j).getString(
														"UserID"), userName,
										magazineComment.getJSONObject(j)
												.getString("UserImgPath"),
										comment, magazineComment
												.getJSONObject(j).getString(
														"PostDate"),
										boardDetailID);
						db.execSQL(queryComment);
					}
				}
				
				// The totals come from the server and may differ from the number of user rows
				// stored above. GetLoveScore counts local MAGAZINELOVE_TWO rows instead of reading
				// LoveCount. getInt throws if a count is missing or not numeric, which ends the
				// remaining books.
				String queryScore = String
						.format("REPLACE INTO SCORESOCIAL (BoardDetailID,LoveCount,CommentCount,KeepCount,ShareCount) VALUES ('%s', '%d', '%d', '%d', '%d')",
								boardDetailID,
								socialBook.getJSONObject(i).getInt("LoveCount"),
								socialBook.getJSONObject(i).getInt(
										"CommentCount"), socialBook
										.getJSONObject(i).getInt("KeepCount"),
								socialBook.getJSONObject(i)
										.getInt("ShareCount"));
				db.execSQL(queryScore);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrown after printing, so callers such as GetIndexDataByCateID decide whether one
			// group's failure stops the others.
			throw ex;
		}
	}

	/**
	 * Returns this user's love row for the item. A non-empty list means the given customer has
	 * loved it. Both values are quoted in the SQL.
	 */
	public ArrayList<Bundle> GetLoveBoardDetailID(String boarddetailID,
			String customerID) {
		String query = String
				.format("SELECT * FROM MAGAZINELOVE_TWO WHERE BoardDetailID = '%s' AND UserID ='%s'",
						boarddetailID, customerID);
		return QuerySelectSQL(query);
	}

	/**
	 * The whole cached feed, with the highest MbID first.
	 */
	public ArrayList<Bundle> GetHomeContent() {
		String query = "SELECT * FROM HOMECONTENT_TWO ORDER BY MbID DESC "; 
		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> GetHomeCategory() {
		// Joins categories to feed rows where the row's CategoryID equals the category's GroupID,
		// giving one row per category. Categories with no feed rows drop out of the inner join. In
		// SQLite, when MAX() is the only aggregate, the other bare columns come from the row that
		// holds the maximum. So ImageUrl and FullImage belong to the category's newest item.
		String query = "SELECT MAX(MBID) AS MBID,CategoryID,HOMECONTENT_TWO.GroupID as GroupID,ContentDetailID,ImageUrl,NameTH,FullImage FROM HOMECATEGORY INNER JOIN HOMECONTENT_TWO ON HOMECATEGORY.GroupID = HOMECONTENT_TWO.CategoryID GROUP BY CategoryID ORDER BY OrderList";
		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> GetLatestLoveByBoardDetailID(String boardID) {
		// boardID is placed unquoted, so it must be numeric text. LoveDate holds the server's
		// text, so the DESC sort is by text order.
		String query = String
				.format("SELECT * FROM MAGAZINELOVE_TWO WHERE BoardDetailID = %s ORDER BY LoveDate DESC LIMIT 1",
						boardID);
		return QuerySelectSQL(query);
	}

	/**
	 * categoryID is placed unquoted and compared as a number, so the caller passes numeric text.
	 */
	public ArrayList<Bundle> GetHomeContentByCategoryID(String categoryID) {
		String query = String
				.format("SELECT * FROM HOMECONTENT_TWO WHERE CategoryID = %s  ORDER BY MbID DESC",
						categoryID);
		return QuerySelectSQL(query);
	}

	/**
	 * Banners for one category, in the AdsSequence order stored as OrderList.
	 */
	public ArrayList<Bundle> GetHighlightTopicByCategoryID(String categoryID) {
		String query = String
				.format("SELECT * FROM BANNERHOME WHERE BannerCategory = %s  ORDER BY OrderList ASC",
						categoryID);
		return QuerySelectSQL(query);
	}

	/**
	 * Popular items for one category, in the server order stored by InsertHomeContent.
	 */
	public ArrayList<Bundle> GetHotAndRecommendByCategoryID(String categoryID) {
		String query = String
				.format("SELECT * FROM POPULARCONTENT WHERE CategoryID = %s  ORDER BY OrderList ASC",
						categoryID);
		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> GetHomeContentTimline() {
		// Merges feed rows and banners into one column set. Feed rows get bannerid 0, and banners
		// get mbid 0 with SellerID in the PublisherID column. datesort joins characters 11–14, 8–9
		// and 5–6 of the date text with the time minus its colons. Ordering by mbid DESC puts
		// every feed row, newest first, ahead of all banners, which then follow by BannerID. UNION
		// drops rows that are identical in every selected column.
		String query = "select topicid,boarddetailid,imageurl,fullimage,substr(date,11,4)||substr(date,8,2)||substr(date,5,2)||replace(time,':','') as datesort,0 as bannerid,title,description,GroupID,MBID,PublisherID,date as datestr,Time as timestr from homecontent_two "
				+ "union select topicid,boarddetailid,bannerimage as ImageUrl,fullimage,substr(postdate,11,4)||substr(PostDate,8,2)||substr(postdate,5,2)||replace(PostTime,':','') as datesort,BannerID,BannerTheme as Title,BannerDescription as Description,GroupID,0 as mbid,SellerID,postdate as datestr,posttime as timestr from bannerhome "
				+ "order by mbid desc,bannerid;";
		return QuerySelectSQL(query);
	}

	/**
	 * Passing categoryID 0 selects the all-categories branch of the two-argument version.
	 */
	public ArrayList<Bundle> GetNextTopicFromMbID(int mbID)
			throws JSONException {
		return GetNextTopicFromMbID(mbID, 0);
	}
	
	/**
	 * Downloads a page of a category's feed on the calling thread and upserts its LoveNewFeed
	 * items. It stores social data for each group in its Score array, then returns up to 10 local
	 * rows for the category. The result is read from the table, so it can include rows stored by
	 * earlier downloads as well as this page. A JSONException from reading the response
	 * propagates.
	 */
	public ArrayList<Bundle> GetIndexDataByCateID(int mbID, int categoryID, int takeResult)
			throws JSONException {

		Log.e("tle", "data from json init,by cate");
		// Network I/O happens here, so callers on the UI thread block until the download finishes.
		ConnectServer connectServer = new ConnectServer(_context);
		JSONObject nextTopic = connectServer.DownloadBoardDetailIndexByCate(mbID,categoryID,takeResult);
		
		JSONArray loveNewFeed = nextTopic.getJSONArray("LoveNewFeed");
		
		Log.e("tle", "get index by cate id :" + loveNewFeed.length());
		for (int i = 0; i < loveNewFeed.length(); i++) {
		
			String columnName = loveNewFeed.getJSONObject(i)
					.getString("ColumnName").replace("'", "''")
					.replace("\"", "\"");
			String description = loveNewFeed.getJSONObject(i)
					.getString("Description").replace("'", "''")
					.replace("\"", "\"");
			String publisherName = loveNewFeed.getJSONObject(i)
					.getString("PublisherName").replace("'", "''")
					.replace("\"", "\"");
			String title = loveNewFeed.getJSONObject(i).getString("Title")
					.replace("'", "''").replace("\"", "\"");
		
			String loveFeedQuery = String
					.format("REPLACE INTO HOMECONTENT_TWO (MBID,BoardDetailID,CategoryID,ColumnName,ContentDetailID,Date,Description,FullImage,FullWidth,FullHeight,GroupID,ImageID,ImagePublisher,ImageUrl,PageID,PublisherID,PublisherName,Score,Time,Title,Volume,TopicID) VALUES ('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
							loveNewFeed.getJSONObject(i).getString("MbID"),
							loveNewFeed.getJSONObject(i).getString(
									"BoardDetailID"),
							loveNewFeed.getJSONObject(i).getString("CategoryID"),
							columnName,
							loveNewFeed.getJSONObject(i).getString(
									"ContentDetailID"),
							loveNewFeed.getJSONObject(i).getString("Date"),
							description,
							loveNewFeed.getJSONObject(i).getString("FullImage"),
							loveNewFeed.getJSONObject(i)
									.getString("FullWidth"),
							loveNewFeed.getJSONObject(i).getString(
									"FullHeight"),
							loveNewFeed.getJSONObject(i).getString("GroupID"),
							loveNewFeed.getJSONObject(i).getString("ImageID"),
							loveNewFeed.getJSONObject(i).getString(
									"ImagePublisher"),
							loveNewFeed.getJSONObject(i).getString("ImageUrl"),
							loveNewFeed.getJSONObject(i).getString("PageID"),
							loveNewFeed.getJSONObject(i)
									.getString("PublisherID"), publisherName,
							loveNewFeed.getJSONObject(i).getString("Score"),
							loveNewFeed.getJSONObject(i).getString("Time"),
							title,
							loveNewFeed.getJSONObject(i).getString("Volume"),
							loveNewFeed.getJSONObject(i).getString("TopicID"));
		
			SQLiteDatabase db = helper.getReadableDatabase();
			db.execSQL(loveFeedQuery);
		}

		JSONArray socialGroup = nextTopic.getJSONArray("Score");
		for (int i = 0; i < socialGroup.length(); i++) {
			String groupID = socialGroup.getJSONObject(i).getString("GroupID");
			JSONArray socialBook = socialGroup.getJSONObject(i).optJSONArray(
					"SocialBook");
			// Groups with an empty SocialBook are skipped without stamping an UpdateDate.
			if (socialBook.length() > 0) {
				try {
					// only the first book of each group is stored
					JSONArray tempArr = new JSONArray();
					tempArr.put(socialBook.getJSONObject(0));
					InsertScore(tempArr, groupID, 0);

					Date currentDate = new Date();
					SimpleDateFormat updateDate = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss.SSS");
					String strDate = updateDate.format(currentDate);

					String timeStampQuery = String
							.format("UPDATE HOMECONTENT_TWO SET UpdateDate ='%s' WHERE GroupID = '%s'",
									strDate, groupID);
					SQLiteDatabase db = helper.getReadableDatabase();
					db.execSQL(timeStampQuery);
				} catch (Exception e2) {
					// A failure in one group is printed and the loop moves on to the next group.
					e2.printStackTrace();
				}
			}
		}
				
		
		String query;
		// A positive mbID pages to items older than it; 0 or a negative value returns the newest
		// ten.
		if(mbID > 0){
			query = String.format("SELECT *,date as datestr,Time as timestr FROM HOMECONTENT_TWO WHERE CategoryID = %s and MbID < %d  ORDER BY MbID DESC LIMIT 10",categoryID,mbID);
		}else{
			query = String.format("SELECT *,date as datestr,Time as timestr FROM HOMECONTENT_TWO WHERE CategoryID = %s ORDER BY MbID DESC LIMIT 10",categoryID);
		}
		return QuerySelectSQL(query);
	}

	
	/**
	 * Downloads items older than mbID, optionally for one category, and upserts the MobileOutput
	 * array; no social data is stored. It then reads back from HOMECONTENT_TWO. With a category,
	 * the result is at most 10 rows below mbID, or the newest 10. Without one, every row below
	 * mbID is returned, with no limit.
	 */
	public ArrayList<Bundle> GetNextTopicFromMbID(int mbID, int categoryID)
			throws JSONException {
		String query;
		Log.e("tle", "data from json init");
		ConnectServer connectServer = new ConnectServer(_context);
		JSONObject nextTopic = connectServer.DownloadTopicNextTopicFromMbID(
				mbID, categoryID);
		JSONArray loveNewFeed = nextTopic.getJSONArray("MobileOutput");
		for (int i = 0; i < loveNewFeed.length(); i++) {
			String columnName = loveNewFeed.getJSONObject(i)
					.getString("ColumnName").replace("'", "''")
					.replace("\"", "\"");
			String description = loveNewFeed.getJSONObject(i)
					.getString("Description").replace("'", "''")
					.replace("\"", "\"");
			String publisherName = loveNewFeed.getJSONObject(i)
					.getString("PublisherName").replace("'", "''")
					.replace("\"", "\"");
			String title = loveNewFeed.getJSONObject(i).getString("Title")
					.replace("'", "''").replace("\"", "\"");

			String loveFeedQuery = String
					.format("REPLACE INTO HOMECONTENT_TWO (MBID,BoardDetailID,CategoryID,ColumnName,ContentDetailID,Date,Description,FullImage,FullWidth,FullHeight,GroupID,ImageID,ImagePublisher,ImageUrl,PageID,PublisherID,PublisherName,Score,Time,Title,Volume,TopicID) VALUES ('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
							loveNewFeed.getJSONObject(i).getString("MbID"),
							loveNewFeed.getJSONObject(i).getString(
									"BoardDetailID"),
							loveNewFeed.getJSONObject(i).getString("CategoryID"),
							columnName,
							loveNewFeed.getJSONObject(i).getString(
									"ContentDetailID"),
							loveNewFeed.getJSONObject(i).getString("Date"),
							description,
							loveNewFeed.getJSONObject(i).getString("FullImage"),
							loveNewFeed.getJSONObject(i)
									.getString("FullWidth"),
							loveNewFeed.getJSONObject(i).getString(
									"FullHeight"),
							loveNewFeed.getJSONObject(i).getString("GroupID"),
							loveNewFeed.getJSONObject(i).getString("ImageID"),
							loveNewFeed.getJSONObject(i).getString(
									"ImagePublisher"),
							loveNewFeed.getJSONObject(i).getString("ImageUrl"),
							loveNewFeed.getJSONObject(i).getString("PageID"),
							loveNewFeed.getJSONObject(i)
									.getString("PublisherID"), publisherName,
							loveNewFeed.getJSONObject(i).getString("Score"),
							loveNewFeed.getJSONObject(i).getString("Time"),
							title,
							loveNewFeed.getJSONObject(i).getString("Volume"),
							loveNewFeed.getJSONObject(i).getString("TopicID"));

			SQLiteDatabase db = helper.getReadableDatabase();
			db.execSQL(loveFeedQuery);
		}
		// Only a positive categoryID takes the per-category branch. For example, categoryID 3 with
		// mbID 900 reads at most ten rows of category 3 with MbID below 900.
		if (categoryID > 0) {
			if (mbID > 0) {
				query = String
						.format("SELECT *,date as datestr,Time as timestr FROM HOMECONTENT_TWO WHERE CategoryID = %s and MbID < %d  ORDER BY MbID DESC LIMIT 10",
								categoryID, mbID);
			} else {
				query = String
						.format("SELECT *,date as datestr,Time as timestr FROM HOMECONTENT_TWO WHERE CategoryID = %s ORDER BY MbID DESC LIMIT 10",
								categoryID);
			}
		}else{
			// The all-categories branch returns the same datesort and alias columns as
			// GetHomeContentTimline, but only for feed rows, so callers can treat both results
			// alike.
			query = "select topicid,boarddetailid,imageurl as ImageUrl,substr(date,11,4)||substr(date,8,2)||substr(date,5,2)||replace(time,':','') as datesort," +
					"0 as bannerid,Title,Description,GroupID,MBID,PublisherID,date as datestr,Time as timestr from homecontent_two WHERE MbID < "+ mbID + "  ORDER BY MbID DESC";
		}
		return QuerySelectSQL(query);

	}
	
	public ArrayList<Bundle> GetIndexContentByCategory(int categoryID){
		return null;
	}
	
	/**
	 * Starts a thread that fetches 15 items of the category older than mbid into the cache. It
	 * returns at once. The thread only logs the row count, and nothing tells the caller when the
	 * write has finished.
	 */
	public void FetchFutureIndexContentByCategory(final int categoryID, final int mbid){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					List<Bundle> tempbOutput;
					Log.e("tle", "start thread fetching future");
					try {
						tempbOutput = GetIndexDataByCateID(mbid, categoryID, 15);
						Log.e("tle", "fetching future bf run out json: " + tempbOutput.size());
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}).start();
	}
	
	/**
	 * Serves one page of a category from the cache. With no lastMbid it gives the newest 3 rows;
	 * with one it gives 10 rows below it. When the cache has rows, it may start a background
	 * prefetch. When the cache has none, it downloads 20 items on the calling thread and returns
	 * that method's re-query. If the download fails, the empty local result is returned.
	 */
	public ArrayList<Bundle> GetIndexContentByCategory(int categoryID,final int lastMbid) {
		String query = "select topicid,boarddetailid,FullImage,ImageID,substr(date,11,4)||substr(date,8,2)||substr(date,5,2)||replace(time,':','') as datesort,0 as bannerid,title,description,GroupID,MBID,Score,Volume,PublisherID,PublisherName,date as datestr,Time as timestr from homecontent_two where categoryid="+categoryID+" order by mbid desc limit 3";
		
		if(lastMbid > 0){
			query = "select topicid,boarddetailid,FullImage,ImageID,substr(date,11,4)||substr(date,8,2)||substr(date,5,2)||replace(time,':','') as datesort,0 as bannerid,title,description,GroupID,MBID,Score,Volume,PublisherID,PublisherName,date as datestr,Time as timestr from homecontent_two where categoryid="+categoryID+" and mbid<"+lastMbid+" order by mbid desc limit 10";
		}
		
		ArrayList<Bundle> output = QuerySelectSQL(query); 
		// Example: lastMbid 500 returns ten rows ending at MBID 480. If four rows below 480
		// remain, the oldest being 470, a thread fetches 30 items below 470. If none remain, no
		// thread starts. The next call then reads nothing below 480 and takes the synchronous
		// download branch.
		if(output.size() > 0){
			// The oldest MBID on this page is read as text and placed into the next query
			// unquoted.
			String mbid = output.get(output.size()-1).getString("MBID");						
			query = "select MBID from homecontent_two where categoryid="+categoryID+" and mbid<"+mbid+" order by mbid desc " ;
			final ArrayList<Bundle> _output = QuerySelectSQL(query);
			final int _cateid = categoryID;
			// prefetch older content in the background when few local rows remain
			if(_output.size() > 0 && _output.size() < 10){
				// The prefetch starts only when between 1 and 9 older rows are left. With 10 or
				// more there is still enough for another page, and with 0 the synchronous branch
				// handles it on the next call.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String _mbid = _output.get(_output.size()-1).getString("MBID");						
						List<Bundle> tempbOutput;
						Log.e("tle", "start thread fetching bf run out json");
						try {
							// Any parse, JSON or other error in the prefetch is only printed; the
							// page already returned is unaffected.
							tempbOutput = GetIndexDataByCateID(Integer.parseInt(_mbid), _cateid, 30);
							Log.e("tle", "fetching bf run out json: " + tempbOutput.size());
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}).start();

			}
		}else{
			
			Log.e("tle", "load json ");
			try {
				// This result replaces the empty local output. For the first page it can hold up
				// to 10 rows instead of the usual 3.
				output =  GetIndexDataByCateID(lastMbid, categoryID, 20);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return output;		
	}

	/**
	 * Smallest MBID in the cache, or 0 when the table is empty; callers cannot tell an empty cache
	 * from a row whose MBID is 0.
	 */
	public int GetMinMBIDOfHomeContent() {
		String query = "SELECT MBID FROM HOMECONTENT_TWO ORDER BY MBID ASC LIMIT 1";
		ArrayList<Bundle> bucket = QuerySelectSQL(query);
		int output = 0;

		if (bucket.size() > 0) {
			output = Integer.parseInt(bucket.get(0).getString("MBID"));
		}

		return output;
	}

	/**
	 * boardDetailID is placed unquoted. The newest row for the item is the one the score readers
	 * take UpdateDate from.
	 */
	public ArrayList<Bundle> GetHomeContentByBoardetailID(String boardDetailID) {
		String query = String
				.format("SELECT * FROM HOMECONTENT_TWO WHERE BoardDetailID = %s  ORDER BY MbID DESC LIMIT 1",
						boardDetailID);
		return QuerySelectSQL(query);
	}

	/**
	 * Newest feed row for a group; the group ID is quoted, so any text matches literally.
	 */
	public ArrayList<Bundle> GetHomeContentByGroupID(String groupID) {
		String query = String
				.format("SELECT * FROM HOMECONTENT_TWO WHERE GroupID = '%s'  ORDER BY MbID DESC LIMIT 1",
						groupID);
		return QuerySelectSQL(query);
	}

	/**
	 * COUNT always yields one row, so get(0) exists even when nothing matches; in that case the
	 * result is 0.
	 */
	public int GetLoveScore(String boardDetailID) {
		String query = String
				.format("SELECT COUNT(BoardDetailID) AS LoveCount FROM MAGAZINELOVE_TWO WHERE BoardDetailID = %s",
						boardDetailID);
		ArrayList<Bundle> loveCount = QuerySelectSQL(query);
		int loveScore = Integer.parseInt(loveCount.get(0).getString("LoveCount"));
		return loveScore;
	}
	
	/**
	 * Returns the local love count at once. If the item's feed row has no UpdateDate, or one older
	 * than RefleshTime, a thread downloads fresh scores for the item, passing this count. The
	 * thread stores the scores with InsertScore and stamps the group's UpdateDate. The returned
	 * number never includes that download. When no feed row exists for the item, no refresh is
	 * attempted.
	 */
	public int GetLoveScore(final String boardDetailID,final String groupID,final String mbid,final String imageID) throws Exception {
		
		String query = String
				.format("SELECT COUNT(BoardDetailID) AS LoveCount FROM MAGAZINELOVE_TWO WHERE BoardDetailID = %s",
						boardDetailID);
		int loveScore = Integer.parseInt(QuerySelectSQL(query).get(0).getString("LoveCount"));
		final int loveScore1 = loveScore;
		
		ArrayList<Bundle> resultData = GetHomeContentByBoardetailID(boardDetailID);
		
		if(resultData.size() > 0){

			Util util = new Util();
			// Long.parseLong throws NumberFormatException when RefleshTime is missing or not a
			// number, and that exception reaches the caller.
			long secondsReflesh = Long.parseLong(util.GetPropertiesFile(_context).getProperty("RefleshTime"));
			
			Date tempCurrentDate = new Date();
			SimpleDateFormat updateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			// Formatting and parsing with the stored pattern gives a Date that compares directly
			// with UpdateDate values parsed from the table.
			final Date currentDate = updateDate.parse(updateDate.format(tempCurrentDate));
			Date dateFromHomeContent;
			boolean isUpdateDateNull = false;
			
			
			// Bundle.getString gives null both for a NULL column and for an absent key, and either
			// case counts as never refreshed.
			if(resultData.get(0).getString("UpdateDate") != null){
				dateFromHomeContent = updateDate.parse(resultData.get(0).getString("UpdateDate"));
			}else{
				dateFromHomeContent = currentDate;
				isUpdateDateNull = true;
			}
			
			// refresh the social score in the background when it is stale
			if((currentDate.getTime() - dateFromHomeContent.getTime()) > secondsReflesh || isUpdateDateNull){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ConnectServer connectServer = new ConnectServer(_context);
						// A null or empty response skips both the store and the timestamp, so the
						// next call sees the old stamp and tries again.
						JSONObject score = connectServer.DownloadScoreByBoardDetailID(groupID,mbid,boardDetailID,imageID,loveScore1);
						if(score != null){
							if( score.length() > 0){
								Log.e("tlescore", "new thread score update object count : groupid " + groupID +" " + score.length());
								JSONArray socialGroup;
								try {
									socialGroup = score.getJSONArray("SocialGroup");
									for (int i = 0; i < socialGroup.length(); i++) {
										 String _groupID = socialGroup.getJSONObject(i).getString("GroupID");										
										 JSONArray socialBook = socialGroup.getJSONObject(i).optJSONArray("SocialBook");	
										 if(socialBook != null){
											 if(socialBook.length() > 0){
												 for (int j = 0; j < socialBook.length();j++) {
														// As in InsertHomeContent, each j runs InsertScore
														// over the whole array again.
														InsertScore(socialBook, _groupID, j);							
													}
											 }
										 }
									}					
								
									SimpleDateFormat updateDateToHomeContent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
									// The stamp is the time captured before the download started,
									// not the moment it finished.
									String strDateToHomeContent = updateDateToHomeContent.format(currentDate);
									
									Log.e("tlescore", "new thread update date : groupid " + groupID +" " + strDateToHomeContent);
									
									// The stamp goes on the requested groupID's rows, even if the
									// response listed other group IDs.
									String timeStampQuery = String.format("UPDATE HOMECONTENT_TWO SET UpdateDate ='%s' WHERE GroupID = '%s'", strDateToHomeContent, groupID);
									SQLiteDatabase db = helper.getReadableDatabase();
									db.execSQL(timeStampQuery);
								} catch (Exception e1) {
									Log.e("com.example.android", e1.toString());
								}
							}
						}					
						
					}
				}).start();
				
			}
		}		
		
		return loveScore;
	}
	
	/**
	 * Refreshes a gallery group's social data when its READGALLERYUPDATE stamp is missing or
	 * stale, and records the new stamp there. A group with no stamp row gets a placeholder with a
	 * null date, so it is always refreshed. Math.abs makes a stamp far in the future count as
	 * stale too.
	 */
	public void CheckLoveScoreUpdateByGroup(String group)throws Exception{
		// The group value is placed inside quotes without doubling its own quotes.
		String query = "SELECT * FROM READGALLERYUPDATE WHERE GroupID='" + group + "'";
		ArrayList<Bundle> resultData = QuerySelectSQL(query);
		if(resultData.size() == 0){
			Bundle b = new Bundle();
			b.putString("GroupID", group);
			b.putString("UpdateDate",null);
			resultData.add(b);
		}
		Util util = new Util();
		// RefleshTime is parsed here, before any network work, so a missing or non-numeric value
		// stops the method with NumberFormatException.
		long secondsReflesh = Long.parseLong(util.GetPropertiesFile(_context).getProperty("RefleshTime"));		
		Date currentDate = new Date();
		SimpleDateFormat updateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		currentDate = updateDate.parse(updateDate.format(currentDate));
		Date dateFromHomeContent;
		boolean isUpdateDateNull = false;
		Log.e("tle", "current date :" + updateDate.format(currentDate) + " get time :" + currentDate.getTime());	
		
		if(resultData.get(0).getString("UpdateDate") != null){
			dateFromHomeContent = updateDate.parse(resultData.get(0).getString("UpdateDate"));
		}else{
			dateFromHomeContent = currentDate;
			isUpdateDateNull = true;
		}
		
		// Example: RefleshTime 60000 with a stamp 70 seconds ahead of the clock gives |−70000| >
		// 60000, so this still refreshes, unlike the checks in the methods that follow.
		if(Math.abs(currentDate.getTime() - dateFromHomeContent.getTime()) > secondsReflesh || isUpdateDateNull){
			
			ConnectServer connectServer = new ConnectServer(_context);
			JSONObject score = connectServer.DownloadScoreByGroupID(group);
			// Read outside the try block, so a response without SocialGroup throws JSONException
			// to the caller. GetBookGallery catches and prints it.
			JSONArray socialGroup = score.getJSONArray("SocialGroup");
			try{
				for (int i = 0; i < socialGroup.length(); i++) {
					 String groupID = socialGroup.getJSONObject(i).getString("GroupID");
					 
					 JSONArray socialBook = socialGroup.getJSONObject(i).optJSONArray("SocialBook");					
					 for (int j = 0; j < socialBook.length();j++) {
						InsertScore(socialBook, groupID, j);
					}
					SimpleDateFormat updateDateToHomeContent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					String strDateToHomeContent = updateDateToHomeContent.format(currentDate);
					
					Log.e("tle", "update date :" + strDateToHomeContent);
					
					// REPLACE keeps one stamp row per group. The row is written for each group ID
					// in the response, which may differ from the group that was requested.
					String timeStampQuery = String.format("REPLACE INTO READGALLERYUPDATE (GroupID,UpdateDate) VALUES ('%s','%s')",
							groupID,
							strDateToHomeContent);
					SQLiteDatabase db = helper.getReadableDatabase();
					db.execSQL(timeStampQuery);
				}
			}catch(Exception e1){
				Log.e("com.example.android", e1.toString());
			}
			
		}

	}
	
	/**
	 * Refreshes the group's social data when its newest feed row's UpdateDate is missing or older
	 * than RefleshTime, then counts local love rows for boardDetailID. Returns 0 without counting
	 * when the group has no feed row. Exceptions from parsing RefleshTime or UpdateDate, and a
	 * response without SocialGroup, reach the caller.
	 */
	public int GetLoveScoreByGroupID(String group,String boardDetailID) throws Exception{
		int loveScore = 0;
		
		ArrayList<Bundle> resultData = GetHomeContentByGroupID(group);
		if(resultData.size() > 0){
			Util util = new Util();
			long secondsReflesh = Long.parseLong(util.GetPropertiesFile(_context).getProperty("RefleshTime"));		
			Date currentDate = new Date();
			SimpleDateFormat updateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date dateFromHomeContent;
			boolean isUpdateDateNull = false;
			Log.e("tle", "current date :" + updateDate.format(currentDate) + " get time :" + currentDate.getTime());	
			
			if(resultData.get(0).getString("UpdateDate") != null){
				dateFromHomeContent = updateDate.parse(resultData.get(0).getString("UpdateDate"));
			}else{
				dateFromHomeContent = currentDate;
				isUpdateDateNull = true;
			}
			
			// Without Math.abs, a stamp in the future gives a negative difference and never
			// triggers a refresh.
			if((currentDate.getTime() - dateFromHomeContent.getTime()) > secondsReflesh || isUpdateDateNull){
				
				ConnectServer connectServer = new ConnectServer(_context);
				Bundle row = resultData.get(0);
				// The group ID for the download comes from the stored row, which matched the group
				// argument.
				JSONObject score = connectServer.DownloadScoreByGroupID(row.getString("GroupID"));
				JSONArray socialGroup = score.getJSONArray("SocialGroup");
				try{
					for (int i = 0; i < socialGroup.length(); i++) {
						 String groupID = socialGroup.getJSONObject(i).getString("GroupID");
						 
						 JSONArray socialBook = socialGroup.getJSONObject(i).optJSONArray("SocialBook");					
						 for (int j = 0; j < socialBook.length();j++) {
							InsertScore(socialBook, groupID, j);
						 
							SimpleDateFormat updateDateToHomeContent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
							String strDateToHomeContent = updateDateToHomeContent.format(currentDate);
							
							Log.e("tle", "update date :" + strDateToHomeContent);
							
							// Inside the book loop, so the same stamp is written once per book. A
							// group with no books never gets a stamp and is refreshed again on the
							// next call.
							String timeStampQuery = String.format("UPDATE HOMECONTENT_TWO SET UpdateDate ='%s' WHERE GroupID = '%s'", strDateToHomeContent, groupID);
							SQLiteDatabase db = helper.getReadableDatabase();
							db.execSQL(timeStampQuery);
						}
					}
				}catch(Exception e1){
					Log.e("com.example.android", e1.toString());
				}
				
			}
			
			// Counted after any refresh, so on this path the result includes users just
			// downloaded.
			String query = String
					.format("SELECT COUNT(BoardDetailID) AS LoveCount FROM MAGAZINELOVE_TWO WHERE BoardDetailID = %s",
							boardDetailID);
			ArrayList<Bundle> loveCount = QuerySelectSQL(query);
			loveScore = Integer.parseInt(loveCount.get(0).getString("LoveCount"));			
		}		
		return loveScore;
	}
	
	/**
	 * Same flow as GetLoveScoreByGroupID, but the feed row is found by item. The download uses
	 * that row's GroupID, so the whole group is refreshed for one item. Returns 0 when the item
	 * has no feed row.
	 */
	public int GetLoveScoreByBoardDetailID(String boardDetailID) throws Exception{
		int loveScore = 0;
		
		ArrayList<Bundle> resultData = GetHomeContentByBoardetailID(boardDetailID);
		if(resultData.size() > 0){
			Util util = new Util();
			long secondsReflesh = Long.parseLong(util.GetPropertiesFile(_context).getProperty("RefleshTime"));		
			Date currentDate = new Date();
			SimpleDateFormat updateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date dateFromHomeContent;
			boolean isUpdateDateNull = false;
			Log.e("tle", "current date :" + updateDate.format(currentDate) + " get time :" + currentDate.getTime());	
			
			if(resultData.get(0).getString("UpdateDate") != null){
				dateFromHomeContent = updateDate.parse(resultData.get(0).getString("UpdateDate"));
			}else{
				dateFromHomeContent = currentDate;
				isUpdateDateNull = true;
			}
			
			if((currentDate.getTime() - dateFromHomeContent.getTime()) > secondsReflesh || isUpdateDateNull){
				
				ConnectServer connectServer = new ConnectServer(_context);
				Bundle row = resultData.get(0);
				// A row with a null GroupID makes the download request for a null group, and
				// whatever response comes back is processed the same way.
				JSONObject score = connectServer.DownloadScoreByGroupID(row.getString("GroupID"));
				JSONArray socialGroup = score.getJSONArray("SocialGroup");
				try{
					for (int i = 0; i < socialGroup.length(); i++) {
						 String groupID = socialGroup.getJSONObject(i).getString("GroupID");
						 
						 JSONArray socialBook = socialGroup.getJSONObject(i).optJSONArray("SocialBook");					
						 for (int j = 0; j < socialBook.length();j++) {
							InsertScore(socialBook, groupID, j);
						 
							SimpleDateFormat updateDateToHomeContent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
							String strDateToHomeContent = updateDateToHomeContent.format(currentDate);
							
							Log.e("tle", "update date :" + strDateToHomeContent);
							
							String timeStampQuery = String.format("UPDATE HOMECONTENT_TWO SET UpdateDate ='%s' WHERE GroupID = '%s'", strDateToHomeContent, groupID);
							SQLiteDatabase db = helper.getReadableDatabase();
							db.execSQL(timeStampQuery);
						}
					}
				}catch(Exception e1){
					Log.e("com.example.android", e1.toString());
				}
				
			}
			
			String query = String
					.format("SELECT COUNT(BoardDetailID) AS LoveCount FROM MAGAZINELOVE_TWO WHERE BoardDetailID = %s",
							boardDetailID);
			ArrayList<Bundle> loveCount = QuerySelectSQL(query);
			loveScore = Integer.parseInt(loveCount.get(0).getString("LoveCount"));			
		}		
		return loveScore;
	}
	
	/**
	 * Returns the Score column of the first matching feed row as an int, or 0 when there is none.
	 * A non-numeric Score makes parseInt throw. With no ORDER BY, the row chosen among duplicates
	 * is whichever SQLite returns first.
	 */
	public int GetViewScoreByBoardDetailID(int boardDetailID) throws Exception{
		int viewScore = 0;
		String query = String
				.format("SELECT Score FROM HOMECONTENT_TWO WHERE BoardDetailID = %d",
						boardDetailID);
		ArrayList<Bundle> score = QuerySelectSQL(query);
		if(score.size() > 0){
			viewScore = Integer.parseInt(score.get(0).getString("Score"));
		}
		return viewScore;
	}

	/**
	 * Replaces the whole selection with the given publisher IDs, and an empty list clears it.
	 * HOMECATEGORY.IsUserSelect is only computed inside InsertHomeContent, so a change here shows
	 * there after the next home load.
	 */
	public void UpdateCategorySelected(ArrayList<Integer> publisherID) {
		String query = "DELETE FROM PUBLISHERSELECTED";
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL(query);

		for (int i = 0; i < publisherID.size(); i++) {
			query = String
					.format("REPLACE INTO PUBLISHERSELECTED (PublisherID) VALUES ('%d')",
							publisherID.get(i));
			db.execSQL(query);
		}
	}

	/**
	 * Serves board names from the cache. When the cache is empty, it downloads the customer's
	 * boards, stores those with a non-empty Value, and queries again. If the download returns
	 * null, or nothing usable, the result is an empty list.
	 */
	public ArrayList<Bundle> GetBoardName() {
		String query = "SELECT * FROM BOARDNAME ORDER BY BoardName ASC";
		ArrayList<Bundle> output = QuerySelectSQL(query);
		if (output.size() == 0) {
			ConnectServer getData = new ConnectServer(_context);
			JSONArray dataBoard = getData.GetBoardName(_customerID);

			if (dataBoard != null) {
				try {
					SQLiteDatabase db = helper.getReadableDatabase();
					String insert;
					for (int i = 0; i < dataBoard.length(); i++) {
						// Entries with an empty Value are skipped. A non-empty but non-numeric
						// Value makes parseInt throw NumberFormatException, which the
						// JSONException catch does not handle.
						if (!dataBoard.getJSONObject(i).getString("Value")
								.equalsIgnoreCase("")) {
							insert = "REPLACE INTO BOARDNAME (BoardID,BoardName) VALUES (?, ?)";
							db.execSQL(insert, new Object[] {
											Integer.parseInt(dataBoard
													.getJSONObject(i).getString(
															"Value")), dataBoard
													.getJSONObject(i).getString(
															"Text") });
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// The same sorted query runs again, so the caller gets exactly what was stored, in
			// name order.
			output = QuerySelectSQL(query);

		}
		return output;
	}

	/**
	 * Looks up a board ID by exact name and returns "0" when there is no match, so callers can
	 * treat "0" as not found. Quotes in the name are doubled before it is placed in the literal.
	 */
	public String GetBoardID(String boardName) {
		String escapedBoardName = boardName == null ? null : boardName.replace("'", "''");
		String query = "SELECT * FROM BOARDNAME WHERE BoardName='" + escapedBoardName
				+ "' ORDER BY BoardName ASC";
		ArrayList<Bundle> output = QuerySelectSQL(query);
		String result = "0";
		if (output.size() > 0) {
			result = output.get(0).getString("BoardID");
		}
		return result;
	}

	/**
	 * Saves an item to a board on the server and mirrors the keep locally. boardID −1 means look
	 * the ID up by name, and 0 means the server creates a new board. Returns the server's
	 * "complete" flag, or false when there is no response.
	 */
	public Boolean KeepBoard(int boardID, String boardName, int boardDetailID,
			String groupID) {
		Boolean status = false;
		String escapedBoardName = boardName == null ? null : boardName.replace("'", "''");
		ConnectServer getData = new ConnectServer(_context);
		// Example: if "Travel" is cached with BoardID 7, the request uses 7. If the name is not
		// cached, −1 is sent unchanged and no local board row is added afterwards, because only 0
		// adds one.
		if(boardID == -1){
			String query = "SELECT BoardID FROM BOARDNAME WHERE boardname='"+escapedBoardName+"' LIMIT 1";
			ArrayList<Bundle> data = QuerySelectSQL(query);
			if(data.size() > 0){
				boardID = Integer.parseInt(data.get(0).getString("BoardID"));
			}
		}
		JSONObject data = getData.KeepBoard(boardID, boardName, boardDetailID,
				_customerID);

		if (data != null) {
			// optBoolean gives false when the key is missing or not a boolean, so an incomplete
			// response counts as failure.
			status = data.optBoolean("complete");
			if (status) {										
				if(boardID == 0){
					SQLiteDatabase db = helper.getReadableDatabase();
					// The new board is cached under the ID returned by the server, so later
					// GetBoardID calls find it without reloading the list.
					String insert = String.format("REPLACE INTO BOARDNAME (BoardID,BoardName) VALUES (%d, '%s')",data.optInt("boardID") ,escapedBoardName);
					db.execSQL(insert);					
				}
				
				SQLiteDatabase db = helper.getReadableDatabase();
				// The local keep row for the current user means GetKeepUser and
				// GetKeepUserByGroupID include this user right away. UserImgPath is a single space
				// and KeepDate is empty.
				String queryKeep = String
						.format("REPLACE INTO MAGAZINEKEEP_TWO (GroupID,ImgIndex,UserID,UserImgPath,BoardDetailID,KeepDate) VALUES ('%s','%d', '%s', '%s','%s','%s')",
								groupID, 0, _customerID," ", 
								boardDetailID,"");

				db.execSQL(queryKeep);
								
			}
		}

		return status;
	}

	/**
	 * User IDs that kept an item; the ID is placed unquoted, so it must be numeric text.
	 */
	public ArrayList<Bundle> GetKeepUser(String boardDetailID) {
		String query = String.format(
				"select UserID from MAGAZINEKEEP_TWO where BoardDetailID=%s",
				boardDetailID);
		ArrayList<Bundle> output = QuerySelectSQL(query);

		return output;
	}

	/**
	 * Downloads the publisher list as parallel arrays, where position i in each array describes
	 * the same publisher, and upserts one row per publisher. OrderList is the server position. If
	 * another array is shorter than PublisherMem, reading position i throws JSONException. That
	 * exception is caught, so rows already written stay and the rest are skipped. The table is not
	 * cleared first.
	 */
	public void InsertPublisherFollow() {
		ConnectServer connect = new ConnectServer(_context);
		JSONObject data = connect.DownloadPublisherFollow();
		try {
			JSONArray publisherMem = data.getJSONArray("PublisherMem");
			JSONArray publisherName = data.getJSONArray("PublisherName");
			JSONArray publisherFBPageLink = data
					.getJSONArray("PublisherFBPageLink");
			JSONArray publisherCareer = data.getJSONArray("PublisherCareer");
			JSONArray publisherPageID = data.getJSONArray("PublisherPageID");
			JSONArray publisherFollow = data.getJSONArray("PublisherFollow");

			SQLiteDatabase db = helper.getReadableDatabase();
			String insert;
			for (int i = 0; i < publisherMem.length(); i++) {
				int isFollow = 0;
				// An empty PublisherFollow array means no publisher is followed. A non-empty one
				// must have an entry at every position.
				if (publisherFollow.length() > 0
						&& publisherFollow.getBoolean(i)) {
					isFollow = 1;
				}
				insert = String
						.format("REPLACE INTO PUBLISHERFOLLOW (PublisherID,PublisherName,FBPageLink,IsUserFollow,OrderList,Career,FBID) VALUES (%d, '%s', '%s', %d, %d, '%s', '%s')",
								publisherMem.getInt(i),
								publisherName.getString(i).replace("'", "''")
										.replace("\"", "\""),
								publisherFBPageLink.getString(i), isFollow, i,
								publisherCareer.getString(i),
								publisherPageID.getString(i));

				db.execSQL(insert);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Career text separates the kinds of publisher rows. The CATEGORY rows are the ones matched by
	 * name in HOMECATEGORY's IsUserSelect count and in the category follow methods.
	 */
	public ArrayList<Bundle> GetPublisher() {
		String query = "SELECT * FROM PUBLISHERFOLLOW WHERE Career = 'MEGAZINE PUBLISHER'";
		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> GetLifeStyle() {
		String query = "SELECT * FROM PUBLISHERFOLLOW WHERE Career = 'LIFESTYLE'";
		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> GetCategory() {
		String query = "SELECT * FROM PUBLISHERFOLLOW WHERE Career = 'CATEGORY'";
		return QuerySelectSQL(query);
	}

	/**
	 * IsUserFollow is written as 1 or 0, and QuerySelectSQL returns it as text, so the check
	 * compares with "1". publisherID is placed unquoted.
	 */
	public boolean CheckFollow(String publisherID) {
		String query = "SELECT IsUserFollow FROM PUBLISHERFOLLOW WHERE PublisherID="
				+ publisherID;
		ArrayList<Bundle> data = QuerySelectSQL(query);

		boolean output = false;
		if (data.size() > 0
				&& data.get(0).getString("IsUserFollow").equalsIgnoreCase("1")) {
			output = true;
		}

		return output;
	}

	/**
	 * Updates the local flag first and then tells the server. The server call's result is not
	 * read, so the local flag stays changed whatever the server does.
	 */
	public void UpdateFollow(String publisherID, int isUserFollow) {
		String query = "UPDATE PUBLISHERFOLLOW SET IsUserFollow="
				+ isUserFollow + " WHERE PublisherID=" + publisherID;

		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL(query);

		ConnectServer connectServer = new ConnectServer(_context);
		connectServer.UpdateUserFollow(publisherID, isUserFollow);
	}

	/**
	 * Categories are matched by their NameTH as PublisherName, bound as a parameter. Every row
	 * with that name is updated, but only the first row's PublisherID is sent to the server.
	 */
	public void UpdateCategoryFollow(String cateNameTH, int isUserFollow) {
		String query = "UPDATE PUBLISHERFOLLOW SET IsUserFollow="
				+ isUserFollow + " WHERE PublisherName=?";

		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL(query, new Object[] { cateNameTH });

		query = "SELECT * FROM PUBLISHERFOLLOW WHERE PublisherName=?";
		ArrayList<Bundle> data = QuerySelectSQL(query, cateNameTH);

		if (data.size() > 0) {
			String publisherID = data.get(0).getString("PublisherID");

			ConnectServer connectServer = new ConnectServer(_context);
			connectServer.UpdateUserFollow(publisherID, isUserFollow);
		}
	}

	/**
	 * True when any publisher row with this name is followed.
	 */
	public boolean CheckFollowingCate(String cateNameTH) {
		String query = "SELECT * FROM PUBLISHERFOLLOW WHERE PublisherName=? AND IsUserFollow=1";
		ArrayList<Bundle> data = QuerySelectSQL(query, cateNameTH);

		return data.size() > 0 ? true : false;
	}

	/**
	 * Returns a gallery's pages, each with LoveScore (the local love count) and IsLoved added.
	 * When the group is not cached, the pages, their social data and the last issue are downloaded
	 * and stored. When it is cached, CheckLoveScoreUpdateByGroup may refresh scores on the calling
	 * thread. A page whose score lookup throws is left out of the result.
	 */
	public ArrayList<Bundle> GetBookGallery(final String groupID) {		
		
		String query = "SELECT * FROM GALLERYCONTENT WHERE GroupID='"
				+ groupID + "'";
		ArrayList<Bundle> output = QuerySelectSQL(query);

		boolean isNewFetch = false;
		if (output.size() == 0) {
			ConnectServer connect = new ConnectServer(_context);
			JSONObject data = null;
			try {
				// The group ID is URL-encoded with UTF-8 before the download. If encoding fails,
				// data stays null and the method continues with the cached path.
				data = connect.DownloadGetBookGallery(URLEncoder.encode(
						groupID, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			if (data != null) {
				try {
					JSONArray dataBook = data.optJSONArray("bookModel");
					if (dataBook != null) {
						if (dataBook.length() > 0) {
							SQLiteDatabase db = helper.getReadableDatabase();
							
								// ContentIndex is the page's position in bookModel. optInt and
								// optString give 0 and "" for missing keys, so incomplete entries
								// are still stored.
								for (int i = 0; i < dataBook.length(); i++) {
									JSONObject temp = dataBook.getJSONObject(i);
									JSONObject tempContentDetail = dataBook
											.getJSONObject(i).getJSONObject(
													"contentDetailRow");
									
									// contentDetailRow's PageID fills both ContentPageID and
									// PageID. The JSON key VideoLinkDevice fills VideoLink, and
									// Status fills ContentStatus.
									String insert = String.format(
											"REPLACE INTO GALLERYCONTENT (AliasContent,BoardDetailID,BookImagePath,ContentDescription,ContentIndex,ColumnName,ContentDetailID,ContentPageID,ContentStatus,ContentTitle,DateDay,DateTime,Description,ExternalLink,FullHeight,FullWidth,GroupID,Head,IsStreaming,IsText,PageID,SellerID,SellerImagePath,Title,SourceType,VideoLink,TopicID,Volume)"
													+ "VALUES ('%s',%d,'%s','%s',%d,'%s',%d,'%s',%d,'%s','%s','%s','%s','%s',%d,%d,'%s','%s','%s','%s','%s',%d,'%s','%s',%d,'%s',%d,%d)",
											temp.optString("AliasContent"), temp
													.optInt("boardDetailID"),
											temp.optString("bookImagePath"),
											tempContentDetail
													.optString("Description")
													.replace("'", "''")
													.replace("\"", "\""), i,
											tempContentDetail.optString(
													"ColumnName")
													.replace("'", "''")
													.replace("\"", "\""),
											tempContentDetail
													.optInt("ContentDetailID"),
													tempContentDetail.optString("PageID"),
											tempContentDetail.optInt("Status"),
											tempContentDetail.optString("Title")
											.replace("'", "''")
											.replace("\"", "\""), temp.optString("dateDay"),
											temp.optString("dateTime"),
											temp.optString("description")
											.replace("'", "''")
											.replace("\"", "\""), temp
													.optString("ExternalLink"),
											temp.optInt("FullHeight"),
											temp.optInt("FullWidth"),
											temp.optString("groupID"),
											temp.optString("head")
											.replace("'", "''")
											.replace("\"", "\""), temp
													.optString("IsStreaming"),
											temp.optString("isText"),
											tempContentDetail.optString("PageID"),
											temp.optInt("sellerID"),
											temp.optString("sellerImagePath"),
											temp.optString("title")
											.replace("'", "''")
											.replace("\"", "\""),
											temp.optInt("SourceType"),
											temp.optString("VideoLinkDevice"),
											temp.optInt("TopicID"),
											temp.optInt("Volume")
											
													
													);
									db.execSQL(insert);
								}
					
						}
					}

					JSONArray dataScore = data.optJSONArray("Score");
					if (dataScore != null) {
						try {
							// ImgIndex in the stored rows comes from each entry's position,
							// whatever is passed as row. A failure here is printed and does not
							// stop the last-issue step.
							InsertScore(dataScore, groupID, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// The last-issue block is optional; without it LASTISSUEGALLERY is left as it
					// was.
					JSONObject dataLastIssue = data.optJSONObject("lastIssue");
					if (dataLastIssue != null) {
						String insert = String
								.format("REPLACE INTO LASTISSUEGALLERY (SellerID,PublisherName,Title,CoverPath,Price,ContentID,IsLoadFree)"
										+ "VALUES(%d,'%s','%s','%s','%s',%d,%d)",
										dataLastIssue.optInt("SellerID"),
										dataLastIssue.optString("PublisherName").replace("'", "''").replace("\"", "\""),
										dataLastIssue.optString("Title").replace("'", "''").replace("\"", "\""),
										dataLastIssue.optString("CoverPath"),
										dataLastIssue.optString("Price"),
										dataLastIssue.optInt("ContentID"),
										dataLastIssue.optInt("IsLoadFree"));
						SQLiteDatabase db = helper.getReadableDatabase();
						db.execSQL(insert);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The cache is read again even if parsing stopped part way, so the result holds
				// whatever pages were stored.
				query = "SELECT * FROM GALLERYCONTENT WHERE GroupID='"
						+ groupID + "';";
				output = QuerySelectSQL(query);
				// The data was just downloaded, so the stale check below is skipped. If the
				// download returned null, this stays false and the refresh check runs.
				isNewFetch = true;				
			}
		}
		
		if(!isNewFetch){
			try {
				CheckLoveScoreUpdateByGroup(groupID);				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		ArrayList<Bundle> temp = new ArrayList<Bundle>();
		for(int i = 0;i < output.size();i++){	
			try {
				// Scores are read per page, so a gallery of n pages runs 2n extra queries after
				// any refresh.
				int loveScore = GetLoveScore(output.get(i).getString("BoardDetailID"));
								
				int checkLove = CheckIsLoved(output.get(i).getString("BoardDetailID"));
				Bundle b = output.get(i);
				b.putInt("LoveScore", loveScore);
				
				b.putInt("IsLoved", checkLove); // whether the current user loved this item, not the total love count
				temp.add(b);
			} catch (Exception e) {
				e.printStackTrace();
			}
						
		}
		output = temp;
		return output;
	}

	/**
	 * sellerID is placed unquoted, so it must be numeric text.
	 */
	public ArrayList<Bundle> GetLastIssueGallery(String sellerID) {
		String query = "SELECT * FROM LASTISSUEGALLERY WHERE SellerID="
				+ sellerID;
		return QuerySelectSQL(query);
	}

	/**
	 * Sends the love action, then downloads the group's scores and stores the books of the first
	 * returned group only. The love call's result is not checked. Any error is printed, and
	 * nothing is returned to the caller.
	 */
	public void UpdateLoveBoardDetail(String boardDetailID, String groupID) {
		ConnectServer connect = new ConnectServer(_context);
		connect.UpdateLoveBoardDetail(boardDetailID);
		JSONObject socialScore;
		try {
			socialScore = connect.DownloadScoreByGroupID(groupID);
			if (socialScore != null) {
				// Only index 0 of SocialGroup is used; a response with more groups has the others
				// ignored.
				JSONArray socialBook = socialScore.getJSONArray("SocialGroup")
						.getJSONObject(0).optJSONArray("SocialBook");
				InsertScore(socialBook, groupID, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns 1 when the current customer has a love row for the item and 0 otherwise. An int fits
	 * the putInt used in GetBookGallery. Both values are placed unquoted.
	 */
	public int CheckIsLoved(String boardDetailID) {
		String query = "select * from MAGAZINELOVE_TWO where BoardDetailID="
				+ boardDetailID + " AND UserID=" + _customerID;
		ArrayList<Bundle> result = QuerySelectSQL(query);
		int output = 0;
		if (result.size() > 0) {
			output = 1;
		}

		return output;
	}

	/**
	 * Each user appears once even if they loved several books in the group.
	 */
	public ArrayList<Bundle> GetLoveUser(String groupID) {
		String query = "select DISTINCT(UserID) AS UserID from MAGAZINELOVE_TWO where groupid='"
				+ groupID + "'";
		ArrayList<Bundle> result = QuerySelectSQL(query);
		return result;
	}

	/**
	 * As GetLoveUser, but for keep rows, which include those KeepBoard adds locally.
	 */
	public ArrayList<Bundle> GetKeepUserByGroupID(String groupID) {
		String query = "SELECT DISTINCT(UserID) AS UserID FROM MAGAZINEKEEP_TWO WHERE GroupID='"
				+ groupID + "'";
		ArrayList<Bundle> result = QuerySelectSQL(query);
		return result;
	}

	/**
	 * Loads the home data only when the stored HomeVersion is 0. After InsertHomeContent stores
	 * the server's version, later calls do nothing. A missing or non-numeric HomeVersion throws
	 * NumberFormatException to the caller.
	 */
	public void InitHomeData() throws JSONException, Exception {
		Util util = new Util();
		String currentVersion = util.GetPropertiesFile(_context).getProperty(
				"HomeVersion");
		if (Integer.parseInt(currentVersion) == 0) {
			ConnectServer connectServer = new ConnectServer(_context);

			// Home content is stored before the publisher list, which is the order
			// InsertHomeContent's IsUserSelect count runs in.
			InsertHomeContent(connectServer.DownloadHomeContent());
			InsertPublisherFollow();
			Log.e("tle","start finish home content :" + new Date());
		}
	}

	/**
	 * Asks the server for its latest version and reloads home content and publishers only when
	 * MaxVersion is greater than the stored HomeVersion. Returns true only when it reloaded. Parse
	 * and JSON errors propagate.
	 */
	public boolean RefreshHomeData() throws JSONException, Exception {
		boolean hasNew = false;
		ConnectServer connectServer = new ConnectServer(_context);
		Util util = new Util();
		Properties properties = util.GetPropertiesFile(_context);

		String currentVersion = properties.getProperty("HomeVersion");
		String domain = properties.getProperty("Domain");
		// The host is built from the Domain property.
		String url = String.format(
				"http://mobi-engine.%s.com/home/GetHomeLastVersion", domain);
		JSONObject checkVersion = util.GetJSON(url);
		if (Integer.parseInt(checkVersion.getString("MaxVersion")) > Integer
				.parseInt(currentVersion)) {
			InsertHomeContent(connectServer.DownloadHomeContent());
			InsertPublisherFollow();
			hasNew = true;
		}

		return hasNew;
	}

	/**
	 * Same comparison as RefreshHomeData, but it uses the caller's Properties and downloads
	 * nothing else. A number-format or JSON error is printed and gives false.
	 */
	public boolean CheckHomeVersion(Properties properties) {
		boolean hasNew = false;
		Util util = new Util();

		String currentVersion = properties.getProperty("HomeVersion");
		String domain = properties.getProperty("Domain");
		String url = String.format(
				"http://mobi-engine.%s.com/home/GetHomeLastVersion", domain);

		JSONObject checkVersion = util.GetJSON(url);
		try {
			if (Integer.parseInt(checkVersion.getString("MaxVersion")) > Integer
					.parseInt(currentVersion)) {
				hasNew = true;
			}
			Log.e("tle", "cuurent version :" + currentVersion + " new version:"
					+ checkVersion.getString("MaxVersion"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hasNew;
	}

	/**
	 * Reloads home content and publishers without a version check. Any exception is printed and
	 * gives false, and tables already rewritten before the failure stay rewritten.
	 */
	public Boolean UpdateHomeContent() {
		try {
			ConnectServer connectServer = new ConnectServer(_context);
			InsertHomeContent(connectServer.DownloadHomeContent());
			InsertPublisherFollow();
			return true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Empties only the feed and publisher tables. The HomeVersion property is not reset, so
	 * InitHomeData will not reload the home data on its own afterwards.
	 */
	public void ClearData() {
		String query = "DELETE FROM HOMECONTENT_TWO";
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL(query);

		query = "DELETE FROM PUBLISHERFOLLOW";
		db = helper.getReadableDatabase();
		db.execSQL(query);
	}

	/**
	 * Background task that sends one request with the customer ID passed as its first argument,
	 * for example execute(customerID). Errors are logged and it always returns null, so the result
	 * tells nothing about success.
	 */
	public class WakeUpMySquare extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... customerID) {
			try {
				Util util = new Util();
				util.CallJSon("http://mobi-engine.example-app.example/board/WakeUpMySquare?CustomerID="
						+ customerID[0] + "&AccessKey=YOUR_ACCESS_KEY");
				Log.e("tle", "mysquare wake up");
			} catch (Exception e) {
				Log.e("com.example.android", "Error mysquare wake up", e);
			}
			return null;
		}
	}

	/**
	 * Fetches one page of a talk room straight from the server on the calling thread; nothing is
	 * cached. lastTopicID is sent as the page marker. Each topic becomes a Bundle with lowercase
	 * keys, and opt* reads give 0 or "" for missing fields.
	 */
	public ArrayList<Bundle> GetTalkRoomData(int roomID, int lastTopicID) {
		String url = "http://forum.example-app.example/mobi/getforumbyroomInfinite?roomID="
				+ roomID
				+ "&lastRoomId="
				+ lastTopicID
				+ "&AccessKey=YOUR_ACCESS_KEY&IsFilterContent=true";

		Util util = new Util();

		// When GetJSON returns null, the empty list is returned.
		JSONObject data = util.GetJSON(url);

		ArrayList<Bundle> output = new ArrayList<Bundle>();

		if (data != null) {
			// A missing ForumNew or ForumRow ends up as an empty array, so the loop runs zero
			// times.
			JSONObject forumNew = data.optJSONObject("ForumNew");
			JSONArray forumRow = forumNew == null ? null : forumNew.optJSONArray(
					"ForumRow");
			// A reply without the forum or its rows lists no topics.
			if (forumRow == null) {
				forumRow = new JSONArray();
			}

			// A malformed row is printed and skipped, and the remaining rows are still read.
			for (int i = 0; i < forumRow.length(); i++) {
				try {
					JSONObject value = forumRow.getJSONObject(i);

					Bundle b = new Bundle();
					b.putInt("topicid", value.optInt("TopicID"));
					b.putString("title", value.optString("Title"));
					b.putInt("viewcount", value.optInt("ViewCount"));
					b.putInt("replycount", value.optInt("ReplyCount"));
					b.putInt("lovecounttopic", value.optInt("LoveCountTopic"));
					b.putString("username", value.optString("UserName"));
					b.putString("userimagepath",
							value.optString("UserImagePath"));
					b.putString("topiclink", value.optString("TopicLink"));

					// TopicRecentDate is "date,time"; without a comma the time is empty
					String[] recentDate = value.optString("TopicRecentDate").split(",", -1);
					// The split uses limit −1, so "a,b" gives date "a" and time "b". "a,b,c" still
					// gives time "b", and an empty value gives an empty date and time.
					b.putString("time", recentDate.length > 1 ? recentDate[1] : "");
					b.putString("date", recentDate[0]);

					output.add(b);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// This list is the same one returned at the end, so both exits give the caller an
			// ArrayList, possibly empty, and never null.
			return output;
		}

		return output;
	}
}
