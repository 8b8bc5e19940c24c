/*
 * Shows a user's kept boards as a two-column grid of album tiles, loaded one page at a time from a
 * web service. onCreate takes the viewed user's ID from the fragment arguments. onCreateView reads
 * the signed-in user's ID from the properties file and starts the first GetAlbumKept fetch, and a
 * touch listener on the scroller starts the next fetch when the bottom is reached. Each fetch
 * downloads a JSONArray off the UI thread, and onPostExecute appends table rows, using _right to
 * carry a half-filled row from one page into the next. _fetching stops the listener from starting
 * a second page while one is loading.
 */
package com.rensavex.android.square;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rensavex.android.R;
import com.rensavex.android.common.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class AlbumActivity extends Fragment{

	/**
	 * Root of the inflated layout. The touch listener, LoadingAlbum and GetAlbumKept all find
	 * their widgets through it, so it must be set in onCreateView before any of them run.
	 */
	private View view;
	/**
	 * _userID is whose kept boards are listed, and stays 0 when no arguments were given; _myID is
	 * the signed-in customer, sent as MyID on every request.
	 */
	private int _userID=0,_myID=0;
	/**
	 * Set when a scroll-triggered page starts loading and cleared at the end of onPostExecute,
	 * whether or not the fetch succeeded.
	 */
	private Boolean _fetching = false;
	/**
	 * Offset of the page to request, kept as text because it goes straight into the query string;
	 * each follow-up fetch adds 6, so "0" becomes "6", then "12".
	 */
	private String _startIndex="0";
	/**
	 * Right-hand slot of the last table row when the previous page ended with a lone left tile; it
	 * is hidden until the next page fills it, and null when the last row is full.
	 */
	private LinearLayout _right = null;
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 Util util = new Util();
		 // Integer.parseInt throws if the CustomerID property is missing or not a number, so a
		 // stored customer ID is needed before this fragment can show.
		 _myID = Integer.parseInt(util.GetPropertiesFile(getActivity()).getProperty("CustomerID"));
		 view = inflater.inflate(R.layout.activity_album, container, false);
		  
		  ScrollView albumScroll = (ScrollView)view.findViewById(R.id.AlbumScroller);
		  GetAlbumKept getalbumkept = new GetAlbumKept();
			// Requests offset 0 as soon as the view exists; the spinner is not shown for this
			// first page.
			getalbumkept.execute(_startIndex);
			
			albumScroll.setOnTouchListener(new View.OnTouchListener() {
	            
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Only drag moves are checked, so scrolling that continues after the finger
	                // lifts does not trigger a check.
	                if (event.getAction() == MotionEvent.ACTION_MOVE) {
	                	TableLayout t = (TableLayout)view.findViewById(R.id.AlbumTable);
	                	int height = t.getHeight();
	                	int scrollCurent = v.getScrollY();
	                	// The bottom edge of the scroller measured inside the table: scrollY 900
	                	// plus a 600 px scroller gives 1500, which equals a 1500 px table only
	                	// when fully scrolled down. The second test below covers a table shorter
	                	// than the scroller, which cannot scroll at all.
	                	int scroll_height = scrollCurent+v.getHeight();
	                	// Load the next page once the bottom is reached
	                	if((height==scroll_height || v.getHeight()>t.getHeight())&&!_fetching){
	                		// Raised before the task starts, so later move events in the same drag
	                		// fail the guard until onPostExecute clears it.
	                		_fetching = true; 
	                		int s_ind = Integer.parseInt(_startIndex);
	                		int newI = s_ind+6;
							_startIndex = Integer.toString(newI);
							GetAlbumKept getalbumkept = new GetAlbumKept();
							getalbumkept.execute(_startIndex);
							LoadingAlbum(true);
	                	}
	                }
	              
	                // Returning false leaves the event to the ScrollView, so it still scrolls
	                // normally.
	                return false;
	            }
	        });
	     
		 return view;
	}

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	     // Fragments get onCreate before onCreateView, so _userID is already set when the first
	     // page is requested; MySquareActivity passes it as an int under "customerid".
	     super.onCreate(savedInstanceState);
	     if (getArguments() != null) {
	    	 _userID = getArguments().getInt("customerid");
	     }
	 }
	 
	 /**
	  * INVISIBLE rather than GONE keeps the spinner's space in the layout, so the list does not
	  * shift when it hides.
	  */
	 private void LoadingAlbum(Boolean IsShow){
		 ProgressBar pg;
		 pg = (ProgressBar)view.findViewById(R.id.AlbumLoading);		
		 if(IsShow){
			 pg.setVisibility(View.VISIBLE);
		 }else{
			 pg.setVisibility(View.INVISIBLE);
		 }
		 
		 
	 }
	 
		private class GetAlbumKept extends AsyncTask<String, Void,JSONArray>{

			@Override
			protected JSONArray doInBackground(String... params) {
				String startIndex = params[0];
				String url = "http://api.example/board/GetKeptSquare?CustomerID="+_userID+"&Startindex="+startIndex+"&AccessKey=YOUR_ACCESS_KEY&MyID="+_myID;
				
				// The result goes to onPostExecute unchanged; a null result leaves the table as it
				// was.
				JSONArray output = new Util().GetJSON(url,true);
				
				return output;
			}
			
			@Override
			protected void onPostExecute(JSONArray keptArr) {
				
				try {
					if(keptArr!=null){
						LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
						TableLayout albumTable = (TableLayout)view.findViewById(R.id.AlbumTable);
						// Each obj_album row has a left slot (AlbumName1, AlbumImage1) and a right
						// slot inside AlbumLayout2 (AlbumName2, AlbumImage2); this row is only
						// added to the table once both are filled or the page ends.
						TableRow row = (TableRow) inflater.inflate(R.layout.obj_album, albumTable, false);
						int start = 0;
				
						// Fill the empty right slot left over from the previous page
						if(_right!=null && keptArr.length()>0){
							String boardName = keptArr.getJSONObject(0).optString("boardName");
							// getJSONArray and getJSONObject(0) throw when a board has no images,
							// which jumps to the catch and leaves the rest of the page unplaced.
							String imagePath = keptArr.getJSONObject(0).getJSONArray("boardImage").getJSONObject(0).optString("imagePath");
							final int boardID = keptArr.getJSONObject(0).optInt("boardID");
							TextView name2 = (TextView)_right.findViewById(R.id.AlbumName2);
							name2.setText(boardName);
							ImageView albumImage2 = (ImageView)_right.findViewById(R.id.AlbumImage2);
							// From Honeycomb on, execute() runs tasks one at a time on a single
							// thread, so the thread pool lets all tile images download in
							// parallel.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								new Util.LoadImageFromUrlAsync(albumImage2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
							}else {
							    new Util.LoadImageFromUrlAsync(albumImage2).execute(imagePath);
							}
							// The board ID is kept in the view's tag, so the click listener reads
							// the ID of the tile that was actually tapped.
							albumImage2.setTag(Integer.toString(boardID));
							albumImage2.setOnClickListener(new View.OnClickListener() {
					            @Override
					            public void onClick(View v) {
					            	String boardID = v.getTag().toString();
					            	Intent seeAllAlbum = new Intent(getActivity(),SeeAllAlbumActivity.class);
					            	seeAllAlbum.putExtra("BoardID", boardID);
					            	seeAllAlbum.putExtra("UserID", Integer.toString(_userID));
					                startActivity(seeAllAlbum);
					            }
					        });
							
							_right.setVisibility(View.VISIBLE);
							// Item 0 already filled the pending slot, so the loop starts placing
							// at item 1.
							start = 1;
						}
						for (int i=start;i<keptArr.length();i++){
							
							String boardName = keptArr.getJSONObject(i).optString("boardName");
							String imagePath = keptArr.getJSONObject(i).getJSONArray("boardImage").getJSONObject(0).optString("imagePath");
							final int boardID = keptArr.getJSONObject(i).optInt("boardID");
							
							// Items alternate left and right counting from start: with start 1,
							// item 1 goes left, item 2 right, item 3 left.
							if((i-start)%2!=0){
								TextView name2 = (TextView)row.findViewById(R.id.AlbumName2);
								name2.setText(boardName);
								ImageView albumImage2 = (ImageView)row.findViewById(R.id.AlbumImage2);
								
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new Util.LoadImageFromUrlAsync(albumImage2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
								}else {
								    new Util.LoadImageFromUrlAsync(albumImage2).execute(imagePath);
								}
								
								
								albumImage2.setTag(Integer.toString(boardID));
								albumImage2.setOnClickListener(new View.OnClickListener() {
						            @Override
						            public void onClick(View v) {
						            	String boardID = v.getTag().toString();
						            	Intent seeAllAlbum = new Intent(getActivity().getApplicationContext(),SeeAllAlbumActivity.class);
						            	seeAllAlbum.putExtra("BoardID", boardID);
						            	seeAllAlbum.putExtra("UserID", Integer.toString(_userID));
						                startActivity(seeAllAlbum);
						            }
						        });
								// The row joins the table once its right slot is filled, then a
								// fresh row is inflated for the next pair.
								albumTable.addView(row);
								row = (TableRow) inflater.inflate(R.layout.obj_album, albumTable, false);
							}else{
								TextView name1 = (TextView)row.findViewById(R.id.AlbumName1);
								name1.setText(boardName);
								ImageView albumImage1 = (ImageView)row.findViewById(R.id.AlbumImage1);
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new Util.LoadImageFromUrlAsync(albumImage1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
								}else {
								    new Util.LoadImageFromUrlAsync(albumImage1).execute(imagePath);
								}
								
								albumImage1.setTag(Integer.toString(boardID));
								albumImage1.setOnClickListener(new View.OnClickListener() {
						            @Override
						            public void onClick(View v) {
						            	String boardID = v.getTag().toString();
						            	Intent seeAllAlbum = new Intent(getActivity(),SeeAllAlbumActivity.class);
						            	seeAllAlbum.putExtra("BoardID", boardID);
						            	seeAllAlbum.putExtra("UserID", Integer.toString(_userID));
						                startActivity(seeAllAlbum);
						            }
						        });
							}
							
						}
						// An empty page changes nothing, so a pending _right waits for the next
						// fetch.
						if(keptArr.length()>0){
							// True when the last item went into a left slot. With 5 items and
							// start 0, 4%2 is 0, so a half row is added and remembered. With 6
							// items and start 0, 5%2 is 1, so _right is cleared. With 1 item and
							// start 1, -1%2 is -1 in Java, so _right is cleared because that item
							// already filled the pending slot.
							if((((keptArr.length()-1-start))%2)==0){
								LinearLayout layOut = (LinearLayout)row.findViewById(R.id.AlbumLayout2);
								// Hidden rather than removed, so the slot keeps its width and the
								// next page can fill it.
								layOut.setVisibility(View.INVISIBLE);
								albumTable.addView(row);
								_right = (LinearLayout)row.findViewById(R.id.AlbumLayout2);
							}else{
								_right = null;
							}
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after success, a null result or a JSON error, so scrolling can always
				// start another fetch.
				_fetching = false;
				LoadingAlbum(false);
			}
		}
}
