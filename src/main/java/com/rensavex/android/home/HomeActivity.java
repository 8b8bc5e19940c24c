/*
 * Runs the home screen: a ViewPager of slides above a three-column grid of category tiles, both
 * fed from lists of Bundles. onCreate checks the network and builds two image fetchers with their
 * own cache folders and sizes. It then sizes the pager and its overlay buttons from the screen
 * width and fills the grid; the slides later load their images through getImageFetcher and
 * getImageFetcherProfile. The pager's list dataPager starts with the stored timeline and grows
 * when the user reaches the third slide from the end, through LoadData, whose results are appended
 * on the UI thread. onResume, onPause and onDestroy switch, flush and close both fetchers in step
 * with the lifecycle.
 */
package com.rensavex.android.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rensavex.android.NetworkPendingActivity;
import com.rensavex.android.R;
import com.rensavex.android.common.DB;
import com.rensavex.android.image.util.ImageCache;
import com.rensavex.android.image.util.ImageFetcher;
import com.rensavex.android.index.IndexCategoryActivity;

import java.util.ArrayList;
import java.util.List;


public class HomeActivity extends FragmentActivity {
	
	/**
	 * Tracks dataPager's size for deciding whether the next arrow shows; set in the adapter
	 * constructor and again after each load.
	 */
	private int NUM_PAGES ;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Slide data shared by the adapter and LoadData; it is null until the adapter is built in
     * onCreate.
     */
    private ArrayList<Bundle> dataPager;
    private TableLayout tableGrid;
    
    /**
     * Separate folder names keep slide images and profile photos in separate caches.
     */
    private static final String IMAGE_CACHE_DIR = "home";
    private static final String IMAGE_CACHE_DIR_PROFILE = "profile";
    
    private ImageFetcher mImageFetcher;
    private ImageFetcher mImageFetcherProfile;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		ConnectivityManager cm =
		        (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		 
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// finish() only schedules closing, so the setup below still runs and the fetchers used by
		// onPause and onDestroy exist.
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			Intent intent = new Intent(HomeActivity.this, NetworkPendingActivity.class);
			startActivity(intent);
			finish();
		}

		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		
		// The main fetcher is given the full screen width, the width each slide picture spans.
		mImageFetcher = new ImageFetcher(this, metrics.widthPixels );
        // The caches are registered with the support fragment manager, while the pager adapter
        // uses the platform manager that the v13 FragmentStatePagerAdapter takes.
        mImageFetcher.addImageCache(this.getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        
        final ImageCache.ImageCacheParams cacheParamsProfile = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR_PROFILE);
		cacheParamsProfile.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		
		// The profile fetcher gets one fifth of the width, matching the square publisher photo in
		// each slide (216 on a 1080-pixel screen).
		mImageFetcherProfile = new ImageFetcher(this,(int)(metrics.widthPixels*0.20f));
        mImageFetcherProfile.addImageCache(this.getSupportFragmentManager(), cacheParamsProfile);
        mImageFetcherProfile.setImageFadeIn(false);
        
		
		mPager = (ViewPager) findViewById(R.id.slideBox_pager);
    	// Base length for the overlay layout, equal to the pager height of width times 1.087; a
    	// 1080-pixel screen gives 1173.
    	int screen_const = (int)(metrics.widthPixels *  1.087f);
    	
    	ViewGroup.LayoutParams pagerLayout = mPager.getLayoutParams();
    	pagerLayout.height = (int)(metrics.widthPixels *  1.087f);

    	final ImageView prevBt = (ImageView)findViewById(R.id.prev_home);
    	// Both arrows are 13 percent of the base, 152 pixels for 1173, and sit at 45 percent of it
    	// vertically, about 528.
    	int prevBtSize = (int)(screen_const*0.13f);
    	ViewGroup.LayoutParams prv = prevBt.getLayoutParams();
    	prv.width 	= prevBtSize ;
    	prv.height = prevBtSize;
    	prevBt.setX(screen_const*0.01f);
    	prevBt.setY(screen_const*0.45f);
    	// The int overload sets image alpha on a 0 to 255 scale; 0 hides the previous arrow
    	// because the pager opens on the first slide.
    	prevBt.setAlpha(0);
    	
    	prevBt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
				// Paging happens on finger-up only; returning true consumes ACTION_DOWN so that
				// the later ACTION_UP reaches this listener, and ViewPager clamps the index, so
				// tapping on the first slide stays there.
				switch (event.getAction()) {
	            case MotionEvent.ACTION_UP:
	            	mPager.setCurrentItem(mPager.getCurrentItem()-1);
	                break;
				}           
	            return true;
	        }
        });
        
    	 final ImageView nextBt = (ImageView)findViewById(R.id.next_home);
    	 ViewGroup.LayoutParams nxt = nextBt.getLayoutParams();
     	 nxt.width 	= prevBtSize ;
     	 nxt.height = prevBtSize;
     	 // The next arrow sits 77.5 percent of the base from the left, about 909 pixels for 1173,
     	 // and starts visible.
     	 nextBt.setX(screen_const*0.775f);
     	 nextBt.setY(screen_const*0.45f);
         
     	 
     	nextBt.setOnTouchListener(new View.OnTouchListener() {
             public boolean onTouch(View v, MotionEvent event) {
 				switch (event.getAction()) {
 	            case MotionEvent.ACTION_UP:
 	            	mPager.setCurrentItem(mPager.getCurrentItem()+1);
 	                break;
 				}           
 	            return true;
 	        }
         });
         
    	// Building the adapter also loads dataPager and sets NUM_PAGES, which onPageSelected
    	// reads.
    	mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
    	
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
        	public void onPageSelected(int position) {
        		// Both arrows are hidden first, then each is shown again only when a slide exists
        		// in its direction.
        		prevBt.setAlpha(0);
        		nextBt.setAlpha(0);
				if(mPager.getCurrentItem()!=0){
					prevBt.setAlpha(255);
				}
				
				// Near the end of the pager: fetch the next topics
				if( dataPager.size()-3 == position){
                    // The trigger is exact equality, so with 10 slides the load starts when
                    // position 7 is selected; the smallest stored id marks where the next batch
                    // begins.
                    int mbID = new DB(HomeActivity.this).GetMinMBIDOfHomeContent();
                    LoadData loadData = new LoadData( mbID ); 
                    loadData.execute();
                    // LoadData runs asynchronously, so this count is read before its results are
                    // appended; onPostExecute updates it.
                    NUM_PAGES = mPagerAdapter.getCount();
				}
				
				// Next shows on every slide except the last counted one; with NUM_PAGES at 10,
				// position 9 keeps it hidden.
				if( mPager.getCurrentItem()!=NUM_PAGES-1){
					nextBt.setAlpha(255);
				}
			}
        	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// While the pager moves, its parent is told not to intercept the swipe and
				// home_scroll is held at the top.
				mPager.getParent().requestDisallowInterceptTouchEvent(true);
				ScrollView sv = (ScrollView)findViewById(R.id.home_scroll);
				sv.scrollTo(0, 0);
			}
        });
        
        
        
        ImageView reloadBt = (ImageView)findViewById(R.id.reload_home);
    	ViewGroup.LayoutParams reload = reloadBt.getLayoutParams();
    	// The reload button is 12.5 percent of the base, 146 pixels for 1173, placed near the
    	// top-right at about (938, 12).
    	int reloadBTSize = (int)(screen_const*0.125f);
    	reload.width 	= reloadBTSize ;
    	reload.height = reloadBTSize;
    	reloadBt.setX(screen_const*0.8f);
    	reloadBt.setY(screen_const*0.01f);
         
   
		tableGrid = (TableLayout)findViewById(R.id.table_grid);
		// Clears any children the layout already holds before the tiles are added.
		tableGrid.removeAllViews();
    	List<Bundle> imageCategoryBundle = new DB(this).GetHomeCategory();
    	
    	final int col = 3;
 		int numItem = imageCategoryBundle.size();

 		// Each tile is a square one third of the screen width; 1080 pixels gives 360.
 		int item_size = metrics.widthPixels/col;
 		
 		final ViewGroup.LayoutParams imgLay = new ViewGroup.LayoutParams(item_size, item_size);
 		int count = 0;
 		// count walks the whole list while i fills at most three cells per row; with 7 categories
 		// the rows hold 3, 3 and 1 tiles.
 		while (count < numItem){
 			TableRow tr = new TableRow(this);
 			tr.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels, item_size));
 			for( int i = 0 ; i< col && count < numItem ; i++, count ++){
 				FrameLayout lay = new FrameLayout(this);
 				lay.setMinimumHeight(item_size);
 				lay.setMinimumWidth(item_size);
 				
 				final Bundle b = imageCategoryBundle.get(count); 
 				 
 				ImageView imgV = new ImageView(this);
 				
 				// Screens of density 1 or lower get a wider left padding and FIT_XY stretching;
 				// denser screens keep the default scale type.
 				if( metrics.density<=1.0f){ 
 					imgV.setPadding(10, 5, 5, 5);
 					imgV.setAdjustViewBounds(true);
 					imgV.setScaleType(ImageView.ScaleType.FIT_XY); 
 				}else{
 					imgV.setPadding(5, 5, 5, 5);
 					imgV.setAdjustViewBounds(true);
 				}
 	            imgV.setLayoutParams(imgLay);
 	           
 	           
 	            // ImageUrl must be present in each category Bundle, since replace is called on it
 	            // directly to escape spaces.
 	            mImageFetcher.loadImage( b.getString("ImageUrl").replace(" ", "%20") , imgV);
 	           
 	            TextView txv = new TextView(this);
 	            txv.setText(b.getString("NameTH"));
 	            txv.setGravity(Gravity.CENTER_HORIZONTAL);
 	            txv.setPadding(0, 10, 0, 0);
 	            txv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
 	            txv.setShadowLayer(10, 0, 0, Color.BLACK);
 	            txv.setTextColor(Color.WHITE);
 	            txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
 	            
 	            lay.addView(imgV);
 	            lay.addView(txv);
 	            
 	            lay.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						default: break;
		            	// Only ACTION_UP opens the category, whatever the position of the default
		            	// branch; CategoryID must hold a decimal integer or parseInt throws.
		            	case MotionEvent.ACTION_UP:
		            		Intent intent = new Intent(HomeActivity.this, IndexCategoryActivity.class);
		    				
		    				intent.putExtra( "categoryid" , 
		    						Integer.parseInt(
		    								b.getString("CategoryID")));
		    				startActivity(intent);
		                    break;
		           	}           
		            return true;
	        	}
			});
 	           
 	            tr.addView(lay);
 			}
 			
 			tableGrid.addView(tr);
 		}
		
	}
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret= false; 
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up navigation goes to the parent activity declared for this one in the manifest.
            NavUtils.navigateUpFromSameTask(this);
            ret = true; // oh yes we did handle it!
            break;
        default: ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        ConnectivityManager cm =
		        (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			Intent intent = new Intent(HomeActivity.this, NetworkPendingActivity.class);
			startActivity(intent);
			finish();
		}else{
			// Re-enables the fetchers that onPause told to stop early; skipped when the activity
			// is finishing for lack of network.
			mImageFetcher.setExitTasksEarly(false);
	        mImageFetcherProfile.setExitTasksEarly(false);
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, both fetchers are told to stop work early and their caches are flushed;
        // onResume undoes the first step.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache(); 
        mImageFetcherProfile.setExitTasksEarly(true);
        mImageFetcherProfile.flushCache(); 
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both caches are closed here, after which neither fetcher is used again.
        mImageFetcher.closeCache();
        mImageFetcherProfile.closeCache();
    }
    
    private ArrayList<Bundle> GetPagerData() {
         
        DB db = new DB(this);
        // The stored timeline becomes the pager's first set of slides.
        ArrayList<Bundle> _data = db.GetHomeContentTimline();
        
        return _data;
    }
    
    private ArrayList<Bundle> GetFetchData(int mbID) {
         
        DB db = new DB(this);
        ArrayList<Bundle> _data = new ArrayList<Bundle>();
        // When the DB call throws (no server, or an answer without topics) this returns the empty list.
        try {
			_data = db.GetNextTopicFromMbID(mbID);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return _data;
    }
    
    public ImageFetcher getImageFetcher() { 
     	return mImageFetcher;
     }
    
    public ImageFetcher getImageFetcherProfile() { 
     	return mImageFetcherProfile;
     }
    
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    	
        /**
         * Because the constructor loads the data, dataPager and NUM_PAGES are set as soon as the
         * adapter exists.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
			dataPager = GetPagerData();
			NUM_PAGES = dataPager.size();
		}

		@Override
        public Fragment getItem(int position) {
            // Each slide is a new fragment whose arguments are the Bundle at that position; the
            // state adapter may destroy and recreate these fragments as the user pages.
            return CopyOfHomeSlideBoxFragment.create(dataPager.get(position));
        }

		@Override
		public int getCount() {
			// Counting dataPager directly lets slides appended by LoadData appear once
			// notifyDataSetChanged is called.
			return dataPager.size();
		} 
    }
    
    private class LoadData extends AsyncTask<Void, Void, List<Bundle>> {
    	private final int mbid;
    	public LoadData( int mbid ) {
			this.mbid = mbid;
		}
        protected List<Bundle> doInBackground(Void... params) {
        	// Runs on a background thread, so the fetch by mbid stays off the UI thread.
        	List<Bundle> bOutput = GetFetchData( mbid );
        	return bOutput;
        } 
        protected void onPreExecute() {
        }
        protected void onPostExecute(List<Bundle> data) {
            super.onPostExecute(data);
            
            // onPostExecute runs on the UI thread, so dataPager is only appended to there; an
            // empty result changes nothing but the refresh.
            for( Bundle f : data ){
            	dataPager.add(f);
            }
            NUM_PAGES = dataPager.size();
            mPagerAdapter.notifyDataSetChanged();
        };
    }
    
}
