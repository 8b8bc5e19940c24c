/*
 * Holds one followed post for display: its image URL, title and description, plus the board detail
 * ID, group ID and fetch ID when known, and the ImageViewExtend that shows its image. Every field
 * has a public getter and setter, and no value is checked.
 */
package com.rensavex.android.square;

import com.rensavex.android.common.ImageViewExtend;

public class FollowingPostData {
    private String imageURL;
    private String title;
    private String description;
    /**
     * Not set by either constructor, so it stays null until setImageObj is called.
     */
    private ImageViewExtend imageObj;
    
    private int boardDetailID;
    private String groupID;
    private int fetchID;
    
    /**
     * Leaves boardDetailID and fetchID at 0 and groupID null.
     */
    public FollowingPostData(String imageURL, String title, String desc) {
        this.imageURL = imageURL;
        this.title = title;
        this.description = desc; 
    }
    
    public FollowingPostData(String imageURL, String title, String desc, int boardDetailID, String groupID, int fetchID) {
        this.imageURL = imageURL;
        this.title = title;
        this.description = desc; 
        
        this.boardDetailID = boardDetailID;
        this.groupID = groupID;
        this.fetchID = fetchID;
    }

	public ImageViewExtend getImageObj() {
		return imageObj;
	}

	public void setImageObj(ImageViewExtend imageObj) {
		this.imageObj = imageObj;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getBoardDetailID() {
		return boardDetailID;
	}

	public void setBoardDetailID(int boardDetailID) {
		this.boardDetailID = boardDetailID;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public int getFetchID() {
		return fetchID;
	}

	public void setFetchID(int fetchID) {
		this.fetchID = fetchID;
	}
}
