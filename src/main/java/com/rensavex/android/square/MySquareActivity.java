/*
 * Hosts a user's square page: a profile header filled from a web service and three tabs (following
 * posts, album, friends), each given the same customer ID. onCreate checks the network first. When
 * online it picks whose square to show, starts LoadProfile to fetch and show the header, builds
 * and styles the tabs, and wires the footer buttons. LoadProfile calls GetData on a background
 * thread and writes the result into the header views in onPostExecute. When offline only the tabs
 * are built, with customer ID 0.
 */
package com.rensavex.android.square;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.rensavex.android.R;
import com.rensavex.android.common.ImageViewExtend;
import com.rensavex.android.common.Util;
import com.rensavex.android.home.HomeAppActivity;
import com.rensavex.android.talk.Talk;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MySquareActivity extends FragmentActivity implements
		MySquareFollowingFragment.OnFragmentInteractionListener,
		MySquareFriendFragment.OnFragmentInteractionListener {

	/**
	 * Set in onCreate; the tab-change listener reads it later to recolour the titles.
	 */
	private FragmentTabHost mTabHost;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_square);

		// Check Connection
		Util u = new Util();

		if (u.CheckNetwork(this)) {
			// Get Data From Intent
			Bundle b = this.getIntent().getExtras();
			int customerID, myID;
			Util util = new Util();
			Properties properties = util.GetPropertiesFile(this);
			// Without extras the signed-in customer views their own square, so both IDs come from
			// the properties file; with extras the viewed customer comes from the "customerid"
			// string, and the viewer is still the signed-in customer. parseInt throws if a value
			// is missing or not numeric.
			if (b == null) {
				customerID = Integer.parseInt(properties
						.getProperty("CustomerID"));
				myID = Integer.parseInt(properties
						.getProperty("CustomerID"));
			} else {
				// The extras carry the ID as a string, while the tab bundle below stores it as an
				// int, the form AlbumActivity reads.
				customerID = Integer.parseInt(b.getString("customerid"));
				myID = Integer.parseInt(properties
						.getProperty("CustomerID"));
			}

			// Load Data
			LoadProfile load = new LoadProfile(customerID, myID);
			// Runs alongside the tab setup below; the header is filled whenever the request
			// returns.
			load.execute();

			// Add Tab
			mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
			mTabHost.setup(this, getSupportFragmentManager(),
					R.id.realtabcontent);
			// One bundle is shared by all three tabs, so each fragment gets the same "customerid".
			Bundle b1 = new Bundle();
	    	b1.putInt("customerid",customerID);
	        mTabHost.addTab(mTabHost.newTabSpec("TAB1").setIndicator("Following Post"),MySquareFollowingFragment.class, b1);
	        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("Album"),AlbumActivity.class, b1);
	        mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("Friends"),MySquareFriendFragment.class, b1);
	        
	        mTabHost.getTabWidget().setBackgroundResource(R.drawable.newtopicgradient);
	        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tabdivider);
	        for (int i=0;i<mTabHost.getTabWidget().getTabCount();i++){
	            TextView t = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
	            // Tab 0 is selected at start, so only its title is orange; the others are white
	            // and half a point larger.
	            if(i==0){
	            	t.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
	            	t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
	            	t.setAllCaps(false);
	            }else{
	            	t.setTextColor(getResources().getColor(android.R.color.white));
	        		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
	        		t.setAllCaps(false);
	            }
	      	}
	        // 0 is a fully transparent colour, so the tab widget's gradient shows through the
	        // first two tabs.
	        mTabHost.getTabWidget().getChildTabViewAt(0).setBackgroundColor(0);
	        mTabHost.getTabWidget().getChildTabViewAt(1).setBackgroundColor(0);
	        
	        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				public void onTabChanged(String tabId) 
				{
					// Every title is reset to white before the current one is coloured, so exactly
					// one tab is orange at a time.
					for (int i=0;i<mTabHost.getTabWidget().getTabCount();i++)
					{
						View tab = mTabHost.getTabWidget().getChildTabViewAt(i);
						TextView t = (TextView) tab.findViewById(android.R.id.title);
						t.setTextColor(getResources().getColor(android.R.color.white));
					}     
					View tab = mTabHost.getCurrentTabView();
					TextView t = (TextView) tab.findViewById(android.R.id.title);
					t.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
				}
			});     
			
			// Home Button
			findViewById(R.id.footer_home_bt).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MySquareActivity.this,
									HomeAppActivity.class);
							startActivity(intent);
							// Each footer button finishes this activity after starting its target,
							// so square pages do not pile up on the back stack.
							finish();
						}
					});

			// MySquare Button
			findViewById(R.id.footer_sq_bt).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Relaunched without extras, so the new instance shows the signed-in
							// customer's own square.
							Intent intent = new Intent(MySquareActivity.this,
									MySquareActivity.class);
							startActivity(intent);
							finish();
						}
					});

			// Talk Button
			findViewById(R.id.footer_talk_bt).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MySquareActivity.this,
									Talk.class);
							startActivity(intent);
							finish();
						}
					});

		} else {
			mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
			mTabHost.setup(this, getSupportFragmentManager(),
					R.id.realtabcontent);
			Bundle b1 = new Bundle();
	    	// Offline, the tabs still exist but get customer ID 0, and no header data is
	    	// requested.
	    	b1.putInt("customerid",0);
	        mTabHost.addTab(mTabHost.newTabSpec("TAB1").setIndicator("Following Post"),MySquareFollowingFragment.class, b1);
	        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("Album"),AlbumActivity.class, b1);
	        mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("Friends"),MySquareFriendFragment.class, b1);
		}

	}

	// Get Data
	private MySqProfileData GetData(int customerID, int myID) {
		// Runs on the LoadProfile background thread. It always returns an object, even when the
		// request returns null or MySquareInfo is missing; fields read before a JSONException keep
		// their values.
		MySqProfileData output = new MySqProfileData();
		Util u = new Util();
		JSONObject jsonObj = u
				.GetJSON("http://api.example/board/GetMySquare?CustomerID="
						+ customerID
						+ "&MyID="
						+ myID
						+ "&AccessKey=YOUR_ACCESS_KEY&IsNewVersion=true&IsRemoveBoard=true");

		if (jsonObj != null) {
			try {
				JSONObject value = jsonObj.getJSONObject("MySquareInfo");
				// FriendCount is kept as text while the kept and square counts are ints; optString
				// and optInt give an empty string or 0 when a key is absent.
				output.setFreindCount(value.optString("FriendCount"));
				output.setKeepCount(value.optInt("KeptCount"));
				output.setMySqCount(value.optInt("MySquareCount"));
				output.setUserID(customerID);
				output.setUserImagePath(value.optString("UserImagePath"));
				output.setUserName(value.optString("Name"));

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
		return output;
	}

	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	@Override
	public void onResume() {
		super.onResume();
		Util u = new Util();
		u.CheckNetwork(this);
	}

	// Async Class
	private class LoadProfile extends AsyncTask<Void, Void, MySqProfileData> {
		/**
		 * The IDs are captured at construction and passed to GetData from the background thread.
		 */
		private final int customerID;
		private final int myID;

		public LoadProfile(int customerID, int myID) {
			this.customerID = customerID;
			this.myID = myID;
		}

		@Override
		protected MySqProfileData doInBackground(Void... params) {
			MySqProfileData output = GetData(customerID, myID);
			return output;
		}

		@Override
		protected void onPostExecute(MySqProfileData profile) {
			super.onPostExecute(profile);

			// GetData never returns null, so this branch always runs; a failed request leaves the
			// header showing the values of an unfilled MySqProfileData.
			if (profile != null) {
				// Get Screen
				DisplayMetrics ds = getResources().getDisplayMetrics();

				// Profile Image
				String url = profile.getUserImagePath();
				ImageViewExtend imgProfile = (ImageViewExtend) findViewById(R.id.mysquare_top_profileimg);
				imgProfile.downloadImage(url);

				// Txt Name
				TextView txtName = (TextView) findViewById(R.id.mysquare_top_info_name);
				txtName.setText(profile.getUserName());

				// txt sq count
				TextView txtSqCount = (TextView) findViewById(R.id.mysquare_top_info_scorebox_sq_score);
				// The int counts go through String.format because TextView.setText(int) would
				// treat them as string resource IDs.
				txtSqCount.setText(String.format("%s", profile.getMySqCount()));

				// txt keep count
				TextView txtKeepCount = (TextView) findViewById(R.id.mysquare_top_info_scorebox_keep_score);
				txtKeepCount.setText(String.format("%s", profile.getKeepCount()));

				// txt friend count
				TextView txtFriendCount = (TextView) findViewById(R.id.mysquare_top_info_scorebox_friend_score);
				txtFriendCount.setText(profile.getFriendCount());

				// Set Image hieght and wide
				ViewGroup.LayoutParams imgLay = imgProfile.getLayoutParams();
				// The profile image becomes a square a quarter of the screen wide, e.g. 270 by 270
				// px on a 1080 px screen.
				imgLay.width = (int) (ds.widthPixels * 0.25f);
				imgLay.height = (int) (ds.widthPixels * 0.25f);

			}
		}
	}

}
