/*
 * Builds the app's local SQLite schema. It subclasses SQLiteOpenHelper, and its constructor fixes
 * the database file name and version. The framework calls onCreate when the file does not exist
 * yet, and calls onUpgrade when the stored version is lower than the one given here. Content lists
 * are keyed by BoardDetailID, and per-user social actions use composite keys. Categories, boards,
 * publishers and banners each have their own lookup table, and one more table holds a read
 * timestamp per gallery.
 */
package com.rensavex.android.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {

	/**
	 * File name inside the app's database directory; a different name makes the helper open a
	 * separate, empty database.
	 */
	private static String	_dbName			= "Megazy.db";
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on
	 * an existing file instead of onCreate.
	 */
	private static int		_dbVersion	= 1;

	/**
	 * Only records name and version; the file is created or opened lazily on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public SqliteHelper(Context context) {
		super(context, _dbName, null, _dbVersion);
	}

	/**
	 * Runs once, on the first open of a database that does not exist yet; IF NOT EXISTS on every
	 * statement lets a statement run over an already present table without raising an error.
	 */
	public void onCreate(SQLiteDatabase db) {
		
		// One row per board item; BoardDetailID is the primary key, so a second plain insert with
		// the same id fails unless the caller uses a replace or conflict clause. TopicID becomes 0
		// when an insert omits it.
		db.execSQL("CREATE TABLE IF NOT EXISTS HOMECONTENT_TWO " +
						"( " +
						"BoardDetailID NUMERIC PRIMARY KEY," +
						"MBID INTEGER, " +
						"CategoryID NUMERIC, " +
						"ColumnName TEXT, " +
						"ContentDetailID NUMERIC, " +
						"Date TEXT, " +
						"Description TEXT, " +
						"FullImage TEXT, " +
						"FullWidth NUMERIC, " +
						"FullHeight NUMERIC, " +
						"GroupID TEXT, " +
						"ImageID TEXT, " +
						"ImagePublisher TEXT, " +
						"ImageUrl TEXT, " +
						"PageID TEXT, " +
						"PublisherID NUMERIC, " +
						"PublisherName TEXT, " +
						"Score TEXT, " +
						"Time TEXT, " +
						"Title TEXT, " +
						"Volume TEXT, " +
						"UpdateDate TEXT, " +
						"TopicID NUMERIC DEFAULT 0);" );
		
		// Home categories keyed by GroupID declared INTEGER, whereas the content tables store
		// GroupID as TEXT, so joins compare values of different affinity.
		db.execSQL("CREATE TABLE IF NOT EXISTS HOMECATEGORY (" +
						"GroupID INTEGER PRIMARY KEY, " +
						"NameTH TEXT, " +
						"NameEN TEXT, " +
						"Description TEXT, " +
						"IsEnable TEXT, " +
						"LogicPercent TEXT, " +
						"IsUserSelect NUMERIC, " +
						"OrderList NUMERIC);" );
		
		// One love per user per item: the three-column key GroupID, BoardDetailID, UserID makes a
		// repeat by the same user on the same item collide.
		db.execSQL("CREATE TABLE IF NOT EXISTS MAGAZINELOVE_TWO (" +
						"GroupID TEXT, " +
						"ImgIndex NUMERIC, " +
						"UserID NUMERIC, " +
						"UserImgPath TEXT, " +
						"LoveDate TEXT, " +
						"LoveUserName TEXT, " +
						"BoardDetailID NUMERIC, " +
						"PRIMARY KEY(GroupID,BoardDetailID,UserID));" );

		// Same composite key as the love table, so each user keeps a given item at most once.
		db.execSQL("CREATE TABLE IF NOT EXISTS MAGAZINEKEEP_TWO (" +
						"GroupID TEXT, " +
						"UserID NUMERIC, " +
						"ImgIndex NUMERIC, " +
						"UserImgPath TEXT, " +
						"KeepDate TEXT, " +
						"BoardDetailID NUMERIC, " + 
						"PRIMARY KEY(GroupID,BoardDetailID,UserID));" );
		
		// Same composite key again, one share row per user per item.
		db.execSQL("CREATE TABLE IF NOT EXISTS MAGAZINESHARE_TWO (" +
						"GroupID TEXT, " +
						"UserID NUMERIC, " +
						"ImgIndex NUMERIC, " +
						"UserImgPath TEXT, " +
						"SharedDate TEXT, " +
						"BoardDetailID NUMERIC, " + 
						"PRIMARY KEY(GroupID,BoardDetailID,UserID));" );
		
		// Keyed by CommentID together with BoardDetailID, so one CommentID may appear under
		// different items but only once under each.
		db.execSQL("CREATE TABLE IF NOT EXISTS MAGAZINECOMMENT_TWO ( " +
						"CommentID NUMERIC, " +
						"GroupID TEXT, " +
						"ImgIndex NUMERIC, " +
						"UserID NUMERIC, " +
						"UserName TEXT, " +
						"UserImgPath TEXT, " +
						"Comment TEXT, " +
						"PostDate TEXT, " +
						"BoardDetailID NUMERIC, " +
						"PRIMARY KEY(CommentID,BoardDetailID));" );

		// Maps a numeric board id to its display name, one row per BoardID.
		db.execSQL("CREATE TABLE IF NOT EXISTS BOARDNAME (" +
						" BoardID NUMERIC PRIMARY KEY, " +
						" BoardName TEXT);" );
		
		// Keyed by GroupID plus ContentIndex, giving one row per position inside a gallery; IsText
		// and IsStreaming are TEXT columns, not numbers.
		db.execSQL("CREATE TABLE IF NOT EXISTS GALLERYCONTENT ( " +
						"GroupID TEXT, " +
						"ContentIndex NUMERIC, " +
						"AliasContent TEXT, " +
						"BoardDetailID NUMERIC, " +
						"BookImagePath TEXT, " +
						"ContentDetailID NUMERIC, " +
						"ContentDescription TEXT, " +
						"ContentPageID TEXT, " +
						"ContentStatus NUMERIC, " +
						"ContentTitle TEXT, " +
						"DateDay TEXT, " +
						"DateTime TEXT, " +
						"Description TEXT, " +
						"Head TEXT, " +
						"IsText TEXT, " +
						"SellerID NUMERIC, " +
						"SellerImagePath TEXT, " +
						"Title TEXT, " +
						"FullWidth NUMERIC, " +
						"FullHeight NUMERIC, " +
						"SourceType NUMERIC, " +
						"IsStreaming TEXT, " +
						"ExternalLink TEXT, " +
						"VideoLink TEXT, " +
						"TopicID NUMERIC, " +
						"ColumnName TEXT, " +
						"Volume NUMERIC, " +
						"PageID TEXT, " +
						"PRIMARY KEY(GroupID,ContentIndex));" );
		
		// Keyed by SellerID alone, so only one row per seller is kept. BOOL is not a SQLite
		// storage class, so IsLoadFree gets NUMERIC affinity and stores whatever value is written.
		db.execSQL("CREATE TABLE IF NOT EXISTS LASTISSUEGALLERY (" +
						"SellerID NUMERIC, " +
						" PublisherName TEXT, " +
						" Title TEXT, " +
						" CoverPath TEXT, " +
						" Price TEXT, " +
						" ContentID NUMERIC, " +
						" IsLoadFree BOOL," +
						" PRIMARY KEY(SellerID));" );

		// One row per PublisherID, holding its display fields and a follow flag.
		db.execSQL("CREATE TABLE IF NOT EXISTS PUBLISHERFOLLOW(" +
						"PublisherID INTEGER, " +
						"PublisherName TEXT, " +
						"FBPageLink TEXT, " +
						"IsUserFollow BOOL, " +
						"OrderList INTEGER, " +
						"Career TEXT, " +
						"FBID TEXT, " +
						"PRIMARY KEY(PublisherID));" );

		// Set of selected publisher ids; the primary key keeps each id at most once.
		db.execSQL("CREATE TABLE IF NOT EXISTS PUBLISHERSELECTED(PublisherID NUMERIC PRIMARY KEY)");

		// Counters per BoardDetailID; every count defaults to 0, so a row inserted with only the
		// id reads as zero activity.
		db.execSQL("CREATE TABLE IF NOT EXISTS SCORESOCIAL(" +
						"BoardDetailID NUMERIC, " +
						"LoveCount NUMERIC DEFAULT 0, " +
						"CommentCount NUMERIC DEFAULT 0, " +
						"KeepCount NUMERIC DEFAULT 0, " +
						"ShareCount NUMERIC DEFAULT 0, " +
						"UpdateDate NUMERIC DEFAULT 0, " +
						"Score NUMERIC DEFAULT 0," +
						"PRIMARY KEY(BoardDetailID));" );

		// Banners keyed by BannerID; TopicID defaults to 0, and post date and time are kept in two
		// text columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS BANNERHOME(" +
						"BannerID NUMERIC PRIMARY KEY, " +
						"BannerTitle Text, " +
						"BannerDescription TEXT, " +
						"BannerImage TEXT, " +
						"BannerFlip NUMERIC, " +
						"BannerIndex NUMERIC, " +
						"SellerID NUMERIC, " +
						"IsShow BOOL, " +
						"BannerType NUMERIC, " +
						"BannerTypeName NUMERIC, " +
						"BannerCategory NUMERIC, " +
						"OrderList NUMERIC, " +
						"FullImage TEXT, " +
						"FullWidth NUMERIC, " +
						"FullHeight NUMERIC, " +
						"BoardDetailID NUMERIC, " +
						"GroupID TEXT, " +
						"BannerTheme TEXT, " +
						"BannerThemeDesc TEXT, " +
						"TopicID NUMERIC DEFAULT 0," +
						"PostDate TEXT," +
						"PostTime TEXT);" );

		// Same columns as HOMECONTENT_TWO minus MBID and UpdateDate, plus OrderList.
		db.execSQL("CREATE TABLE IF NOT EXISTS POPULARCONTENT " +
						"( " +
						"BoardDetailID NUMERIC PRIMARY KEY," +
						"CategoryID NUMERIC, " +
						"ColumnName TEXT, " +
						"ContentDetailID NUMERIC, " +
						"Date TEXT, " +
						"Description TEXT, " +
						"FullImage TEXT, " +
						"FullWidth NUMERIC, " +
						"FullHeight NUMERIC, " +
						"GroupID TEXT, " +
						"ImageID TEXT, " +
						"ImagePublisher TEXT, " +
						"ImageUrl TEXT, " +
						"PageID TEXT, " +
						"PublisherID NUMERIC, " +
						"PublisherName TEXT, " +
						"Score TEXT, " +
						"Time TEXT, " +
						"Title TEXT, " +
						"Volume TEXT, " +
						"OrderList NUMERIC, " +
						"TopicID NUMERIC DEFAULT 0);" );

		// Column for column the same as POPULARCONTENT.
		db.execSQL("CREATE TABLE IF NOT EXISTS RECOMMENDCONTENT " +
						"( " +
						"BoardDetailID NUMERIC PRIMARY KEY," +
						"CategoryID NUMERIC, " +
						"ColumnName TEXT, " +
						"ContentDetailID NUMERIC, " +
						"Date TEXT, " +
						"Description TEXT, " +
						"FullImage TEXT, " +
						"FullWidth NUMERIC, " +
						"FullHeight NUMERIC, " +
						"GroupID TEXT, " +
						"ImageID TEXT, " +
						"ImagePublisher TEXT, " +
						"ImageUrl TEXT, " +
						"PageID TEXT, " +
						"PublisherID NUMERIC, " +
						"PublisherName TEXT, " +
						"Score TEXT, " +
						"Time TEXT, " +
						"Title TEXT, " +
						"Volume TEXT, " + 
						"OrderList NUMERIC, " +
						"TopicID NUMERIC DEFAULT 0);" );

		// Declares no primary key, so duplicate rows are accepted and rows are told apart only by
		// rowid.
		db.execSQL("CREATE TABLE IF NOT EXISTS TALKSUGGEST(" +
						"ClubID NUMERIC, " +
						"CategoryID NUMERIC, " +
						"Score NUMERIC, " +
						"TopicID NUMERIC DEFAULT 0)");

		// One row per TopicID.
		db.execSQL("CREATE TABLE IF NOT EXISTS HOMETALK(" +
						"TopicID NUMERIC PRIMARY KEY, " +
						"CategoryGroupID NUMERIC, " +
						"ClubID NUMERIC, " +
						"ClubCategoryID NUMERIC, " +
						"Title TEXT, " +
						"Reply NUMERIC, " +
						"Date TEXT, " +
						"Time TEXT, " +
						"UserID NUMERIC, " +
						"UserName TEXT)");

		// One text timestamp per GroupID; a second insert for the same GroupID needs a replace to
		// succeed.
		db.execSQL("CREATE TABLE IF NOT EXISTS READGALLERYUPDATE(" +
						"GroupID TEXT PRIMARY KEY, " +
						"UpdateDate TEXT)");

	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
