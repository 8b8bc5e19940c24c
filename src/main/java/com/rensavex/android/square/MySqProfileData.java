/*
 * Mutable holder for a profile: a friend count kept as a String, keep and square counts as ints,
 * an ID, an image path and a name, each filled through setters. Until set, they read as null or 0.
 * The friend-count setter is spelled setFreindCount, so callers must use that spelling.
 */
package com.rensavex.android.square;

public class MySqProfileData {
	private String friendCount;
	private int keepCount;
	private int mySqCount;
	private int userID;
	private String userImagePath;
	private String userName;

	public String getFriendCount() {
		return friendCount;
	}

	public void setFreindCount(String friendCount) {
		this.friendCount = friendCount;
	}

	public int getKeepCount() {
		return keepCount;
	}

	public void setKeepCount(int keepCount) {
		this.keepCount = keepCount;
	}

	public int getMySqCount() {
		return mySqCount;
	}

	public void setMySqCount(int mySqCount) {
		this.mySqCount = mySqCount;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserImagePath() {
		return userImagePath;
	}

	public void setUserImagePath(String userImagePath) {
		this.userImagePath = userImagePath;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
