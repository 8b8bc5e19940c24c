/*
 * Shows a paged list of talk-room topics for the room whose id arrives in the launching intent's
 * "UserID" extra. The activity keeps that id in a static field and adds a fragment that builds the
 * list, a loading footer and three bottom-bar buttons. A background task reads one page of rows
 * from the local DB class and appends them to the adapter. The adapter starts the next page when
 * it binds the row whose topicid equals the last one fetched, and it stops once a page comes back
 * empty. Tapping a row opens the gallery screen with that row's "topiclink".
 */
package com.rensavex.android.talk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensavex.android.R;
import com.rensavex.android.common.DB;
import com.rensavex.android.common.Util;
import com.rensavex.android.home.HomeAppActivity;
import com.rensavex.android.readgallery.PreReadGalleryActivity;
import com.rensavex.android.square.MySquareActivity;

import java.util.ArrayList;
import java.util.List;

public class TalkRoomV2Activity extends Activity {

	/**
	 * Shared by the fragment and the adapter through static access, and overwritten by each new
	 * instance of this activity. It is later passed to Integer.parseInt, so it must hold a decimal
	 * integer string or list setup throws NumberFormatException.
	 */
	public static String _roomID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_room_v2);

		// getExtras() must be non-null here, so the launching intent has to carry the "UserID"
		// extra.
		_roomID = getIntent().getExtras().getString("UserID"); // RoomID

		// After recreation the fragment manager restores the earlier fragment itself, so adding
		// one only on a fresh start avoids stacking a second list.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_talk_room_v2, container,
					false);

			// The adapter is built over this same list, so adapter.add appends to it and getView
			// reads rows back with data.get(position).
			List<Bundle> data = new ArrayList<Bundle>();
			ListView lv = (ListView) rootView
					.findViewById(android.R.id.list);

			RelativeLayout footerLayout = (RelativeLayout) inflater.inflate(
					R.layout.list_footer, null);
			ProgressBar progess = (ProgressBar) footerLayout
					.findViewById(R.id.marker_progress);
			TextView txtLoading = (TextView) footerLayout
					.findViewById(R.id.footer);
			// The footer is added before setAdapter and keeps its progress bar visible until
			// notifyNoMoreItems hides it.
			lv.addFooterView(footerLayout);

			ListDataAdapter la = new ListDataAdapter(getActivity(),
					R.layout.index_cate_listrow, data, progess, txtLoading);
			lv.setAdapter(la);

			// The first page is requested with lastTopicID 0. Later pages pass the topicid of the
			// last row received.
			LoadData load = new LoadData(getActivity(), 0, Integer
					.parseInt(_roomID), la);
			load.execute();
			
			
			// Each of the three bottom-bar buttons starts its own screen and then finishes this
			// activity, so back navigation does not return here.
			rootView.findViewById(R.id.footer_home_bt).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), HomeAppActivity.class);
	            	startActivity(intent);
	            	getActivity().finish();
				}				
			});
			
			rootView.findViewById(R.id.footer_sq_bt).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MySquareActivity.class);
	            	startActivity(intent);
	            	getActivity().finish();	
				}				
			});
			
			rootView.findViewById(R.id.footer_talk_bt).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {	
					Intent intent = new Intent(getActivity(), Talk.class);
	            	startActivity(intent);
	            	getActivity().finish();	
				}				
			});
			
			return rootView;
		}

		/**
		 * Each instance loads exactly one page, because an AsyncTask can be executed only once.
		 * The adapter creates a fresh one for every further page.
		 */
		private class LoadData extends AsyncTask<Void, Void, List<Bundle>> {

			private final int lastTopicID;
			private int roomID;
			private final ListDataAdapter dataAdapter;
			private boolean mReachedLastPage;
			private final Context context;

			public LoadData(Context context, int lastTopicID, int roomID,
					ListDataAdapter dataAdapter) {
				this.lastTopicID = lastTopicID;
				this.roomID = roomID;
				this.dataAdapter = dataAdapter;
				mReachedLastPage = false;
				this.context = context;
			}

			@Override
			protected List<Bundle> doInBackground(Void... params) {
				// This runs on a worker thread, so the database read does not block the UI.
				DB db = new DB(this.context);
				List<Bundle> bOutput = db.GetTalkRoomData(this.roomID,
						this.lastTopicID);
				// An empty page marks the end of the data. onPostExecute reads the flag on the
				// main thread after this method returns.
				if (bOutput.size() == 0) {
					mReachedLastPage = true;
					Log.e("tle", "reach 0 result " + bOutput.size());
				}
				return bOutput;
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(List<Bundle> data) {
				super.onPostExecute(data);

				// onPostExecute runs on the main thread, so touching the adapter and the footer
				// views is allowed here.
				for (Bundle f : data) {
					this.dataAdapter.add(f);
				}
				this.dataAdapter.notifyDataSetChanged();

				// The last row's topicid is stored as lastFetch. When getView renders that row,
				// the next page is requested. After an empty page, lastFetch stays cleared.
				if (data.size() > 0) {
					Bundle b = data.get(data.size() - 1);
					this.dataAdapter.updateLastFetch(b.getInt("topicid"));
					Log.e("tle", "lastfetch : " + b.getInt("topicid"));
				}
				if (mReachedLastPage)
					this.dataAdapter.notifyNoMoreItems();
			}

		}

		class ListDataAdapter extends ArrayAdapter<Bundle> {

			/**
			 * lastFetch holds the topicid that triggers the next load, and 0 means no load is
			 * pending. mHasMoreItems turns false for good after an empty page.
			 */
			private Boolean mHasMoreItems = true;
			private int lastFetch = 0;
			private List<Bundle> data;
			private final LayoutInflater inflator;
			private final Context context;
			private final TextView txtLoading;
			private final ProgressBar progessBar;
			private final DisplayMetrics ds;

			public ListDataAdapter(Context context, int textViewResourceId,
					List<Bundle> data, ProgressBar progressBar,
					TextView txtLoading) {
				super(context, textViewResourceId, data);
				this.data = data;
				inflator = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.context = context;
				this.txtLoading = txtLoading;
				this.progessBar = progressBar;
				ds = getResources().getDisplayMetrics();
			}

			public void updateLastFetch(int lastFetch) {
				this.lastFetch = lastFetch;
			}

			/**
			 * Once this runs, no row can start another load, and the footer shows a final message
			 * in place of the spinner.
			 */
			public void notifyNoMoreItems() {
				mHasMoreItems = false;
				txtLoading.setText("No more data");
				progessBar.setVisibility(View.GONE);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder;
				// Recycled rows keep their ViewHolder in the tag, so findViewById runs only once
				// per inflated row.
				if (convertView == null) {
					convertView = inflator
							.inflate(R.layout.talkroomrow, null);

					holder = new ViewHolder();
					holder.imgUser = (ImageView) convertView
							.findViewById(R.id.UserImage);
					holder.txtTitle = (TextView) convertView
							.findViewById(R.id.TitleText);
					holder.txtViewCount = (TextView) convertView
							.findViewById(R.id.ViewCount);
					holder.txtLoveCount = (TextView) convertView
							.findViewById(R.id.LoveCount);
					holder.txtReplyCount = (TextView) convertView
							.findViewById(R.id.ReplyCount);
					holder.txtUserName = (TextView) convertView
							.findViewById(R.id.UserName);
					holder.txtTime = (TextView) convertView
							.findViewById(R.id.Time);
					holder.txtDate = (TextView) convertView
							.findViewById(R.id.Date);		

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final Bundle b = data.get(position);
				// Reaching the last fetched topic loads the next page
				if (b.getInt("topicid") == lastFetch && mHasMoreItems) {
					// Example: a page ends with topicid 8, so lastFetch is 8. Binding that row
					// starts LoadData with 8 as lastTopicID, and the rows it returns are appended
					// after it.
					LoadData load = new LoadData(context, lastFetch, Integer
							.parseInt(_roomID), this);
					load.execute();
					// cleared until the page arrives, so binding this row again starts no second load
					lastFetch = 0;
				}

				// A new image load starts every time the row is bound, including rebinds of
				// recycled views.
				new Util.LoadImageFromUrlAsync(holder.imgUser).execute(b.getString("userimagepath"));
				holder.txtTitle.setText(b.getString("title"));
				// The view count is shown with a " Viewed" suffix. Love and reply counts are shown
				// as bare numbers.
				holder.txtViewCount.setText(b.getInt("viewcount") + " Viewed");
				holder.txtLoveCount.setText(Integer.toString(b
						.getInt("lovecounttopic")));
				holder.txtReplyCount
						.setText(Integer.toString(b.getInt("replycount")));
				holder.txtUserName.setText(b.getString("username"));
				holder.txtTime.setText(b.getString("time"));
				holder.txtDate.setText(b.getString("date"));

				// The listener is replaced on every bind, so a recycled view opens the bundle of
				// the row it now shows rather than an earlier one.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(), PreReadGalleryActivity.class);
						intent.putExtra("groupid", b.getString("topiclink"));
						
						startActivity(intent);

					}
				});

				return convertView;
			}

			/**
			 * Holds the row's child views, which getView looks up once when it inflates the row
			 * and then reuses.
			 */
			private class ViewHolder {
				public TextView txtDate;
				public TextView txtTitle;
				public TextView txtUserName;
				public TextView txtTime;
				public TextView txtLoveCount;
				public TextView txtReplyCount;
				public ImageView imgUser;
				public TextView txtViewCount;
			}

		}
	}
}
