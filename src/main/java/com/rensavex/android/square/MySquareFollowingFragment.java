/*
 * Shows a paged list of board posts for one customer and opens a detail screen when a row is
 * tapped. onCreateView builds the list with a loading footer and starts a LoaderPost for the first
 * page. LoaderPost calls GetData on a background thread and appends the results to ListAdapter.
 * When a row near the end is drawn, ListAdapter starts the next page itself. Row thumbnails go
 * through the BitmapManagerMYSQFollowingPost singleton, which downloads on a fixed pool, keeps
 * soft-cached bitmaps, and posts results back to the UI thread.
 */
package com.rensavex.android.square;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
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
import com.rensavex.android.common.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySquareFollowingFragment extends ListFragment  {
		
	/**
	 * Read from the "customerid" argument in onCreate and passed to the adapter and loaders. It
	 * stays 0 when the fragment has no arguments.
	 */
	private int customerID;
	
    private OnFragmentInteractionListener mListener;	
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {            
        	//get my customerID
        	customerID = getArguments().getInt("customerid");
        }    
    }    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ListAdapter la;
		ArrayList<FollowingPostData> fItem = new ArrayList<FollowingPostData>();
		// fItem starts empty and becomes the adapter's backing list, so every item LoaderPost adds
		// lands in it.
		View view = inflater.inflate(R.layout.fragment_my_square_following, container, false);		
		ListView lv = (ListView)view.findViewById(android.R.id.list);
		
		RelativeLayout footerLayout = (RelativeLayout)inflater.inflate(R.layout.list_footer, null);	
		ProgressBar progess=(ProgressBar)footerLayout.findViewById(R.id.marker_progress);
		TextView txtLoading=(TextView)footerLayout.findViewById(R.id.footer);
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		lv.addFooterView(footerLayout);
		la = new ListAdapter(getActivity(),R.layout.my_square_following_listrow,fItem,progess,txtLoading,customerID);
		lv.setAdapter(la);
		//load listview
		LoaderPost load = new LoaderPost(0,customerID,la);
		load.execute();	
		return view;
	}

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; any other activity fails fast here
            // with a descriptive ClassCastException.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does nothing once the fragment is no longer attached to an
        // activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    
	/**
	 * Get following post list data
	 */
	public ArrayList<FollowingPostData> GetData(int customerID, int startIndex) {
		
		// Every failure path returns this list, possibly empty, never null; LoaderPost treats an
		// empty result as the last page.
		ArrayList<FollowingPostData> output = new ArrayList<FollowingPostData>();
		
		try {
			JSONObject jsonObj;
			JSONArray jsonArr;
			// The first page uses a combined response and shows the following posts when there are
			// any, otherwise the customer's own square posts.
			if(startIndex == 0){
				//if got no following post, will show mysquare post
				jsonObj = new Util().GetJSON("http://mobile-api.example/board/GetMySquare?CustomerID="+customerID+"&MyID="+customerID+"&AccessKey=YOUR_ACCESS_KEY&IsNewVersion=true&IsRemoveBoard=true");									
				JSONArray objTemp = jsonObj.optJSONArray("FollowingOutput");
				if(objTemp.length()==0)
					jsonArr = jsonObj.optJSONArray("MySquareOutput");
				else
					jsonArr = jsonObj.optJSONArray("FollowingOutput");
			}else{
				jsonObj = new Util().GetJSON("http://mobile-api.example/board/GetFollowingOutput?CustomerID="+customerID+"&StartIndex="+startIndex+"&accesskey=YOUR_ACCESS_KEY");				
				//if have following post
				JSONArray objTemp = jsonObj.optJSONArray("FollowingOutput");

				if(objTemp.length()==0)
				{
					//no following posts: fall back to mysquare posts at startIndex + 1
					jsonObj = new Util().GetJSON("http://mobile-api.example/board/GetMySquareOutput?CustomerID="+customerID+"&StartIndex="+(startIndex + 1)+"&accesskey=YOUR_ACCESS_KEY&myid="+customerID);
					jsonArr = jsonObj.optJSONArray("MySquareOutput");
				}
				else
					jsonArr = jsonObj.optJSONArray("FollowingOutput");
			}
			
			// Both branches end here; optJSONArray gives null when the chosen key is absent, which
			// the null check below turns into an empty result.
			JSONArray followingPostObj = jsonArr;
			
			if (followingPostObj != null) {
				if (followingPostObj.length() > 0) {
					for (int i = 0; i < followingPostObj.length(); i++) {
						try {
							JSONObject value = followingPostObj.getJSONObject(i);
							// Missing fields become empty strings or 0 through the opt getters.
							// Each item records the startIndex it came from, which ListAdapter
							// later uses to compute the next page's index.
							output.add(new FollowingPostData(value.optString("ImagePath"),value.optString("Title"),value.optString("Description"),value.optInt("BoardDetailID"),value.optString("OriginGroupID"),startIndex));
						} catch (JSONException e) {
							// A malformed entry is skipped and the rest of the array is still
							// read.
							e.printStackTrace();							
						}
					}					
				}
			}
		}catch (Exception e) {
			Log.e("com.megazy.android", "Error getdata mysqfollowing list", e);			
		}
		
		return output;
	}
    
	/**
	 * Fetch bitmap/bitmap cache
	 */
	public enum BitmapManagerMYSQFollowingPost {

        /**
         * A single enum constant holds one shared cache, view map and thread pool for the whole
         * process.
         */
        INSTANCE;

        Bitmap placeholder;

        /**
         * Maps each ImageView to the URL it should show now. Weak keys let recycled or discarded
         * views be collected.
         */
        Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        private final Map<String, SoftReference<Bitmap>> cache
                = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

        /**
         * At most five downloads run at once; further jobs wait in the pool's queue.
         */
        private final ExecutorService pool = Executors.newFixedThreadPool(5);

        public void setPlaceholder(Bitmap bmp) {
            placeholder = bmp;
        }

        public Bitmap getBitmapFromCache(String url) {
            // Returns null both for URLs never cached and for entries whose soft reference has
            // been cleared under memory pressure.
            return ((cache.containsKey(url)) ? cache.get(url).get() : null);
        }

        public void queueJob(final String url, final ImageView imageView, final int width, final int height) {

            /* Create handler in UI thread. */
            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    String tag = imageViews.get(imageView);                    

                    // A recycled row may have been rebound to another URL while this download ran.
                    // The result is applied only if the view still wants this URL, so stale images
                    // never overwrite newer ones.
                    if (tag != null && tag.equals(url)) {

                        if (msg.obj != null) {

                            imageView.setImageBitmap((Bitmap) msg.obj);

                        } else {

                            imageView.setImageBitmap(placeholder);
                            Log.d(null, "fail " + url);

                        }
                    }
                }
            };
            

            pool.submit(new Runnable() {

                @Override
                public void run() {

                    // Runs on a pool thread. A null bitmap from a failed download reaches the
                    // handler and shows the placeholder.
                    final Bitmap bmp = downloadBitmap(url,width,height);

                    Message message = Message.obtain();
                    message.obj = bmp;

                    handler.sendMessage(message);
                }
            });
        }

        public void loadBitmap(final String url, final ImageView imageView, final int width, final int height) {
            // Recorded before the lookup so any earlier pending job for this view sees a different
            // URL and is ignored.
            imageViews.put(imageView, url);
            Bitmap bitmap = getBitmapFromCache(url);                                   
            
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // The placeholder is shown at once so a recycled row never keeps displaying the
                // previous item's image while the download runs.
                imageView.setImageBitmap(placeholder);
                queueJob(url, imageView, width, height);
            }

        }

        final Bitmap downloadBitmap(final String url, final int width, final int height) {

        	try {
        		InputStream in = (InputStream) new URL(url).getContent();
        		Bitmap bitmap = BitmapFactory.decodeStream(in);
        		in.close();
				 //creating thumbnail
				 Bitmap output = ThumbnailUtils.extractThumbnail(bitmap, width, height);
				 
				 //round the corner
	        	 Bitmap bmp = new Util().SetRoundedCornerBitmap(output, 10);
	        	 
	             // Only the final rounded thumbnail is cached, keyed by URL, so later hits skip
	             // decoding, cropping and rounding. The map is synchronized because pool threads
	             // write while the UI thread reads.
	             cache.put(url, new SoftReference<Bitmap>(bmp));
	             
				 return bmp;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 	        			 
            
            return null;
        }
    }
	
	 /**
     * Adapter container class
     */
    private class ListAdapter extends ArrayAdapter<FollowingPostData> {

		private final LayoutInflater inflator;		
		private List<FollowingPostData> followingPostItem;
		/**
		 * Start index of the most recent load that was started, set in LoaderPost.onPreExecute. It
		 * stops repeated getView calls from starting the same page twice.
		 */
		private int currentFetch = 0;
		/**
		 * Turned off only by notifyNoMoreItems, after which no further pages are requested.
		 */
		private Boolean mHasMoreItems = true;
		private final ProgressBar progressBar;
		private final TextView txtLoading;
		private int imgWH;
		private final int customerID;
		
		public ListAdapter(Context context, int textViewResourceId, List<FollowingPostData> followingPostItem, ProgressBar progressBar, TextView txtLoading, int customerID) {
			
			// ArrayAdapter keeps the passed list as its backing store, so add() appends to
			// followingPostItem and size checks in getView see new items.
			super(context, textViewResourceId, followingPostItem);
			
			this.followingPostItem = followingPostItem;
			inflator = ((LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)));

		    // Bitmap manager
			MySquareFollowingFragment.BitmapManagerMYSQFollowingPost.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(), R.drawable.imgbg));
			this.progressBar = progressBar;
			this.txtLoading = txtLoading;
			this.customerID = customerID;
			DisplayMetrics ds = getResources().getDisplayMetrics();
	        // Thumbnails are square and 35% of the screen width, for example 1080 px wide gives
	        // (int)(1080 * 0.35) = 378 px.
	        imgWH = (int)(ds.widthPixels * 0.35f); 						
		}

		public void updateCurrentFetch(int currentFetch) {
			this.currentFetch = currentFetch;
		}

		/**
		 * Called on the UI thread from onPostExecute once a page comes back empty; it turns the
		 * footer into a static end message.
		 */
		public void notifyNoMoreItems() {
			mHasMoreItems = false;
			txtLoading.setText("No more posts");
			progressBar.setVisibility(View.GONE);
		}


		private class ViewHolderMSQFollow{
			public RelativeLayout layout;
			public TextView txtTitle;
			public TextView txtDesc;
			public ImageView imgBD;						
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View vi = convertView;
			ViewHolderMSQFollow holder;

			// Rows are inflated only when there is no recycled view; the holder keeps child view
			// lookups to a single time per row view.
			if (convertView == null) {
				//define view component
				vi = inflator.inflate(com.rensavex.android.R.layout.my_square_following_listrow, null);
				RelativeLayout layout = (RelativeLayout)vi.findViewById(R.id.mysq_following_list_row_lay);
				TextView txtTitle = (TextView)vi.findViewById(R.id.mysq_following_list_row_title);
				TextView txtDesc = (TextView)vi.findViewById(R.id.mysq_following_list_row_desc);
				ImageView imgBD = (ImageView)vi.findViewById(R.id.mysq_following_list_row_img);				
				holder = new ViewHolderMSQFollow();

				holder.layout = layout;
				holder.txtTitle = txtTitle;
				holder.txtDesc = txtDesc;				
				holder.imgBD = imgBD;				
				vi.setTag(holder);

			} else {

				holder = (ViewHolderMSQFollow) vi.getTag();
			}

			//get data in that position
			FollowingPostData fITem = followingPostItem.get(position);
		        
			// Check if we need to request fetch more items
			if (position == followingPostItem.size() -2) {
				if (mHasMoreItems) {
					FollowingPostData fITemList = followingPostItem.get(followingPostItem.size() - 1);
					int fetchCount = fITemList.getFetchID() + 20;
					if (currentFetch != fetchCount) {
						LoaderPost load = new LoaderPost(fetchCount,customerID,this);
						load.execute();
					}
				}
			}
			
			//make temp as final for click item and bind data when click list
			final FollowingPostData temp = fITem;
			//set click listener for layout
			holder.layout.setOnClickListener(new View.OnClickListener() {	

				@Override
				public void onClick(View v) {
					//open detail page
					Intent intent = new Intent(getActivity().getApplicationContext(), MySquareFollowingDetailActivity.class);	
					Bundle b = new Bundle();
					b.putString("imgpath", temp.getImageURL());
					b.putString("title", temp.getTitle());
					b.putString("desc", temp.getDescription());
					b.putString("groupid", temp.getGroupID());
					intent.putExtras(b);
					//start new activity
					startActivity(intent);
				}
			});
			
			// Set text
			holder.txtTitle.setText(fITem.getTitle());
			
			holder.txtDesc.setText(fITem.getDescription());
	                	    
			// Display thumbnail
			holder.imgBD.setTag(fITem.getImageURL());
			BitmapManagerMYSQFollowingPost.INSTANCE.loadBitmap(fITem.getImageURL(), holder.imgBD, imgWH,imgWH);			
			return vi;
		}
	} 
	
	/**
     * AsyncTask for getting new post data
     */
    private class LoaderPost extends AsyncTask<Void, Void, List<FollowingPostData>> {

		private final int startIndex;		
		private final int customerID;		
		private final ListAdapter mAdapter;
		/**
		 * Set on the background thread and read in onPostExecute, which the framework runs
		 * afterwards on the UI thread.
		 */
		private boolean mReachedLastPage;
		

	    public LoaderPost(int startIndex,int customerID, ListAdapter adapter) {
	        this.startIndex = startIndex;	       	        
	        this.mAdapter = adapter;
	        this.customerID = customerID;
	        this.mReachedLastPage = false;
	        
	    }

		@Override
		protected List<FollowingPostData> doInBackground(Void... params) {

			List<FollowingPostData> list = new ArrayList<FollowingPostData>();

			try {				
				// GetData swallows its own errors and returns an empty list, so a failed request
				// is also treated as the last page.
				list = GetData(customerID,startIndex);
				// Check if there are no items fetched
				if (list.size() == 0) {
					mReachedLastPage = true;
				}
			} catch (Exception e) {
				Log.e("com.megazy.com", "Error fetching mysqfollowing list", e);				
			}
			return list;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so currentFetch is updated before
			// any later getView call can check it.
			mAdapter.updateCurrentFetch(startIndex);
		}

		@Override
		protected void onPostExecute(List<FollowingPostData> posts) {
			super.onPostExecute(posts);
			for (FollowingPostData p : posts) {
				// Each add goes through ArrayAdapter into the shared backing list. The single
				// notifyDataSetChanged below then redraws the list.
				mAdapter.add(p);
			}
			mAdapter.notifyDataSetChanged();

			// Check if we have reached the last page
			if (mReachedLastPage) {
				mAdapter.notifyNoMoreItems();
			}
		}
	    
	    
	}
   
}
