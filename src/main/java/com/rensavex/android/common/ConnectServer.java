/*
 * Builds each server request as host + path + "?" + query + "&AccessKey=" + key. Host and customer
 * ID are read once in the constructor. Results are parsed by Util.GetJSON. The Update* calls go
 * through Util.CallJSon and return nothing to the caller.
 */
package com.rensavex.android.common;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The calls to the app's home server. Each is one blocking HTTP call to
 * http://mobi-engine.[Domain].com/..., with the Domain and CustomerID of app.properties, so it must
 * run off the main thread.
 */
public class ConnectServer {
	/**
	 * Appended last to every request by url().
	 */
	private static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
	private final Util util = new Util();
	private final String host;
	/**
	 * Read only at construction, so an instance made before sign-in stored the ID keeps the
	 * earlier value, or null when the property was absent; make a new instance after sign-in.
	 */
	private final String customerID;

	public ConnectServer(Context context) {
		Properties properties = util.GetPropertiesFile(context);
		// The Domain property fills the middle of the host name; when it is missing, getProperty
		// gives null and the host contains the text "null".
		this.host = String.format("http://mobi-engine.%s.com", properties.getProperty("Domain"));
		this.customerID = properties.getProperty("CustomerID");
	}

	/**
	 * Example: path "/home/GetHomeContent" and query "CustomerID=7" give host +
	 * "/home/GetHomeContent?CustomerID=7&AccessKey=" + the key. The query must not start with "?"
	 * or "&".
	 */
	private String url(String path, String query) {
		return host + path + "?" + query + "&AccessKey=" + ACCESS_KEY;
	}

	public JSONObject DownloadHomeContent() {
		return util.GetJSON(url("/home/GetHomeContent", "CustomerID=" + customerID));
	}

	public JSONObject DownloadPublisherFollow() {
		return util.GetJSON(url("/home/GetPublisherFollow", "CustomerID=" + customerID));
	}

	/**
	 * Unlike DownloadScoreByGroupID, the group ID is inserted as given, so the caller must pass it
	 * already URL-encoded.
	 */
	public JSONObject DownloadGetBookGallery(String encodedGroupID) {
		return util.GetJSON(url("/book/GetBookGallery", "GroupID=" + encodedGroupID + "&CustomerID=" + customerID));
	}

	public JSONObject DownloadScoreByGroupID(String groupID) {
		return util.GetJSON(url("/home/GetScoreByGroupID", "GroupID=" + encode(groupID) + "&CustomerID=" + customerID));
	}

	public JSONObject DownloadScoreByBoardDetailID(String groupID, String mbid, String boardDetailID,
			String imageID, int loveScore) {
		// GroupID and ImageID are encoded here; MbID and BoardDetailID go in unencoded, so they
		// must already be safe in a URL.
		return util.GetJSON(url("/home/GetScoreByBoardDetailID", "GroupID=" + encode(groupID) + "&MbID=" + mbid
				+ "&BoardDetailID=" + boardDetailID + "&ImageID=" + encode(imageID) + "&LoveScore=" + loveScore + "&CustomerID=" + customerID));
	}

	public JSONObject DownloadBoardDetailIndexByCate(int mbID, int categoryID, int take) {
		return util.GetJSON(url("/home/GetBoardDetailIndexByCate", "MbID=" + mbID + "&CategoryID=" + categoryID
				+ "&Take=" + take + "&CustomerID=" + customerID));
	}

	public JSONObject DownloadTopicNextTopicFromMbID(int mbID, int categoryID) {
		return util.GetJSON(url("/home/GetNextTopicFromMbID", "MbID=" + mbID + "&CategoryID=" + categoryID + "&CustomerID=" + customerID));
	}

	public JSONArray GetBoardName(String customerID) {
		// Uses the customerID argument, not the one stored at construction. The true flag selects
		// Util's array form of GetJSON, which yields a JSONArray.
		return util.GetJSON(url("/board/GetBoardName", "CustomerID=" + customerID), true);
	}

	/**
	 * Like GetBoardName and UpdateDeviceToken, this takes the customer ID as an argument rather
	 * than using the stored one. Only the board name is encoded.
	 */
	public JSONObject KeepBoard(int boardID, String boardName, int boardDetailID, String customerID) {
		return util.GetJSON(url("/board/KeepBoard", "BoardID=" + boardID + "&BoardName=" + encode(boardName)
				+ "&BoardDetailID=" + boardDetailID + "&CustomerID=" + customerID));
	}

	/**
	 * Any reply from CallJSon is discarded, so a failure is invisible to the caller.
	 */
	public void UpdateLoveBoardDetail(String boardDetailID) {
		util.CallJSon(url("/board/LoveBoardDetail", "BoardDetailID=" + boardDetailID + "&CustomerID=" + customerID));
	}

	public void UpdateUserFollow(String publisherID, int isUserFollow) {
		util.CallJSon(url("/board/UpdateUserFollow", "PublisherID=" + publisherID + "&IsFollow=" + isUserFollow + "&CustomerID=" + customerID));
	}

	public void UpdateDeviceToken(String customerID, String token) {
		util.CallJSon(url("/home/UpdateDeviceToken", "CustomerID=" + customerID + "&DeviceToken=" + encode(token)));
	}

	/**
	 * Every Java platform supports UTF-8, so the fallback of returning the raw value should not be
	 * reached.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
