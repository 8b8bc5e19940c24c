/*
 * Shows a paged list of a customer's friends, each row with a name and a rounded profile
 * thumbnail, and opens a friend's square page on tap. The fragment reads the customer ID from its
 * arguments, builds an adapter over an empty list and starts a loader for the first page. Each
 * loader fetches a page of JSON in the background and appends it to the adapter. The adapter
 * starts the next page when the second-to-last row is drawn, and marks the footer as finished once
 * a page returns fewer than 20 friends. Thumbnails go through a shared enum singleton that caches
 * bitmaps by URL and downloads misses on a five-thread pool.
 */
package com.rensavex.android.square;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class MySquareFriendFragment extends ListFragment {
    
    private OnFragmentInteractionListener mListener;
    private int customerID;
    /**
     * Single shared image loader for the friend rows; its cache, pool and view map live as long as
     * the process and are shared by every adapter that uses it.
     */
    public static enum BitmapManagerMYSQFriend {
    	INSTANCE;
        Bitmap placeholder;
        /**
         * Maps each ImageView to the URL it was last asked to show. Weak keys let discarded row
         * views drop out, and a finished download uses this map to tell whether its view has since
         * been reused for another friend.
         */
        Map<ImageView, String> imageViews = Collections
                .synchronizedMap(new WeakHashMap<ImageView, String>());
        /**
         * Soft references let the system reclaim cached thumbnails under memory pressure, so a key
         * that is present can still yield null.
         */
        private final Map<String, SoftReference<Bitmap>> cache;
        private final ExecutorService pool;

        BitmapManagerMYSQFriend() {
            cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
            pool = Executors.newFixedThreadPool(5);
        }

        public void setPlaceholder(Bitmap bmp) {
            placeholder = bmp;
        }

        /**
         * Returns null both when the URL was never loaded and when its soft reference has been
         * cleared, so callers treat both as a miss.
         */
        public Bitmap getBitmapFromCache(String url) {
            if (cache.containsKey(url)) {
                return cache.get(url).get();
            }

            return null;
        }

        /**
         * Called from loadBitmap on the UI thread, so the Handler below binds to that thread's
         * looper and handleMessage runs where views may be touched.
         */
        public void queueJob(final String url, final ImageView imageView,
                final int width, final int height) {
            /* Create handler in UI thread. */
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // A recycled row may have been bound to another URL while this download ran;
                    // only the view's current URL is applied, so a late result never overwrites a
                    // newer friend's picture.
                    String tag = imageViews.get(imageView);
                    if (tag != null && tag.equals(url)) {
                        // A null bitmap means downloadBitmap failed, so the placeholder is shown
                        // again.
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
                    // Runs on a pool thread; at most five downloads proceed at once and the rest
                    // wait in the pool's queue.
                    final Bitmap bmp = downloadBitmap(url, width, height);
                    Message message = Message.obtain();
                    message.obj = bmp;
                    handler.sendMessage(message);
                }
            });
        }

        /**
         * Records the view's URL before anything else, so any earlier pending download for the
         * same view is ignored when it arrives.
         */
        public void loadBitmap(String url, ImageView imageView, int width,
                int height) {
            imageViews.put(imageView, url);
            Bitmap bitmap = getBitmapFromCache(url);

            // check in UI thread, so no concurrency issues
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageBitmap(placeholder);
                // Each miss queues its own download, even if the same URL is already in flight for
                // another row.
                queueJob(url, imageView, width, height);
            }
        }

        /**
         * Fetches the image, scales it to exactly width by height without filtering, rounds its
         * corners with radius 5 and caches the result under the URL. Returns null on a malformed
         * URL or an I/O error.
         */
        final Bitmap downloadBitmap(String url, int width, int height) {
            try {
                URL thumb_u = new URL(url);
    			InputStream in = (InputStream) thumb_u.getContent();
    			Bitmap thumb = BitmapFactory.decodeStream(in);
    			in.close();
    			Bitmap thumbScale = Bitmap.createScaledBitmap(thumb, width, height, false);
    			Bitmap curThumb = new Util().SetRoundedCornerBitmap(thumbScale, 5);
    			cache.put(url, new SoftReference<Bitmap>(curThumb));
    	        return curThumb;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            
            return null;
        }
    }

    public MySquareFriendFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments customerID stays 0, and that value is then used in every request.
        if (getArguments() != null) {
            customerID = getArguments().getInt("customerid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// This list is handed to the adapter and grows as pages arrive, because ArrayAdapter.add
    	// appends to the list it was built with.
    	List<MySqFriendData> data = new ArrayList<MySqFriendData>();
        View view = inflater.inflate(R.layout.fragment_my_square_friend, container, false);
        ListView lv = (ListView) view.findViewById( android.R.id.list);
    	RelativeLayout footerLayout = (RelativeLayout) inflater.inflate(R.layout.list_footer, null);
		ProgressBar progess = (ProgressBar) footerLayout.findViewById(R.id.marker_progress);
		TextView txtLoading = (TextView) footerLayout.findViewById(R.id.footer);
        // The footer is added before setAdapter, which older ListView versions require. It holds
        // the progress bar and label that notifyNoMoreItems updates.
        lv.addFooterView(footerLayout);
        ListFriendAdapter la = new ListFriendAdapter(this.getActivity(), R.layout.my_square_friend_listrow, data, progess, txtLoading, customerID);
        lv.setAdapter(la);
        // The first page starts at index 0; later pages are started from getView.
        LoaderFriend load = new LoaderFriend(0, customerID, la);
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
        
        // The host activity must implement the listener; otherwise attaching fails with a
        // ClassCastException naming the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
     * Fetches one page of friends starting at startIndex and turns each entry of the "Friend"
     * array into a MySqFriendData. Returns an empty list when the response is null or has no such
     * array, and skips entries that cannot be read as objects; missing fields become 0 or empty
     * strings.
     */
    private ArrayList<MySqFriendData> GetData(int customerID, int startIndex){
		int userID = 0;
		ArrayList<MySqFriendData> output = new ArrayList<MySqFriendData>();
    	Util util = new Util();
    	JSONObject jsonObj = util.GetJSON("http://api.example/board/GetFriendSquare?CustomerID=" + customerID + "&StartIndex=" + startIndex + "&accesskey=YOUR_ACCESS_KEY");
    	if(jsonObj != null){
    		JSONArray friendObj = jsonObj.optJSONArray("Friend");
    		if (friendObj != null) {
				for (int i = 0; i < friendObj.length(); i++) {
					JSONObject value;
					try {
						value = friendObj.getJSONObject(i);
						userID = value.optInt("userID");
						String userName = value.optString("userName");
						String imgProfile = value.optString("ImageProfile");

						output.add(new MySqFriendData(userID,userName,imgProfile));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
    		}
    	}
    	return output;
    }
    
    /**
     * Loads one page of friends off the UI thread and appends it to the adapter; each instance is
     * executed once.
     */
    private class LoaderFriend extends AsyncTask<Void, Void, List<MySqFriendData>>
    {
    	private final int startIndex;
        private final ListFriendAdapter mAdapter;
    	private final int customerID;
    	private boolean mReachedLastPage;

    	public LoaderFriend(int startIndex, int customerID, ListFriendAdapter adapter)
    	{
    		this.startIndex = startIndex;
    	    this.mAdapter = adapter;
            this.customerID = customerID;
            this.mReachedLastPage = false;
    	}
    	
    	@Override
        protected List<MySqFriendData> doInBackground(Void... params)
        {
    		List<MySqFriendData> list = new ArrayList<MySqFriendData>();
            try
            {
                list = GetData(customerID, startIndex);
                // A full page holds 20 friends, so a shorter page is taken as the end. For
                // example, 13 results mark the last page, while exactly 20 leads to one more
                // request.
                if (list.size() < 20) {
                    mReachedLastPage = true;
                }
            }
            catch (Exception e)
            {
                // On failure the empty list is returned and mReachedLastPage stays false, so
                // nothing is added and the footer keeps showing progress.
                Log.e("com.example.android", "Error fetching mysq friend list", e);
            }
            return list;
        }
    	
    	@Override
        protected void onPreExecute()
        {
            // Runs synchronously inside execute on the UI thread, so the adapter knows this start
            // index before getView can run again. This stops a second loader for the same page.
            mAdapter.updateCurrentFetch(startIndex);
        }
    	
    	@Override
        protected void onPostExecute(List<MySqFriendData> friends)
        {
            super.onPostExecute(friends);
            for (MySqFriendData f : friends)
            {
            	this.mAdapter.add(f);
            }
            this.mAdapter.notifyDataSetChanged();

            if (this.mReachedLastPage)
            {
            	this.mAdapter.notifyNoMoreItems();
            }
        }
    }
    
    /**
     * Binds friend rows, owns the footer state and starts loading later pages as the user scrolls.
     */
    private class ListFriendAdapter extends ArrayAdapter<MySqFriendData>
    {
    	private final LayoutInflater inflator;
    	/**
    	 * Same list object the ArrayAdapter holds, so it reflects every add made by the loaders.
    	 */
    	private List<MySqFriendData> friendDatas;
    	int imgWH = 0;
    	private final TextView txtLoading;
        private final ProgressBar progessBar;
        private final int customerID;

        /**
         * Becomes false once a short page arrives and never resets, which stops any further
         * paging.
         */
        private Boolean mHasMoreItems = true;
        /**
         * Start index of the most recently started page; getView compares against it to avoid
         * starting the same page twice.
         */
        private int currentFetch = 0;

    	public ListFriendAdapter(Context context, int textViewResourceId, List<MySqFriendData> objects, ProgressBar progressBar, TextView txtLoading, int customerID) {
    		super(context, textViewResourceId, objects);
    		this.friendDatas = objects;
    		this.inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		// Every adapter construction replaces the shared placeholder in the singleton loader.
    		MySquareFriendFragment.BitmapManagerMYSQFriend.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(), R.drawable.imgbgfreind));
    		this.txtLoading = txtLoading;
            this.progessBar = progressBar;
            this.customerID = customerID;
            DisplayMetrics ds = getResources().getDisplayMetrics();
			// Thumbnails are square at a fifth of the screen width; for example, a 1080-pixel-wide
			// screen gives 216 by 216.
			this.imgWH = (int) (ds.widthPixels * 0.2f);
		}

    	public void updateCurrentFetch(int currentFetch)
        {
            this.currentFetch = currentFetch;
        }
    	
    	public void notifyNoMoreItems()
        {
            this.mHasMoreItems = false;
            this.txtLoading.setText("No more friends");
            this.progessBar.setVisibility(View.GONE);
        }
    	
    	@Override
		public View getView(int position, View convertView, ViewGroup parent)
    	{
    		ViewHolderMSQFriend holder;
    		// Inflates a row only when no recycled view is offered, and keeps its child views in a
    		// holder on the tag so reused rows skip the lookups.
    		if (convertView == null)
            {
    			convertView = inflator.inflate(R.layout.my_square_friend_listrow,null);
                
    			holder = new ViewHolderMSQFriend();
    			holder.layout = (RelativeLayout) convertView.findViewById(R.id.mysq_friend_list_row_lay);
            	holder.imgBD = (ImageView) convertView.findViewById(R.id.mysq_friend_list_row_img); 
            	holder.txtTitle = (TextView) convertView.findViewById(R.id.mysq_friend_list_row_title);
            	convertView.setTag(holder);
            }
            else
            {
            	holder = (ViewHolderMSQFriend) convertView.getTag();
            }
    		
    		final MySqFriendData friend = friendDatas.get(position);
    		// Load the next page when the second-to-last row is shown
    		if (position == (friendDatas.size() - 2) && mHasMoreItems)
            {
    			// Next page index from the current size. For example, sizes 20 to 39 give 20, and
    			// size 40 gives 40.
    			int fetchIndex = (friendDatas.size() / 20) * 20;
    			// Once a page is requested, onPreExecute has set currentFetch to its index. For
    			// example, with 20 rows the first display of row 18 starts a load from 20, and
    			// later displays of row 18 find currentFetch at 20 and do nothing.
    			if (this.currentFetch != fetchIndex) {
    				LoaderFriend load = new LoaderFriend(fetchIndex, customerID, this);
     		        load.execute();
    			}
           }
    		
    		holder.txtTitle.setText(friend.getUserName());
    		// The same ImageView may come back for another friend; loadBitmap re-registers it
    		// under the new URL.
    		MySquareFriendFragment.BitmapManagerMYSQFriend.INSTANCE.loadBitmap(friend.getImageProfile(), holder.imgBD, imgWH, imgWH);
    		holder.layout.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
    	            Intent intent = new Intent(getActivity(), MySquareActivity.class);
			        Bundle b = new Bundle();
			        // customerid is the tapped friend; MyID is the customer whose list this is.
			        b.putString("customerid", Integer.toString(friend.getUserID()));
			        b.putInt("MyID", customerID);
			        intent.putExtras(b); 
			        startActivity(intent);
    	        }
    	     });
    		
    		return convertView;
    	}
    	
    	/**
    	 * Holds a row's child views so getView finds them without searching the layout again.
    	 */
    	private class ViewHolderMSQFriend
    	{
    		public TextView txtTitle;
        	public ImageView imgBD;
			public RelativeLayout layout;
    	}
    }
    
}
