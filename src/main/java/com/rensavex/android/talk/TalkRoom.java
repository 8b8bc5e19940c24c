/*
 * Shows the topics of one talk room. onCreate builds a request from the room id, shows the loading
 * layout and starts RenderTalkRoom, which fetches JSON off the main thread. Its onPostExecute then
 * inflates one talkroomrow per entry of ForumNew.ForumRow into TalkRoomWrapper and hides the
 * loading layout. Each row keeps its TopicLink as its tag, which the row's click handler reads
 * back to open the gallery, while the footer buttons replace this screen with another.
 */
package com.rensavex.android.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensavex.android.R;
import com.rensavex.android.common.Util;
import com.rensavex.android.home.HomeAppActivity;
import com.rensavex.android.readgallery.PreReadGalleryActivity;
import com.rensavex.android.square.MySquareActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkRoom extends Activity {

	//Some variable
	String _forumRequest = "http://forum.example/mobi/getforumbyroom";
	String _userID = "";
	String _accessKey = "YOUR_ACCESS_KEY";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_room);
		
		//Get forumID
		String UserID = getIntent().getExtras().getString("UserID");
		// The launching intent must carry a "UserID" string extra; without any extras getExtras()
		// returns null and the line above throws.
		_userID = UserID;
		//RenderTalkRoom
		String request = _forumRequest + "?roomID=" + _userID + "&AccessKey=" + _accessKey+"&IsFilterContent=true";
		((RelativeLayout) findViewById(R.id.TalkLoading)).setVisibility(View.VISIBLE);
		// The loading layout is shown before the task starts, and onPostExecute hides it again in
		// every case, including a null reply.
		new RenderTalkRoom().execute(request);
		
		//Set even to footer
		findViewById(R.id.footer_home_bt).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent mainHomeApp = new Intent(TalkRoom.this,
								HomeAppActivity.class);
						startActivity(mainHomeApp);
						// finish() closes this room, so Back does not return to it after footer
						// navigation.
						finish();
					}
				});

		findViewById(R.id.footer_sq_bt).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent mainMySquare = new Intent(TalkRoom.this,
								MySquareActivity.class);
						startActivity(mainMySquare);
						finish();
					}
				});

		findViewById(R.id.footer_talk_bt).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent mainTalk = new Intent(TalkRoom.this,
								Talk.class);
						startActivity(mainTalk);
						finish();
					}
				});
	}
	
	//Class Async
	private class  RenderTalkRoom extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(String... params) {
			//Fetch forum data
			JSONObject json = new Util().GetJSON(params[0]);
			
			return json;
		}
		
		/**
		 * Runs on the UI thread, so views may be changed here; a null reply adds no rows but still
		 * hides the loading layout.
		 */
		@Override
		protected void onPostExecute(JSONObject json) {
			//Retrieve data
			if(json != null ){
				JSONObject forumnew = json.optJSONObject("ForumNew");
				// optJSONObject and optJSONArray return null for a missing or wrongly typed key,
				// so each level is checked before use.
				JSONArray forumrow = forumnew == null ? null : forumnew.optJSONArray("ForumRow");
				// A reply without the forum or its rows lists no topics.
				if (forumrow == null) {
					forumrow = new JSONArray();
				}
				LinearLayout talkroomwrapper = (LinearLayout) findViewById(R.id.TalkRoomWrapper);
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				for(int i =0; i < forumrow.length(); i++) {
					try {
						JSONObject value = forumrow.getJSONObject(i);
						
						//Create data
						String title = value.optString("Title");
						// optInt yields 0 for a missing or non-numeric count, so such a row shows
						// "0 Viewed".
						int viewcount = value.optInt("ViewCount");
						int replycount = value.optInt("ReplyCount");
						int loveCountTopic = value.optInt("LoveCountTopic");
						String userName = value.optString("UserName");
						String userImagePath = value.optString("UserImagePath");
						String topicLink = value.optString("TopicLink");
						String topicRecentDate = value.optString("TopicRecentDate");
						// TopicRecentDate is expected as "date,time", split at the comma. Text
						// after a second comma is dropped. Without a comma the time is empty.
						String[] dateAndTime = topicRecentDate.split(",", -1);
						// Worked example: "A,B,C" splits into three parts, so the date is "A" and
						// the time is "B"; "A" alone gives date "A" and an empty time.
						String time = dateAndTime.length > 1 ? dateAndTime[1] : "";
						String date = dateAndTime[0];
						
						//Append it into field
						RelativeLayout talkroomrow = (RelativeLayout) inflater.inflate(R.layout.talkroomrow, talkroomwrapper, false);
						((TextView) talkroomrow.findViewById(R.id.TitleText)).setText(title);
						((TextView) talkroomrow.findViewById(R.id.ViewCount)).setText(Integer.toString(viewcount)+" Viewed");
						((TextView) talkroomrow.findViewById(R.id.LoveCount)).setText(Integer.toString(loveCountTopic));
						((TextView) talkroomrow.findViewById(R.id.ReplyCount)).setText(Integer.toString(replycount));
						((TextView) talkroomrow.findViewById(R.id.UserName)).setText(userName);
						((TextView) talkroomrow.findViewById(R.id.Time)).setText(time);
						((TextView) talkroomrow.findViewById(R.id.Date)).setText(date);
						
						ImageView userimage = (ImageView)talkroomrow.findViewById(R.id.UserImage);
						// The image is fetched asynchronously and set on this row's view later,
						// after the row has already been added.
						new Util.LoadImageFromUrlAsync(userimage).execute(userImagePath);
						
						talkroomrow.setTag(topicLink);
						talkroomrow.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								String groupid =  v.getTag().toString();
								// optString turns a JSON null TopicLink into the text "null", so
								// clicks on such rows do nothing.
								if(!groupid.equalsIgnoreCase("null")){
									Intent talkroom = new Intent(TalkRoom.this,
											PreReadGalleryActivity.class);
									talkroom.putExtra("groupid", groupid);
									startActivity(talkroom);
								}
								
							}
						});
						
						talkroomwrapper.addView(talkroomrow);	
						
					} catch (JSONException e) {
						// A malformed entry is skipped, and the loop goes on with the next one.
						e.printStackTrace();
					}
				}
			}
			
			((RelativeLayout) findViewById(R.id.TalkLoading)).setVisibility(View.GONE);
			
		}
	}
}
