/*
 * Shows every image of one board in a two-column grid, with the owner's profile picture, the board
 * title and an image count above it. onCreate reads the board and user IDs from the intent extras,
 * fetches the board JSON on the main thread, and inflates one tile per image, alternating between
 * the left and right columns and loading each picture asynchronously. Tapping a loaded tile copies
 * its bitmap into a zoom overlay whose matrix and touch handling come from one shared ZoomPinch;
 * the close button hides that overlay. Footer buttons open the home, square or talk screens and
 * finish this activity.
 */
package com.rensavex.android.square;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rensavex.android.R;
import com.rensavex.android.common.Util;
import com.rensavex.android.common.ZoomPinch;
import com.rensavex.android.home.HomeAppActivity;
import com.rensavex.android.talk.Talk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeAllAlbumActivity extends Activity {

	private int _myID = 0;
	private String _boardID = "";
	/**
	 * Shared by every tile's click handler and by the overlay's touch listener, so all zooms use
	 * this one instance.
	 */
	private ZoomPinch _zoom = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_all_album);

		_zoom = new ZoomPinch();

		// The intent must carry BoardID and UserID as strings; a non-numeric UserID makes parseInt
		// throw.
		Bundle bundle = getIntent().getExtras();
		String boardID = bundle.getString("BoardID");
		String userID = bundle.getString("UserID");

		_boardID = boardID;
		_myID = Integer.parseInt(userID);

		// Allow the network request below on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		JSONObject jsonObj;
		try {
			Util util = new Util();
			jsonObj = util.GetJSON("http://api.example/board/GetBoardAllImage?BoardID=" + this._boardID + "&AccessKey=YOUR_ACCESS_KEY&MyID=" + this._myID);

			if (jsonObj != null) {
				int ownerID = jsonObj.optInt("OwnerID");
				String boardTitle = jsonObj.optString("BoardTitle");
				// getJSONArray throws when AllAlbums is absent, and the catch below handles it.
				// The header and grid then stay unfilled, while the buttons set up after the catch
				// still work.
				JSONArray allAlbums = jsonObj.getJSONArray("AllAlbums");

				int countImage = allAlbums.length();

				// Picks a host number from 1 to 7 for the profile image from the owner ID; for
				// example, owner 10 gives 10 % 7 + 1 = 4.
				int fldID = ownerID % 7 + 1;
				String userImageProfileImage = "http://image-" + fldID + ".cdn.example/profile/" + ownerID + ".png";

				ImageView userProfileImage = (ImageView) this.findViewById(R.id.UserProfileImage);
				new Util.LoadImageFromUrlAsync(userProfileImage).execute(userImageProfileImage);

				TextView BoardName = (TextView) this.findViewById(R.id.BoardName);
				BoardName.setText(boardTitle);
				TextView CountAlbumImage = (TextView) this.findViewById(R.id.CountAlbumImage);
				CountAlbumImage.setText("จำนวน " + countImage + " ภาพ");

				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				TableLayout layout = (TableLayout) this.findViewById(R.id.SeeAllAlbumTable);
				LinearLayout columnLeft = (LinearLayout) this.findViewById(R.id.SeeAllAlbum_ColumnLeft);
				LinearLayout columnRight = (LinearLayout) this.findViewById(R.id.SeeAllAlbum_ColumnRight);
				for (int i = 0; i < allAlbums.length(); i++) {
					JSONObject value = allAlbums.getJSONObject(i);
					String imagePath = value.optString("imagePath");
					// Every "sq.jpg" in the path becomes ".jpg"; for example, "photo123sq.jpg"
					// becomes "photo123.jpg".
					imagePath = imagePath.replace("sq.jpg", ".jpg");
					final String title =  value.optString("Title"); 
					final String desc =  value.optString("Description");
					
					LinearLayout item;
					// Even indexes go to the left column and odd ones to the right, so images 0, 2
					// and 4 sit on the left and 1 and 3 on the right. Inflating against the column
					// with attachToRoot false gives the tile that column's layout params without
					// adding it yet.
					if(i % 2 == 0)
					{
						item = (LinearLayout) inflater.inflate(R.layout.obj_see_all_album,columnLeft,false);
					}else{
						item = (LinearLayout) inflater.inflate(R.layout.obj_see_all_album,columnRight,false);
					}
					((TextView) item.findViewById(R.id.TitleSeeAllAlbum)).setText(title);
					((TextView) item.findViewById(R.id.DescSeeAllAlbum)).setText(desc);
					
					ImageView imgSeeAllAlbum = (ImageView) item.findViewById(R.id.ImageSeeAllAlbum);
					// From API 11 a plain execute runs tasks one at a time, so the thread-pool
					// executor is used to download the tiles in parallel.
					if (Build.VERSION.SDK_INT >= 11) {
						new Util.LoadImageFromUrlAsync(imgSeeAllAlbum).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
					}else{
						new Util.LoadImageFromUrlAsync(imgSeeAllAlbum).execute(imagePath);
					}
					
					imgSeeAllAlbum.setOnClickListener (new View.OnClickListener() {

				         public void onClick(View v) {
				        	ImageView seeImg = (ImageView) v;
				        	// nothing to zoom until the tile's picture has loaded
				        	if (!(seeImg.getDrawable() instanceof BitmapDrawable)) {
				        		return;
				        	}
				        	
				        	BitmapDrawable drawable = (BitmapDrawable) seeImg.getDrawable();
						    Bitmap bitmap = drawable.getBitmap();

				        	int imageWidth = bitmap.getWidth(); 
							int imageHeight = bitmap.getHeight(); 
				        	RelativeLayout AllContent = (RelativeLayout) findViewById(R.id.ZoomSeeAllAlbum);
							// ZoomPinch builds the starting matrix from the bitmap's width and
							// height alone.
							Matrix m = _zoom.GetCenterScreenMatrix(imageWidth, imageHeight);
				        	ImageView zoomImg = (ImageView) AllContent.findViewById(R.id.ZoomImg);
				        	zoomImg.setImageBitmap(bitmap);
				        	AllContent.setVisibility(View.VISIBLE);
				        	zoomImg.setImageMatrix(m);
				        	// Touches on the overlay image go to the shared ZoomPinch, and
				        	// returning true keeps the rest of each gesture coming to this
				        	// listener.
				        	zoomImg.setOnTouchListener(new View.OnTouchListener()
				            {
				                public boolean onTouch(final View v, final MotionEvent event)
				                {
					                _zoom.onTouch(v,event);
					                return true;
				                }
				            });
							
				        	// Raises the overlay above the columns so it covers the grid.
				        	AllContent.bringToFront();
				         }
				    });
					
					if(i % 2 == 0)
					{
						columnLeft.addView(item);
					}else{
						columnRight.addView(item);
					}
				}
				
				// With an odd count an invisible item is appended to the right column, so both
				// columns hold as many items. For example, 5 images give left 3 and right 3.
				if(allAlbums.length() % 2 != 0) {
					LinearLayout item = (LinearLayout) inflater.inflate(R.layout.obj_see_all_album,columnLeft,false);
					item.setVisibility(View.INVISIBLE);
					columnRight.addView(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Button btnClose = (Button) this.findViewById(R.id.ZoomClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			// Hides whatever layout directly contains the close button.
			public void onClick(View v) {
				((RelativeLayout)v.getParent()).setVisibility(View.GONE);
			}
		});
		
		RelativeLayout zoomSceen = (RelativeLayout) this.findViewById(R.id.ParentZoom);
		// Runs during onCreate, so it happens before any tile can be tapped.
		this._zoom.GetScreenSize(zoomSceen);
		
		// Each footer button starts its screen and finishes this activity, so Back does not return
		// here.
		findViewById(R.id.footer_home_bt).setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
				Intent intent = new Intent(SeeAllAlbumActivity.this, HomeAppActivity.class); 
				startActivity(intent); 
				SeeAllAlbumActivity.this.finish();
				} 
		});
		   
		findViewById(R.id.footer_sq_bt).setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Intent intent = new Intent(SeeAllAlbumActivity.this, MySquareActivity.class); 
				startActivity(intent); 
				SeeAllAlbumActivity.this.finish();
			} 
		});
		
		findViewById(R.id.footer_talk_bt).setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Intent intent = new Intent(SeeAllAlbumActivity.this, Talk.class); 
				startActivity(intent); 
				SeeAllAlbumActivity.this.finish();
			} 
		});
	}
}
