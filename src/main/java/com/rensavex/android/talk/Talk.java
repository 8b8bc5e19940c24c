package com.rensavex.android.talk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensavex.android.R;
import com.rensavex.android.common.Util;
import com.rensavex.android.home.HomeAppActivity;
import com.rensavex.android.square.MySquareActivity;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Talk main view
 * 
 * This view is the room list view
 * 
 */
public class Talk extends Activity {

	// Global variable
	// Customerid,TalkRoomService,AccessKey, FollowService
	private Properties properties;
	/**
	 * _customerid stays 0 until onCreate parses the CustomerID property. ClickFollow and
	 * RefleshView both put it into their requests.
	 */
	int _customerid = 0;
	String _talkRequest = "http://forum.example/mobi/getforumall?customerid=";
	String _followRequest = "http://engine.example/Board/UserFollow";
	String _unfollowRequest = "http://engine.example/Board/UserUnFollow";
	String _accessKey = "YOUR_ACCESS_KEY";

	/**
	 * Everything below runs only when the network check passes. Otherwise the loading layout stays
	 * as the layout file sets it, no list is requested, and the footer buttons get no listeners.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);

		// Check internet is connect or not
		Util u = new Util();
		boolean CheckNetwork = u.CheckNetwork(this);

		if (CheckNetwork) {
			// Get Property => CustomerID
			properties = new Util().GetPropertiesFile(Talk.this);

			// Set loading layout visible
			((RelativeLayout) findViewById(R.id.TalkLoading))
					.setVisibility(View.VISIBLE);

			// RenderTalkRoom
			_customerid = Integer.parseInt(properties
					.getProperty("CustomerID"));
			// The request is the base URL with the customer id appended; for customer 42 it ends
			// in "customerid=42".
			String talkRequest = _talkRequest
					+ Integer.toString(_customerid);
			// The loading layout shown above is hidden again at the end of
			// RenderTalkRoom.onPostExecute.
			new RenderTalkRoom().execute(talkRequest);

			// Set even to footer
			findViewById(R.id.footer_home_bt).setOnClickListener(
					new View.OnClickListener() {
						// Each footer button finishes this activity after starting the next one,
						// so moving between tabs does not stack screens.
						public void onClick(View v) {
							Intent mainHomeApp = new Intent(Talk.this,
									HomeAppActivity.class);
							startActivity(mainHomeApp);
							finish();
						}
					});

			findViewById(R.id.footer_sq_bt).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							Intent mainMySquare = new Intent(Talk.this,
									MySquareActivity.class);
							startActivity(mainMySquare);
							finish();
						}
					});

			findViewById(R.id.footer_talk_bt).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							Intent mainTalk = new Intent(Talk.this,
									Talk.class);
							// Starting Talk from Talk gives a fresh instance that fetches the list
							// again.
							startActivity(mainTalk);
							finish();
						}
					});
		}
	}

	// Body event action start from here
	private void ClickFollowEvent(View v) {
		// Loading popup
		SetLoading(true);

		// Action by async web call
		String userid = v.getTag().toString();
		// The request is sent before the row is moved, and the move does not wait for the answer.
		// A failed call shows a dialog, but the row stays in the follow list.
		new ClickFollow().execute("Follow", userid);

		// Change location of followed element from recommended room to follow
		// room
		LinearLayout recommendLayout = (LinearLayout) findViewById(R.id.RecommendRoom);
		LinearLayout followLayout = (LinearLayout) findViewById(R.id.FollowRoom);

		// The row and its button carry the same user id tag. findViewWithTag checks a parent
		// before its children, so the row is returned and the cast to RelativeLayout holds. If no
		// row carries this id, activeRoom is null.
		RelativeLayout activeRoom = (RelativeLayout) recommendLayout
				.findViewWithTag(userid);
		String getTag = activeRoom.getTag().toString();

		// Remove element active place
		recommendLayout.removeView(activeRoom);

		// Create new element
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false, so the row takes its layout params from followLayout but is only
		// added at the end, after it is filled in.
		RelativeLayout roomRow = (RelativeLayout) inflater.inflate(
				R.layout.roomrow, followLayout, false);

		// Get data
		((TextView) roomRow.findViewById(R.id.RoomName))
				.setText(((TextView) activeRoom.findViewById(R.id.RoomName))
						.getText());
		((TextView) roomRow.findViewById(R.id.RoomDesc))
				.setText(((TextView) activeRoom.findViewById(R.id.RoomDesc))
						.getText());

		ImageView activeclubImage = (ImageView) activeRoom
				.findViewById(R.id.ClubImage);
		// The image view's tag holds its URL. Copying it lets the row be moved back later and
		// reload the image.
		String activeclubImageUrl = activeclubImage.getTag().toString();
		ImageView clubImage = (ImageView) roomRow
				.findViewById(R.id.ClubImage);
		clubImage.setTag(activeclubImageUrl);

		BitmapDrawable bitmapdrawable = (BitmapDrawable) activeclubImage.getDrawable();
		// No drawable means the first image load has not finished or did not succeed, so the new
		// row fetches the URL again. Otherwise the loaded bitmap is shared.
		if(bitmapdrawable == null) {
			new Util.LoadImageFromUrlAsync(clubImage).execute(activeclubImageUrl);
		}else{
			Bitmap bitmap = ((BitmapDrawable) activeclubImage.getDrawable())
					.getBitmap();
			clubImage.setImageBitmap(bitmap);
		}

		// Append following button event to active button
		Button followBtn = (Button) roomRow.findViewById(R.id.FollowBtn);
		// The button and row must both carry the id as a String. The lookup later matches tags
		// with equals against the String from getTag().toString().
		followBtn.setTag(getTag);
		followBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClickUnFollowEvent(v);
			}
		});

		// Append ontouch even to active element
		roomRow.setTag(getTag);
		roomRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String UserID = v.getTag().toString();
				Intent talkroom = new Intent(Talk.this,
						TalkRoomV2Activity.class);
				talkroom.putExtra("UserID", UserID);
				startActivity(talkroom);
			}
		});

		// Final step assign element to follow room
		followLayout.addView(roomRow);
		/*
		 * end change location
		 */
	}

	/**
	 * This mirrors ClickFollowEvent, moving a row from the follow list back to the recommended
	 * list.
	 */
	private void ClickUnFollowEvent(View v) {
		// Set Loading
		SetLoading(true);

		// Action by async web call
		String userid = v.getTag().toString();
		new ClickFollow().execute("UnFollow", userid);

		// Change location of followed element
		LinearLayout recommendLayout = (LinearLayout) findViewById(R.id.RecommendRoom);
		// The recommended layout is only made visible by the first load when ForumCate is
		// non-empty, so it is shown here before a row is added.
		recommendLayout.setVisibility(View.VISIBLE);

		LinearLayout followLayout = (LinearLayout) findViewById(R.id.FollowRoom);
		RelativeLayout activeRoom = (RelativeLayout) followLayout
				.findViewWithTag(userid);
		String getTag = activeRoom.getTag().toString();

		// Remove element active place
		followLayout.removeView(activeRoom);

		// Create new element
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout roomRow = (RelativeLayout) inflater.inflate(
				R.layout.roomrow, recommendLayout, false);

		// Get data
		((TextView) roomRow.findViewById(R.id.RoomName))
				.setText(((TextView) activeRoom.findViewById(R.id.RoomName))
						.getText());
		((TextView) roomRow.findViewById(R.id.RoomDesc))
				.setText(((TextView) activeRoom.findViewById(R.id.RoomDesc))
						.getText());

		ImageView activeclubImage = (ImageView) activeRoom
				.findViewById(R.id.ClubImage);
		String activeclubImageUrl = activeclubImage.getTag().toString();
		ImageView clubImage = (ImageView) roomRow
				.findViewById(R.id.ClubImage);
		clubImage.setTag(activeclubImageUrl);

		BitmapDrawable bitmapdrawable = (BitmapDrawable) activeclubImage.getDrawable();
		if(bitmapdrawable == null) {
			new Util.LoadImageFromUrlAsync(clubImage).execute(activeclubImageUrl);
		}else{
			Bitmap bitmap = ((BitmapDrawable) activeclubImage.getDrawable())
					.getBitmap();
			clubImage.setImageBitmap(bitmap);
		}

		// Append following button event to active button
		Button followBtn = (Button) roomRow.findViewById(R.id.FollowBtn);
		followBtn.setTag(getTag);
		// The text and orange colour match the recommended rows built in RenderTalkRoom. Follow
		// rows keep the layout's default button text.
		followBtn.setText("Follow");
		followBtn.setTextColor(Color.parseColor("#EE7622"));
		followBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClickFollowEvent(v);
			}
		});

		// Append ontouch even to active element
		roomRow.setTag(getTag);
		roomRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String UserID = v.getTag().toString();
				Intent talkroom = new Intent(Talk.this,
						TalkRoomV2Activity.class);
				talkroom.putExtra("UserID", UserID);
				startActivity(talkroom);
			}
		});

		// Final step assign element to recommend room
		recommendLayout.addView(roomRow);
		/*
		 * end change location
		 */
	}

	// Perform popup
	private void SetLoading(Boolean isLoad) {
		// isLoad is unboxed, so a null argument throws.
		if (isLoad) {
			((RelativeLayout) findViewById(R.id.TalkLoading))
					.setVisibility(View.VISIBLE);
		} else {
			((RelativeLayout) findViewById(R.id.TalkLoading))
					.setVisibility(View.GONE);
		}
	}

	// Scroll to element in follow room
	private void ScrollTo(String element, String ID) {
		// "Follow" scrolls to the row with this id; any other value scrolls to the bottom.
		// getTop() is measured within FollowRoom, not within the scroller's content.
		if (element.equals("Follow")) {
			LinearLayout followLayout = (LinearLayout) findViewById(R.id.FollowRoom);
			RelativeLayout activeRoom = (RelativeLayout) followLayout
					.findViewWithTag(ID);
			ScrollView talkscroller = (ScrollView) findViewById(R.id.TalkScroller);
			talkscroller.scrollTo(0, activeRoom.getTop());
		} else {
			ScrollView talkscroller = (ScrollView) findViewById(R.id.TalkScroller);
			talkscroller.scrollTo(0, talkscroller.getBottom());
		}
	}

	// Reflesh view
	private void RefleshView() {
		((RelativeLayout) findViewById(R.id.TalkLoading))
				.setVisibility(View.VISIBLE);
		// Remove follow group item
		LinearLayout followLayout = (LinearLayout) findViewById(R.id.FollowRoom);
		// Child 0 is kept, so each layout needs at least that child. With 5 children,
		// removeViews(1, 4) clears indices 1 to 4.
		int followElementCount = followLayout.getChildCount();
		followLayout.removeViews(1, followElementCount - 1);

		// Remove recommend group item
		LinearLayout recommendLayout = (LinearLayout) findViewById(R.id.RecommendRoom);
		int recommendLayoutCount = recommendLayout.getChildCount();
		recommendLayout.removeViews(1, recommendLayoutCount - 1);

		// Remade communication string
		String talkRequest = _talkRequest
				+ Integer.toString(_customerid);
		new RenderTalkRoom().execute(talkRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		Util u = new Util();
		// The result is ignored here, and the list is not reloaded on resume.
		u.CheckNetwork(this);
	}

	// Clas Async
	private class RenderTalkRoom extends
			AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// Fetch room data
			JSONObject TalkJSON = new Util().GetJSON(params[0]);
			return TalkJSON;
		}

		/**
		 * Without a response only the loading layout is removed. A response must hold both "Forum"
		 * and "ForumCate" arrays, because neither is checked for null here.
		 */
		@Override
		protected void onPostExecute(JSONObject TalkJSON) {
			if (TalkJSON == null) {
				SetLoading(false);
				return;
			}
			// For each data to follow room
			// Get follow room element
			LinearLayout followLayout = (LinearLayout) findViewById(R.id.FollowRoom);

			// get Field from layout
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Retrieve follow room data
			JSONArray followRoom = TalkJSON.optJSONArray("Forum");
			// A JSONException skips only that entry; the other rows are still built.
			for (int i = 0; i < followRoom.length(); i++) {
				try {
					JSONObject value = followRoom.getJSONObject(i);
					// Create new element
					RelativeLayout roomRow = (RelativeLayout) inflater.inflate(
							R.layout.roomrow, followLayout, false);

					// Retrieve folow data
					String roomName = value.optString("UserName");
					String roomDesc = value.optString("Title");
					String roomImage = value.optString("UserImagePath");
					// Append follow data to new element (roomrow layout)
					((TextView) roomRow.findViewById(R.id.RoomName))
							.setText(roomName);
					((TextView) roomRow.findViewById(R.id.RoomDesc))
							.setText(roomDesc);

					// Display img
					ImageView clubImage = (ImageView) roomRow
							.findViewById(R.id.ClubImage);
					clubImage.setTag(roomImage);
					new Util.LoadImageFromUrlAsync(clubImage)
							.execute(roomImage);

					// Append UnFollow method
					Button followBtn = (Button) roomRow
							.findViewById(R.id.FollowBtn);
					// optInt gives 0 when UserID is missing or not a number, so such rows are
					// tagged "0".
					String UserID = Integer.toString(value.optInt("UserID"));
					followBtn.setTag(UserID);
					followBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ClickUnFollowEvent(v);
						}
					});

					// Append touch event to element
					roomRow.setTag(UserID);
					roomRow.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String _UserID = v.getTag().toString();
							// get event instance
							Intent talkroom = new Intent(Talk.this,
									TalkRoomV2Activity.class);
							talkroom.putExtra("UserID", _UserID);
							startActivity(talkroom);
						}
					});

					// Finaly append new instance to follow room
					followLayout.addView(roomRow);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Retrieve Recommended room data
			JSONArray recommendRoom = TalkJSON.optJSONArray("ForumCate");

			// With no recommended entries, the recommended layout keeps its visibility from the
			// layout file.
			if (recommendRoom.length() > 0) {
				// Get Recommended room element
				LinearLayout recommendLayout = (LinearLayout) findViewById(R.id.RecommendRoom);
				recommendLayout.setVisibility(View.VISIBLE);
				// Again for each data
				for (int i = 0; i < recommendRoom.length(); i++) {
					try {
						JSONObject value = recommendRoom.getJSONObject(i);
						// Create new element
						RelativeLayout roomRow = (RelativeLayout) inflater
								.inflate(R.layout.roomrow, recommendLayout,
										false);

						// Recommendation
						String roomName = value.optString("UserName");
						String roomDesc = value.optString("Title");
						String roomImage = value.optString("UserImagePath");

						((TextView) roomRow.findViewById(R.id.RoomName))
								.setText(roomName);
						((TextView) roomRow.findViewById(R.id.RoomDesc))
								.setText(roomDesc);

						// Button is follow
						Button followBtn = (Button) roomRow
								.findViewById(R.id.FollowBtn);
						followBtn.setTextColor(Color.parseColor("#EE7622"));
						followBtn.setText("Follow");
						// Get userid from element
						String UserID = Integer
								.toString(value.optInt("UserID"));
						followBtn.setTag(UserID);
						followBtn
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										ClickFollowEvent(v);
									}
								});

						// Display img
						ImageView clubImage = (ImageView) roomRow
								.findViewById(R.id.ClubImage);
						clubImage.setTag(roomImage);
						new Util.LoadImageFromUrlAsync(clubImage)
								.execute(roomImage);

						// Append touch event
						roomRow.setTag(UserID);
						roomRow.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								String _UserID = v.getTag().toString();
								// get event instance
								Intent talkroom = new Intent(Talk.this,
										TalkRoomV2Activity.class);
								talkroom.putExtra("UserID", _UserID);
								startActivity(talkroom);
							}
						});

						recommendLayout.addView(roomRow);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Remove loading layout
			((RelativeLayout) findViewById(R.id.TalkLoading))
					.setVisibility(View.GONE);

		}
	}

	// Call web service by Async Way
	private class ClickFollow extends AsyncTask<String, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(String... params) {
			// Get url
			String url = null;
			// Any action other than "Follow" is sent to the unfollow URL.
			if (params[0].equals("Follow")) {
				url = _followRequest;
			} else {
				url = _unfollowRequest;
			}

			// Customer Id, FollowID, AccessKey,ContentType
			String QueryString = "?CustomerID=" + _customerid + "&FollowID="
					+ params[1] + "&ContentType=4" + "&AccessKey="
					+ _accessKey;

			// For customer 42 following user 7 this gives
			// "?CustomerID=42&FollowID=7&ContentType=4&AccessKey=" plus the key.
			url += QueryString;

			JSONArray json = new Util().GetJSON(url, false);
			return json;
		}

		@Override
		protected void onPostExecute(JSONArray json) {
			// Close loading popup; without an answer the dialog is shown too
			SetLoading(false);
			if (json == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Talk.this);
				builder.setMessage("Cannot connect to server!")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									// The empty handler only lets the button close the dialog.
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();
			}
		}
	}
}
