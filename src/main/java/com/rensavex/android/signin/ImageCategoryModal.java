/*
 * Holds an image path and a category text through plain setters and getters; each setter stores
 * its value and returns true.
 */
package com.rensavex.android.signin;

public class ImageCategoryModal {
	private String imagePath;
	private String categoryDetail;
	public boolean setImagePath(String imagePath){
		this.imagePath = imagePath;
		return true;
	}
	public boolean setCategoryDetail(String categoryDetail){
		this.categoryDetail = categoryDetail;
		return true;
	}
	public String getImagePath(){
		return imagePath;
	}
	public String getcategoryDetail(){
		return categoryDetail;
	}
}
