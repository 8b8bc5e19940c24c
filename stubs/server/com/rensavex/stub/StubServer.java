/*
 * Stub server: a small stand-in for the app's servers, which can't be had here. It answers every
 * call the app makes on 127.0.0.1:80 and :8090 (stubs/hosts points the app's host names here),
 * computing each answer from stubs/data.json and from what the app has changed since (follows,
 * loves, keeps, device tokens, room follows). Pictures are small PNGs whose colour and size follow
 * from their path.
 */
package com.rensavex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
	private static StubServer running;
	private JSONObject data;
	private final Map<Integer, JSONObject> posts = new HashMap<>();
	private final Map<Integer, JSONArray> loves = new HashMap<>();
	private final Map<Integer, JSONArray> keeps = new HashMap<>();
	/** While set, every call is refused, as when the servers can't be reached. */
	public volatile boolean refusing;
	/** The path of every call, as sent (not decoded), in order. */
	public final List<String> calls = new ArrayList<>();
	/** The device token each customer last sent. */
	public final Map<Integer, String> deviceTokens = new HashMap<>();

	/** Starts the server once for this JVM, with the data as the file holds it. */
	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			running = new StubServer();
			for (int port : new int[] { 80, 8090 }) {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", running::handle);
				server.start();
			}
		}
		running.reset();
		return running;
	}

	/** Drops every change and reads stubs/data.json again. */
	public synchronized void reset() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()), StandardCharsets.UTF_8));
			posts.clear();
			loves.clear();
			keeps.clear();
			deviceTokens.clear();
			calls.clear();
			refusing = false;
			for (JSONObject post : list("posts")) {
				add(post);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Adds a post of that category as the newest one, and moves the content version on. */
	public synchronized void publish(int categoryID, String title) throws JSONException {
		JSONArray list = data.getJSONArray("posts");
		JSONObject last = list.getJSONObject(list.length() - 1);
		JSONObject post = new JSONObject(last.toString());
		post.put("BoardDetailID", 2000 + list.length()).put("MbID", last.getInt("MbID") + 1)
				.put("CategoryID", categoryID).put("Title", title).put("Description", title);
		post.remove("Loves");
		post.remove("Keeps");
		list.put(post);
		add(post);
		data.put("version", data.getInt("version") + 1);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			Object answer;
			if (refusing) {
				throw new IOException("refusing calls");
			}
			synchronized (this) {
				calls.add(exchange.getRequestURI().getRawPath());
				answer = host.startsWith("image-") ? picture(host + path) : answer(path, q);
			}
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
				// a PNG, sent as plain bytes: on the JVM URL.getContent() hands these over as a stream
				type = "application/octet-stream";
			} else if (answer == null) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			} else {
				if (answer instanceof String) {
					type = "application/xml; charset=utf-8";
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object answer(String path, Map<String, String> q) throws JSONException {
		int customerID = num(q.get("CustomerID"));
		switch (path) {
		case "/home/Login":
			for (JSONObject user : list("users")) {
				if (user.getString("UserName").equals(q.get("UserName")) && user.getString("Password").equals(q.get("Password"))) {
					return new JSONObject().put("CustomerID", user.getInt("CustomerID")).put("Name", user.getString("Name"));
				}
			}
			return new JSONObject().put("CustomerID", 0);
		case "/home/GetHomeLastVersion":
			return new JSONObject().put("MaxVersion", String.valueOf(data.getInt("version")));
		case "/home/GetHomeContent":
			return homeContent(customerID);
		case "/home/GetPublisherFollow":
			return publisherFollow(customerID);
		case "/book/GetBookGallery":
			return bookGallery(q.get("GroupID"));
		case "/home/GetScoreByGroupID":
		case "/home/GetScoreByBoardDetailID":
			JSONObject post = byGroup(q.get("GroupID"));
			return new JSONObject().put("SocialGroup", post == null ? new JSONArray() : new JSONArray().put(socialGroup(post)));
		case "/home/GetBoardDetailIndexByCate": {
			List<JSONObject> page = older(num(q.get("MbID")), num(q.get("CategoryID")), num(q.get("Take")));
			JSONArray score = new JSONArray();
			for (JSONObject p : page) {
				score.put(socialGroup(p));
			}
			return new JSONObject().put("LoveNewFeed", rows(page)).put("Score", score);
		}
		case "/home/GetNextTopicFromMbID":
			return new JSONObject().put("MobileOutput", rows(older(num(q.get("MbID")), num(q.get("CategoryID")), 10)));
		case "/board/GetBoardName": {
			JSONArray names = new JSONArray();
			for (JSONObject board : boardsOf(customerID)) {
				names.put(new JSONObject().put("Value", String.valueOf(board.getInt("BoardID"))).put("Text", board.getString("BoardName")));
			}
			return names;
		}
		case "/board/KeepBoard":
			return keep(customerID, num(q.get("BoardID")), q.get("BoardName"), num(q.get("BoardDetailID")));
		case "/board/LoveBoardDetail": {
			JSONArray lovedBy = loves.get(num(q.get("BoardDetailID")));
			if (lovedBy != null && !contains(lovedBy, "UserID", customerID)) {
				lovedBy.put(new JSONObject().put("UserID", customerID)
						.put("LoveDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			}
			return new JSONObject().put("complete", lovedBy != null);
		}
		case "/board/UpdateUserFollow":
			return new JSONObject().put("complete", follow(user(customerID).getJSONArray("Publishers"), num(q.get("PublisherID")), num(q.get("IsFollow")) == 1));
		case "/home/UpdateDeviceToken":
			deviceTokens.put(customerID, q.get("DeviceToken"));
			return new JSONObject().put("complete", true);
		case "/mobi/getforumall": {
			JSONArray followed = new JSONArray();
			JSONArray others = new JSONArray();
			for (JSONObject room : list("rooms")) {
				JSONObject row = new JSONObject().put("UserID", room.getInt("RoomID")).put("UserName", room.getString("Name"))
						.put("Title", room.getString("Title")).put("UserImagePath", profile(room.getInt("RoomID")));
				(contains(room.getJSONArray("Followers"), num(q.get("customerid"))) ? followed : others).put(row);
			}
			return new JSONObject().put("Forum", followed).put("ForumCate", others);
		}
		case "/Board/UserFollow":
		case "/Board/UserUnFollow": {
			JSONArray rooms = new JSONArray();
			for (JSONObject room : list("rooms")) {
				if (room.getInt("RoomID") == num(q.get("FollowID"))) {
					follow(room.getJSONArray("Followers"), customerID, path.endsWith("/UserFollow"));
				}
				if (contains(room.getJSONArray("Followers"), customerID)) {
					rooms.put(room.getInt("RoomID"));
				}
			}
			return rooms;
		}
		case "/mobi/getforumbyroom":
		case "/mobi/getforumbyroomInfinite":
			return new JSONObject().put("ForumNew", new JSONObject().put("ForumRow", topics(num(q.get("roomID")), num(q.get("lastRoomId")))));
		case "/board/GetMySquare": {
			JSONObject user = user(customerID);
			int kept = 0;
			for (JSONObject board : boardsOf(customerID)) {
				kept += board.getJSONArray("Items").length();
			}
			JSONObject info = new JSONObject().put("FriendCount", String.valueOf(user.getJSONArray("Friends").length()))
					.put("KeptCount", kept).put("MySquareCount", squarePosts(customerID, false).size())
					.put("UserImagePath", profile(customerID)).put("Name", user.getString("Name"));
			return new JSONObject().put("MySquareInfo", info).put("FollowingOutput", squarePage(squarePosts(customerID, true), 0))
					.put("MySquareOutput", squarePage(squarePosts(customerID, false), 0));
		}
		case "/board/GetFollowingOutput":
			return new JSONObject().put("FollowingOutput", squarePage(squarePosts(customerID, true), num(q.get("StartIndex"))));
		case "/board/GetMySquareOutput":
			// this call counts from 1
			return new JSONObject().put("MySquareOutput", squarePage(squarePosts(customerID, false), num(q.get("StartIndex")) - 1));
		case "/board/GetFriendSquare": {
			JSONArray friends = user(customerID).getJSONArray("Friends");
			JSONArray page = new JSONArray();
			for (int i = num(q.get("StartIndex")); i >= 0 && i < friends.length() && page.length() < 20; i++) {
				JSONObject friend = user(friends.getInt(i));
				page.put(new JSONObject().put("userID", friend.getInt("CustomerID")).put("userName", friend.getString("Name"))
						.put("ImageProfile", profile(friend.getInt("CustomerID"))));
			}
			return new JSONObject().put("Friend", page);
		}
		case "/board/GetKeptSquare": {
			List<JSONObject> boards = boardsOf(customerID);
			JSONArray page = new JSONArray();
			for (int i = num(q.get("Startindex")); i >= 0 && i < boards.size() && page.length() < 6; i++) {
				JSONArray images = new JSONArray();
				for (JSONObject item : boardItems(boards.get(i))) {
					images.put(new JSONObject().put("imagePath", item.getString("ImageUrl")));
				}
				page.put(new JSONObject().put("boardID", boards.get(i).getInt("BoardID"))
						.put("boardName", boards.get(i).getString("BoardName")).put("boardImage", images));
			}
			return page;
		}
		case "/board/GetBoardAllImage":
			for (JSONObject board : list("boards")) {
				if (board.getInt("BoardID") == num(q.get("BoardID"))) {
					JSONArray albums = new JSONArray();
					for (JSONObject item : boardItems(board)) {
						albums.put(new JSONObject().put("imagePath", item.getString("ImageUrl")).put("Title", item.getString("Title"))
								.put("Description", item.getString("Description")));
					}
					return new JSONObject().put("OwnerID", board.getInt("OwnerID")).put("BoardTitle", board.getString("BoardName"))
							.put("AllAlbums", albums);
				}
			}
			return new JSONObject();
		case "/read/GetBookWithColumn":
			for (JSONObject p : posts.values()) {
				if (contentDetailID(p) == num(q.get("contentdetailid"))) {
					JSONArray columns = new JSONArray();
					for (int i = 0; i < p.getInt("Pages"); i++) {
						columns.put(new JSONObject().put("sellerID", p.getInt("PublisherID")).put("Volume", issue(p).getInt("Volume"))
								.put("title", p.getString("Title")).put("dateTime", p.getString("Time")).put("dateDay", p.getString("Date"))
								.put("sellerImagePath", profile(p.getInt("PublisherID"))).put("head", publisher(p).getString("Name"))
								.put("contentDetailRow", new JSONObject().put("MagazineID", p.getInt("PublisherID"))
										.put("Volume", issue(p).getInt("Volume")).put("PageID", "page" + (i + 1))
										.put("Title", pageTitle(p, i)).put("Description", pageText(p, i))));
					}
					return columns;
				}
			}
			return new JSONArray();
		}
		if (path.endsWith("/getSuggesttionKeywordBoardAsArray")) {
			StringBuilder xml = new StringBuilder("<ns:getSuggesttionKeywordBoardAsArrayResponse xmlns:ns=\"http://search.example\">");
			for (int i = 0; i < data.getJSONArray("keywords").length(); i++) {
				String keyword = data.getJSONArray("keywords").getString(i);
				if (keyword.startsWith(q.get("keyword").toLowerCase())) {
					xml.append("<ns:return>").append(keyword).append("</ns:return>");
				}
			}
			return xml.append("</ns:getSuggesttionKeywordBoardAsArrayResponse>").toString();
		}
		if (path.startsWith("/search/")) {
			String keyword = q.get("keyword").toLowerCase();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject p : sortedPosts()) {
				if ((p.getString("Title") + " " + p.getString("Description")).toLowerCase().contains(keyword)) {
					found.add(new JSONObject().put("Title", p.getString("Title")).put("ImagePath", p.getString("ImageUrl"))
							.put("Description", p.getString("Description")).put("BoardDetailID", p.getInt("BoardDetailID"))
							.put("GroupID", group(p)));
				}
			}
			for (JSONObject s : list("squarePosts")) {
				if ((s.getString("Title") + " " + s.getString("Description")).toLowerCase().contains(keyword)) {
					found.add(new JSONObject().put("Title", s.getString("Title")).put("ImagePath", squareImage(s))
							.put("Description", s.getString("Description")).put("BoardDetailID", s.getInt("PostID"))
							.put("GroupID", s.getString("OriginGroupID")));
				}
			}
			JSONArray page = new JSONArray();
			for (int i = (num(q.get("pageNumber")) - 1) * 10; i >= 0 && i < found.size() && page.length() < 10; i++) {
				page.put(found.get(i));
			}
			return new JSONObject().put("SearchOuput", page);
		}
		return null;
	}

	private JSONObject homeContent(int customerID) throws JSONException {
		JSONArray categories = new JSONArray();
		for (JSONObject c : list("categories")) {
			categories.put(new JSONObject().put("GroupID", c.getInt("GroupID")).put("NameTH", c.getString("NameTH"))
					.put("NameEN", c.getString("NameEN")).put("Description", c.getString("NameEN")).put("IsEnable", "true")
					.put("LogicPercent", "0").put("orderListNumber", c.getInt("GroupID")));
		}
		JSONArray banners = new JSONArray();
		for (JSONObject b : list("banners")) {
			JSONObject post = posts.get(b.getInt("BoardDetailID"));
			banners.put(new JSONObject().put("BannerAdsID", b.getInt("BannerAdsID")).put("Title", b.getString("Title"))
					.put("Description", b.getString("Description")).put("BannerTitle", b.getString("Title"))
					.put("BannerDescription", b.getString("Description"))
					.put("ImageUrl", "http://image-2.galleryhost.example/banner-application/" + b.getInt("BannerAdsID") + ".jpg")
					.put("FlipNo", "0").put("Index", String.valueOf(b.getInt("BannerAdsID"))).put("PublisherID", b.getInt("PublisherID"))
					.put("AdsType", "1").put("BannerType", "1").put("CategoryGroupID", String.valueOf(b.getInt("CategoryGroupID")))
					.put("AdsSequence", String.valueOf(b.getInt("BannerAdsID"))).put("FullImage", post.getString("FullImage"))
					.put("FullWidth", "600").put("FullHeight", "400").put("BoardDetailID", String.valueOf(post.getInt("BoardDetailID")))
					.put("GroupID", group(post)).put("TopicID", "0").put("PostDate", b.getString("PostDate"))
					.put("PostTime", b.getString("PostTime")));
		}
		List<JSONObject> all = sortedPosts();
		List<JSONObject> popular = new ArrayList<>(all);
		popular.sort((a, b) -> b.optInt("Views") - a.optInt("Views"));
		List<JSONObject> recommend = new ArrayList<>();
		JSONArray followed = user(customerID).getJSONArray("Publishers");
		for (JSONObject p : all) {
			if (contains(followed, p.getInt("PublisherID")) && recommend.size() < 5) {
				recommend.add(p);
			}
		}
		List<JSONObject> topics = new ArrayList<>();
		for (JSONObject room : list("rooms")) {
			for (int i = 0; i < room.getJSONArray("Topics").length(); i++) {
				topics.add(room.getJSONArray("Topics").getJSONObject(i).put("RoomID", room.getInt("RoomID"))
						.put("CategoryID", room.getInt("CategoryID")));
			}
		}
		topics.sort((a, b) -> b.optInt("TopicID") - a.optInt("TopicID"));
		JSONArray talk = new JSONArray();
		for (JSONObject t : topics.subList(0, Math.min(5, topics.size()))) {
			talk.put(new JSONObject().put("TopicID", t.getInt("TopicID")).put("CategoryGroupID", t.getInt("CategoryID"))
					.put("ClubID", t.getInt("RoomID")).put("ClubCategoryGroupID", t.getInt("CategoryID"))
					.put("TopicTitle", t.getString("Title")).put("ReplyNumber", t.getInt("ReplyCount")).put("Date", t.getString("Date"))
					.put("Time", t.getString("Time")).put("UserID", t.getInt("UserID"))
					.put("UserName", user(t.getInt("UserID")).getString("Name")));
		}
		List<JSONObject> feed = all.subList(0, Math.min(20, all.size()));
		JSONArray social = new JSONArray();
		for (JSONObject p : feed) {
			social.put(socialGroup(p));
		}
		JSONArray modify = new JSONArray();
		for (JSONObject m : list("modify")) {
			JSONObject post = posts.get(m.getInt("BoardDetailID"));
			modify.put(m.getBoolean("IsUpdate") ? row(post).put("IsUpdate", true) : new JSONObject(m.toString()));
		}
		return new JSONObject().put("isLastVersion", "true").put("LastVersion", data.getInt("version"))
				.put("UpdateScoreSocialDuration", 180000).put("CategoryList", categories).put("BannerOutput", banners)
				.put("PopularMobi", rows(popular.subList(0, 5))).put("Recommend", rows(recommend)).put("Talk", talk)
				.put("LoveNewFeed", rows(feed)).put("SocialGroup", social).put("ModifyOutput", modify);
	}

	private JSONObject publisherFollow(int customerID) throws JSONException {
		JSONArray mem = new JSONArray(), name = new JSONArray(), link = new JSONArray(), career = new JSONArray(),
				page = new JSONArray(), follow = new JSONArray();
		JSONArray followed = user(customerID).getJSONArray("Publishers");
		for (JSONObject p : list("publishers")) {
			int id = p.getInt("PublisherID");
			mem.put(id);
			name.put(p.getString("Name"));
			link.put("http://www.publisher.example/page/" + id);
			career.put(p.getString("Career"));
			page.put(String.valueOf(id));
			follow.put(contains(followed, id));
		}
		return new JSONObject().put("PublisherMem", mem).put("PublisherName", name).put("PublisherFBPageLink", link)
				.put("PublisherCareer", career).put("PublisherPageID", page).put("PublisherFollow", follow);
	}

	private JSONObject bookGallery(String groupID) throws JSONException {
		JSONObject p = byGroup(groupID);
		if (p == null) {
			return new JSONObject();
		}
		JSONArray book = new JSONArray();
		for (int i = 0; i < p.getInt("Pages"); i++) {
			boolean streams = p.optInt("Streaming", -1) == i;
			book.put(new JSONObject().put("AliasContent", "").put("boardDetailID", page(p, i))
					.put("bookImagePath", pageImage(p, i))
					.put("contentDetailRow", new JSONObject().put("Description", pageText(p, i)).put("ColumnName", publisher(p).getString("Name"))
							.put("ContentDetailID", contentDetailID(p)).put("PageID", "page" + (i + 1)).put("Status", 1).put("Title", pageTitle(p, i)))
					.put("dateDay", p.getString("Date")).put("dateTime", p.getString("Time")).put("description", pageText(p, i))
					.put("ExternalLink", "").put("FullHeight", 400).put("FullWidth", 600).put("groupID", group(p))
					.put("head", publisher(p).getString("Name")).put("IsStreaming", String.valueOf(streams)).put("isText", "false")
					.put("sellerID", p.getInt("PublisherID")).put("sellerImagePath", profile(p.getInt("PublisherID")))
					.put("title", pageTitle(p, i)).put("SourceType", 1)
					.put("VideoLinkDevice", streams ? "http://image-1.media.example/video/post-" + p.getInt("BoardDetailID") + ".mp4" : "")
					.put("TopicID", 0).put("Volume", issue(p).getInt("Volume")));
		}
		JSONObject issue = issue(p);
		JSONObject lastIssue = new JSONObject().put("SellerID", p.getInt("PublisherID")).put("PublisherName", publisher(p).getString("Name"))
				.put("Title", issue.getString("Title")).put("Price", issue.getString("Price"))
				.put("CoverPath", "http://image-1.reader.example/book-magazine/magazine-" + p.getInt("PublisherID") + "/volume-" + issue.getInt("Volume") + "/page1-tb.jpg")
				.put("ContentID", contentDetailID(p)).put("IsLoadFree", 1);
		return new JSONObject().put("bookModel", book).put("Score", socialGroup(p).getJSONArray("SocialBook")).put("lastIssue", lastIssue);
	}

	private JSONObject keep(int customerID, int boardID, String boardName, int boardDetailID) throws JSONException {
		JSONObject target = null;
		for (JSONObject board : boardsOf(customerID)) {
			if (board.getInt("BoardID") == boardID || (boardID != 0 && board.getString("BoardName").equals(boardName))) {
				target = board;
			}
		}
		if (boardID == 0 && boardName != null && !boardName.isEmpty()) {
			int next = 0;
			for (JSONObject board : list("boards")) {
				next = Math.max(next, board.getInt("BoardID"));
			}
			target = new JSONObject().put("BoardID", next + 1).put("OwnerID", customerID).put("BoardName", boardName).put("Items", new JSONArray());
			data.getJSONArray("boards").put(target);
		}
		if (target == null || !keeps.containsKey(boardDetailID)) {
			return new JSONObject().put("complete", false).put("boardID", 0);
		}
		follow(target.getJSONArray("Items"), boardDetailID, true);
		follow(keeps.get(boardDetailID), customerID, true);
		return new JSONObject().put("complete", true).put("boardID", target.getInt("BoardID"));
	}

	/** A group's social books, one for each of its pages. */
	private JSONObject socialGroup(JSONObject p) throws JSONException {
		JSONArray books = new JSONArray();
		for (int i = 0; i < p.getInt("Pages"); i++) {
			int bd = page(p, i);
			JSONArray love = new JSONArray();
			JSONArray lovedBy = loves.containsKey(bd) ? loves.get(bd) : new JSONArray();
			for (int j = 0; j < lovedBy.length(); j++) {
				int id = lovedBy.getJSONObject(j).getInt("UserID");
				love.put(new JSONObject().put("UserID", id).put("UserName", user(id).getString("Name")).put("UserImgPath", profile(id))
						.put("LoveDate", lovedBy.getJSONObject(j).getString("LoveDate")));
			}
			JSONArray keep = new JSONArray();
			JSONArray keptBy = keeps.containsKey(bd) ? keeps.get(bd) : new JSONArray();
			for (int j = 0; j < keptBy.length(); j++) {
				keep.put(new JSONObject().put("UserID", keptBy.getInt(j)).put("UserImgPath", profile(keptBy.getInt(j))));
			}
			JSONArray share = new JSONArray();
			JSONArray comment = new JSONArray();
			if (i == 0) {
				JSONArray s = p.optJSONArray("Shares");
				for (int j = 0; s != null && j < s.length(); j++) {
					int id = s.getJSONObject(j).getInt("UserID");
					share.put(new JSONObject().put("UserID", id).put("UserImgPath", profile(id)).put("ShareDate", s.getJSONObject(j).getString("ShareDate")));
				}
				JSONArray c = p.optJSONArray("Comments");
				for (int j = 0; c != null && j < c.length(); j++) {
					int id = c.getJSONObject(j).getInt("UserID");
					comment.put(new JSONObject().put("CommentID", bd * 100 + j).put("UserID", id).put("UserName", user(id).getString("Name"))
							.put("UserImgPath", profile(id)).put("Comment", c.getJSONObject(j).getString("Comment"))
							.put("PostDate", c.getJSONObject(j).getString("PostDate")));
				}
			}
			books.put(new JSONObject().put("BoardDetailID", bd).put("MagazineLove", love).put("MagazineKeep", keep)
					.put("MagazineShared", share).put("MagazineComment", comment).put("LoveCount", love.length())
					.put("CommentCount", comment.length()).put("KeepCount", keep.length()).put("ShareCount", share.length()));
		}
		return new JSONObject().put("GroupID", group(p)).put("SocialBook", books);
	}

	private JSONArray rows(List<JSONObject> list) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject p : list) {
			rows.put(row(p));
		}
		return rows;
	}

	private JSONObject row(JSONObject p) throws JSONException {
		int bd = p.getInt("BoardDetailID");
		return new JSONObject().put("MbID", p.getInt("MbID")).put("BoardDetailID", bd).put("CategoryID", p.getInt("CategoryID"))
				.put("ColumnName", publisher(p).getString("Name")).put("ContentDetailID", contentDetailID(p)).put("Date", p.getString("Date"))
				.put("Description", p.getString("Description")).put("FullImage", p.getString("FullImage")).put("FullWidth", 600)
				.put("FullHeight", 400).put("GroupID", group(p)).put("ImageID", "img" + bd).put("ImagePublisher", profile(p.getInt("PublisherID")))
				.put("ImageUrl", p.getString("ImageUrl")).put("PageID", "page1").put("PublisherID", p.getInt("PublisherID"))
				.put("PublisherName", publisher(p).getString("Name")).put("Score", p.optInt("Views")).put("Time", p.getString("Time"))
				.put("Title", p.getString("Title")).put("Volume", String.valueOf(issue(p).getInt("Volume"))).put("TopicID", 0);
	}

	private List<JSONObject> sortedPosts() {
		List<JSONObject> all = new ArrayList<>(posts.values());
		all.sort((a, b) -> b.optInt("MbID") - a.optInt("MbID"));
		return all;
	}

	/** Keeps the post with its picture addresses and its pages' loves and keeps. */
	private void add(JSONObject p) throws JSONException {
		int bd = p.getInt("BoardDetailID");
		String picture = "http://image-" + (bd % 6 + 1) + ".media.example/square/cat-" + p.getInt("CategoryID") + "/post-" + bd;
		p.put("ImageUrl", picture + "sq.jpg").put("FullImage", picture + ".jpg");
		posts.put(bd, p);
		for (int i = 0; i < p.getInt("Pages"); i++) {
			loves.put(page(p, i), i == 0 && p.has("Loves") ? p.getJSONArray("Loves") : new JSONArray());
			keeps.put(page(p, i), i == 0 && p.has("Keeps") ? p.getJSONArray("Keeps") : new JSONArray());
		}
	}

	/** Posts older than mbID (all when 0), of the category when it is above 0, newest first, at most take. */
	private List<JSONObject> older(int mbID, int categoryID, int take) throws JSONException {
		List<JSONObject> page = new ArrayList<>();
		for (JSONObject p : sortedPosts()) {
			if ((mbID <= 0 || p.getInt("MbID") < mbID) && (categoryID <= 0 || p.getInt("CategoryID") == categoryID) && page.size() < take) {
				page.add(p);
			}
		}
		return page;
	}

	private JSONArray topics(int roomID, int lastTopicID) throws JSONException {
		JSONArray page = new JSONArray();
		for (JSONObject room : list("rooms")) {
			JSONArray topics = room.getJSONArray("Topics");
			for (int i = topics.length() - 1; room.getInt("RoomID") == roomID && i >= 0 && page.length() < 10; i--) {
				JSONObject t = topics.getJSONObject(i);
				if (lastTopicID <= 0 || t.getInt("TopicID") < lastTopicID) {
					page.put(new JSONObject().put("TopicID", t.getInt("TopicID")).put("Title", t.getString("Title"))
							.put("ViewCount", t.getInt("ViewCount")).put("ReplyCount", t.getInt("ReplyCount"))
							.put("LoveCountTopic", t.getInt("LoveCountTopic")).put("UserName", user(t.getInt("UserID")).getString("Name"))
							.put("UserImagePath", profile(t.getInt("UserID"))).put("TopicLink", t.opt("TopicLink"))
							.put("TopicRecentDate", t.getString("Date") + "," + t.getString("Time")));
				}
			}
		}
		return page;
	}

	/** The square posts of whom the customer follows, or the customer's own. */
	private List<JSONObject> squarePosts(int customerID, boolean following) throws JSONException {
		JSONArray followed = user(customerID).getJSONArray("Following");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject s : list("squarePosts")) {
			if (following ? contains(followed, s.getInt("OwnerID")) : s.getInt("OwnerID") == customerID) {
				found.add(s);
			}
		}
		return found;
	}

	private JSONArray squarePage(List<JSONObject> found, int start) throws JSONException {
		JSONArray page = new JSONArray();
		for (int i = start; i >= 0 && i < found.size() && page.length() < 20; i++) {
			JSONObject s = found.get(i);
			page.put(new JSONObject().put("ImagePath", squareImage(s)).put("Title", s.getString("Title"))
					.put("Description", s.getString("Description")).put("BoardDetailID", s.getInt("PostID"))
					.put("OriginGroupID", s.getString("OriginGroupID")));
		}
		return page;
	}

	private List<JSONObject> boardsOf(int customerID) throws JSONException {
		List<JSONObject> boards = new ArrayList<>();
		for (JSONObject board : list("boards")) {
			if (board.getInt("OwnerID") == customerID) {
				boards.add(board);
			}
		}
		return boards;
	}

	/** A board's posts; a kept gallery page past the first is its page, as the gallery shows it. */
	private List<JSONObject> boardItems(JSONObject board) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		for (int i = 0; i < board.getJSONArray("Items").length(); i++) {
			int id = board.getJSONArray("Items").getInt(i);
			JSONObject post = posts.containsKey(id) ? posts.get(id) : posts.get(id / 10);
			items.add(post.getInt("BoardDetailID") == id ? post : new JSONObject().put("ImageUrl", pageImage(post, id % 10))
					.put("Title", pageTitle(post, id % 10)).put("Description", pageText(post, id % 10)));
		}
		return items;
	}

	private List<JSONObject> list(String name) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < data.getJSONArray(name).length(); i++) {
			list.add(data.getJSONArray(name).getJSONObject(i));
		}
		return list;
	}

	private JSONObject user(int customerID) throws JSONException {
		for (JSONObject user : list("users")) {
			if (user.getInt("CustomerID") == customerID) {
				return user;
			}
		}
		return new JSONObject().put("CustomerID", customerID).put("Name", "Guest").put("Publishers", new JSONArray())
				.put("Following", new JSONArray()).put("Friends", new JSONArray());
	}

	private JSONObject publisher(JSONObject post) throws JSONException {
		for (JSONObject p : list("publishers")) {
			if (p.getInt("PublisherID") == post.getInt("PublisherID")) {
				return p;
			}
		}
		throw new JSONException("no publisher " + post.getInt("PublisherID"));
	}

	private JSONObject issue(JSONObject post) throws JSONException {
		for (JSONObject issue : list("issues")) {
			if (issue.getInt("SellerID") == post.getInt("PublisherID")) {
				return issue;
			}
		}
		throw new JSONException("no issue of " + post.getInt("PublisherID"));
	}

	private JSONObject byGroup(String groupID) throws JSONException {
		for (JSONObject p : posts.values()) {
			if (group(p).equals(groupID)) {
				return p;
			}
		}
		return null;
	}

	private static String group(JSONObject post) throws JSONException {
		return "G" + post.getInt("BoardDetailID");
	}

	/** The first page is the post itself; page i of post n is n * 10 + i. */
	private static int page(JSONObject post, int i) throws JSONException {
		return i == 0 ? post.getInt("BoardDetailID") : post.getInt("BoardDetailID") * 10 + i;
	}

	private static int contentDetailID(JSONObject post) throws JSONException {
		return 9000 + post.getInt("BoardDetailID");
	}

	private static String pageImage(JSONObject post, int i) throws JSONException {
		return "http://image-" + (i % 6 + 1) + ".media.example/book-magazine/post-" + post.getInt("BoardDetailID") + "/page" + (i + 1) + ".jpg";
	}

	private static String pageTitle(JSONObject post, int i) throws JSONException {
		return i == 0 ? post.getString("Title") : post.getString("Title") + " (" + (i + 1) + ")";
	}

	private static String pageText(JSONObject post, int i) throws JSONException {
		return i == 0 ? post.getString("Description") : "Page " + (i + 1) + " of " + post.getString("Title") + ".";
	}

	private static String profile(int id) {
		return "http://image-" + (id % 7 + 1) + ".cdn.example/profile/" + id + ".png";
	}

	private static String squareImage(JSONObject s) throws JSONException {
		return "http://image-" + (s.getInt("PostID") % 6 + 1) + ".media.example/square/post-" + s.getInt("PostID") + "sq.jpg";
	}

	/** Adds or removes the value; answers whether the list holds it now. */
	private static boolean follow(JSONArray list, int value, boolean add) throws JSONException {
		for (int i = list.length() - 1; i >= 0; i--) {
			if (list.getInt(i) == value) {
				list.remove(i);
			}
		}
		if (add) {
			list.put(value);
		}
		return add;
	}

	private static boolean contains(JSONArray list, int value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getInt(i) == value) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(JSONArray list, String key, int value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt(key) == value) {
				return true;
			}
		}
		return false;
	}

	private static int num(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (String pair : raw == null ? new String[0] : raw.split("[&?]")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.putIfAbsent(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	/** A PNG of one colour whose colour and size follow from the address. */
	private static byte[] picture(String address) throws IOException {
		int hash = address.hashCode() & 0x7fffffff;
		int width = 160 + hash % 4 * 40;
		int height = 120 + hash / 4 % 3 * 40;
		byte[] raw = new byte[(width * 3 + 1) * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int at = y * (width * 3 + 1) + 1 + x * 3;
				raw[at] = (byte) (hash >> 16);
				raw[at + 1] = (byte) (hash >> 8);
				raw[at + 2] = (byte) hash;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			packed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", packed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length });
		out.write(name);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(body);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
