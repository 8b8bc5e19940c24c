/*
 * Holds a user ID, a user name and a profile image string, all set once in the constructor and
 * read only through getters.
 */
package com.rensavex.android.square;

public class MySqFriendData {
	private int userID;
	private String userName;
	private String imageProfile;

	public MySqFriendData(int userID, String userName, String imageProfile) {
		this.userID = userID;
		this.userName = userName;
		this.imageProfile = imageProfile;
	}

	public int getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getImageProfile() {
		return imageProfile;
	}
}
