/*
 * Shows a fixed set of eleven categories in a swipeable ViewPager, over five rows of background
 * images that slide on an endless loop and ignore touch. Each category is a Bundle of strings in
 * dataPager. A short tap on the pager flips that entry's "chooseCategory" between "false" and
 * "true" and shows or hides the tick image. The GotoHome button requires at least one chosen
 * entry, then shows a progress dialog and runs CheckVersion off the UI thread. CheckVersion
 * prepares home data, records the chosen categories in DB, then opens HomeAppActivity on success
 * or PolicyActivity otherwise and closes this screen.
 */
package com.rensavex.android.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavex.android.PolicyActivity;
import com.rensavex.android.R;
import com.rensavex.android.common.DB;
import com.rensavex.android.common.Util;
import com.rensavex.android.home.HomeAppActivity;

import java.util.ArrayList;

import org.json.JSONException;

public class CategorySelectActivity extends Activity{
	PagerContainer mContainer;
	private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * One Bundle per category holding imageUrl, categoryDetail, position, cateID and
     * chooseCategory, all as strings; list index equals the pager page index, and the adapter,
     * touch handler and CheckVersion all read this list.
     */
    private ArrayList<Bundle> dataPager;
    private LinearLayout animateRight;
	private android.view.animation.Animation animation1;
	private ImageView image;
	/**
	 * Created in the GotoHome click handler just before CheckVersion starts, and dismissed in
	 * onPostExecute, so CheckVersion must only be started from that handler.
	 */
	ProgressDialog progDailog;
    
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_select);
		LinearLayout ly = (LinearLayout)findViewById(R.id.animateRight);
		LinearLayout ly2 = (LinearLayout)findViewById(R.id.animateRight2);
		LinearLayout ly3 = (LinearLayout)findViewById(R.id.animateRow3);
		LinearLayout ly4 = (LinearLayout)findViewById(R.id.animateRow4);
		LinearLayout ly5 = (LinearLayout)findViewById(R.id.animateRow5);
		// TranslateAnimation(fromX, toX, fromY, toY) in pixels: this one moves a row from offset 0
		// to -3000 over 40000 ms, and the next one moves from -3000 back to 0, so neighbouring
		// rows slide in opposite directions.
		TranslateAnimation animationLeftToRight = new TranslateAnimation(0,-3000,0,0);
		animationLeftToRight.setDuration(40000);
		TranslateAnimation animationRightToLeft = new TranslateAnimation(-3000,0,0,0);
		animationRightToLeft.setDuration(40000);
		// Rows 1, 3 and 5 share one animation instance and rows 2 and 4 share the other, so each
		// group stays in step.
		ly.startAnimation(animationLeftToRight);
		ly2.startAnimation(animationRightToLeft);
	    ly3.startAnimation(animationLeftToRight); 
		ly4.startAnimation(animationRightToLeft); 
	    ly5.startAnimation(animationLeftToRight);
	    
	    // Background rows only animate; user scrolling is blocked
	    HorizontalScrollView hs = (HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
	    HorizontalScrollView hs2 = (HorizontalScrollView)findViewById(R.id.horizontalScrollView2);
	    HorizontalScrollView hs3 = (HorizontalScrollView)findViewById(R.id.horizontalScrollView3);
	    HorizontalScrollView hs4 = (HorizontalScrollView)findViewById(R.id.horizontalScrollView4);
	    HorizontalScrollView hs5 = (HorizontalScrollView)findViewById(R.id.horizontalScrollView5);
	    // Returning true consumes every touch event, so the scroll view never scrolls from a
	    // finger; only the animations move the rows.
	    hs.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	          return true;
	        }

	      });
	    hs2.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	          return true;
	        }

	      });
	    hs3.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	          return true;
	        }

	      });
	    hs4.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	          return true;
	        }

	      });
	    hs5.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	          return true;
	        }

	      });
	    animationLeftToRight.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
               
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
            	// Restarting the finished animation on its own rows makes the slide loop forever;
            	// each restart begins again at offset 0.
            	ly.startAnimation(animation);
            	ly3.startAnimation(animation);
        		ly5.startAnimation(animation);
            }
        });
        animationRightToLeft.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
            	// Same looping as above for the second group, which starts again at offset -3000.
            	ly2.startAnimation(animation);
            	ly4.startAnimation(animation);
            }
        });
        
        
		// Categories are built here in a fixed order; "position" matches the list index and
		// "cateID" is position plus one, which ScreenSlidePageFragment uses to pick a drawable.
		dataPager = new ArrayList<Bundle>();
		Bundle b;
		b = new Bundle();
		b.putString("imageUrl","http://image-3.media.example/square/cat-6/decorhomeimagecrop1490221347726mSq.jpg");
		b.putString("categoryDetail","กินเที่ยว");
		b.putString("chooseCategory","false");
		b.putString("position","0");
		b.putString("cateID","1");
		dataPager.add(b);
		b = new Bundle();
		b.putString("imageUrl", "http://image-6.media.example/square/cat-20/traveloutdoorsimagecrop1605651459154mSq.jpg");
		b.putString("categoryDetail","ดูดี");
		b.putString("chooseCategory","false");
		b.putString("position","1");
		b.putString("cateID","2");
		dataPager.add(b);
		b = new Bundle();
		b.putString("imageUrl","http://image-4.media.example/square/cat-13/designimagecrop1566731355136mSq.jpg");
		b.putString("categoryDetail","มีสุข");
		b.putString("chooseCategory","false");
		b.putString("position","2");
		b.putString("cateID","3");
		dataPager.add(b);
		b = new Bundle();
		b.putString("imageUrl","http://image-6.media.example/square/cat-39/Hot-Sexy-ImageCrop_1_39828-13-37636mSq.jpg");
		b.putString("categoryDetail","ตกแต่ง");
		b.putString("chooseCategory","false");
		b.putString("position","3");
		b.putString("cateID","4");
		dataPager.add(b);
		b = new Bundle();
		b.putString("imageUrl", "http://image-1.media.example/square/cat-31/womansfashionaccessoriesimagecrop651457586mSq.jpg");
		b.putString("categoryDetail","Gadget");
		b.putString("chooseCategory","false");
		b.putString("position","4");
		b.putString("cateID","5");
		dataPager.add(b);
		b = new Bundle();
		b.putString("imageUrl", "http://image-1.media.example/square/cat-31/womansfashionaccessoriesimagecrop651457586mSq.jpg");
		b.putString("categoryDetail","News");
		b.putString("chooseCategory","false");
		b.putString("position","5");
		b.putString("cateID","6");
		dataPager.add(b);
		b = new Bundle();
		b.putString("imageUrl", "http://image-1.media.example/square/cat-31/womansfashionaccessoriesimagecrop651457586mSq.jpg");
		b.putString("categoryDetail","ความรัก");
		b.putString("chooseCategory","false");
		b.putString("position","6");
		b.putString("cateID","7");
		dataPager.add(b);
		b = new Bundle();
		b.putString("imageUrl", "http://image-1.media.example/square/cat-31/womansfashionaccessoriesimagecrop651457586mSq.jpg");
		b.putString("categoryDetail","Hobbies");
		b.putString("chooseCategory","false");
		b.putString("position","7");
		b.putString("cateID","8");
		dataPager.add(b);
		b = new Bundle();
		b.putString("imageUrl", "http://image-1.media.example/square/cat-31/womansfashionaccessoriesimagecrop651457586mSq.jpg");
		b.putString("categoryDetail","Shopping");
		b.putString("chooseCategory","false");
		b.putString("position","8");
		b.putString("cateID","9");
		dataPager.add(b);
		b = new Bundle();
		b.putString("imageUrl", "http://image-1.media.example/square/cat-31/womansfashionaccessoriesimagecrop651457586mSq.jpg");
		b.putString("categoryDetail","งาน & เงิน");
		b.putString("chooseCategory","false");
		b.putString("position","9");
		b.putString("cateID","10");
		dataPager.add(b);
		b = new Bundle();
		b.putString("imageUrl", "http://image-1.media.example/square/cat-31/womansfashionaccessoriesimagecrop651457586mSq.jpg");
		b.putString("categoryDetail","แม่ลูก");
		b.putString("chooseCategory","false");
		b.putString("position","10");
		b.putString("cateID","11");
		dataPager.add(b);
		
		// GotoHome requires a chosen category: with none, it shows an alert and stays; otherwise
		// it blocks with a progress dialog while CheckVersion writes the choices.
		TextView gotoHome = (TextView)findViewById(R.id.GotoHome);
		gotoHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					boolean chooseCate = false;
					// Every entry is checked and logged with no early exit; one "true" entry is
					// enough to set chooseCate.
					for(int i = 0;i < dataPager.size();i++){
						Log.e("tle",dataPager.get(i).get("chooseCategory")+"");
						if(dataPager.get(i).get("chooseCategory").equals("true")) {
							 chooseCate = true;
							}
						}
					if(!chooseCate){
						AlertDialog.Builder builder = new AlertDialog.Builder(CategorySelectActivity.this);
						builder.setMessage("โปรดเลือกหมวดหมู่");
						builder.setTitle("Information");
						Dialog dialog = builder.create();
						dialog.show();
					}else{
					    progDailog = ProgressDialog.show(CategorySelectActivity.this, "", "ลง App ครั้งแรกรอ 15-30 วินาที ขณะนี้กำลังโหลดและสร้างข้อมูล", true);
						new CheckVersion().execute();
				}
			}

		});
		
		
		TextView textView;
		textView = (TextView)findViewById(R.id.categoryDetail);
		// The pager opens on page 0, so the label starts with the first category's text.
		textView.setText(dataPager.get(0).getString("categoryDetail"));
		mContainer = (PagerContainer) findViewById(R.id.pager_container);

		mPager = mContainer.getViewPager();
		mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		// Setting the offscreen limit to the page count (11) keeps every page's fragment alive, so
		// swiping never destroys and rebuilds a page.
		mPager.setOffscreenPageLimit(mPagerAdapter.getCount());
	    mPager.setPageMargin(15);
	    // Turning off child clipping lets neighbouring pages draw past the pager's bounds,
	    // together with the 15px page margin.
	    mPager.setClipChildren(false);
	   

		// A touch that moves less than 60px counts as a tap and toggles the current category
		mPager.setOnTouchListener(new View.OnTouchListener() {
		    // Per-gesture state: touchStart stays true only while the finger has not strayed more
		    // than 60px horizontally from where it went down.
		    boolean touchStart = false;
		    int delay = 0;
		    int currentPosX = 0;
		    int lastPosX = 0;
		    int distancePosx = 0;

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // ACTION_DOWN records the start x and arms the tap.
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            currentPosX = (int) event.getX();
		            touchStart = true;
		        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
		        	lastPosX = (int) event.getX();
		        	// Example: down at x=200, move to x=230 gives a distance of 30, so it is still
		        	// a tap; a move to x=270 gives 70 > 60 and disarms it until the next
		        	// ACTION_DOWN.
		        	distancePosx = currentPosX - lastPosX;
		        	distancePosx = Math.abs(distancePosx);
		        	if(distancePosx > 60){
		        		touchStart = false;
		        	}
		        	// On each page change the label shows the new page's category text and the
		        	// tick image reflects that page's chooseCategory value.
		        	mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
		        		 @Override
		                 public void onPageSelected(int position) {
		        			 TextView textView = (TextView)findViewById(R.id.categoryDetail);
		     				 textView.setText(dataPager.get(position).getString("categoryDetail"));
		     				if(dataPager.get(position).getString("chooseCategory") == "false"){
		     					ImageView chooseCategory = (ImageView)findViewById(R.id.choose_category);
		     					 chooseCategory.setVisibility(View.INVISIBLE);
		     				}else{
		     					ImageView chooseCategory = (ImageView)findViewById(R.id.choose_category);
		     					 chooseCategory.setVisibility(View.VISIBLE);
		     				}
		        		}
		             });
		        }else if(event.getAction() == MotionEvent.ACTION_UP){
		        	 // Only a gesture that never moved more than 60px toggles the current page; a
		        	 // real swipe reaches ACTION_UP with touchStart false and changes nothing.
		        	 if (touchStart) {
		        		 // A new Bundle copies the four fixed fields and gets the flipped flag,
		        		 // then replaces the list entry; fragments already built keep their
		        		 // original argument Bundle.
		        		 Bundle bun = new Bundle();
		        		 bun.putString("imageUrl",dataPager.get(mPager.getCurrentItem()).getString("imageUrl"));
		        		 bun.putString("categoryDetail",dataPager.get(mPager.getCurrentItem()).getString("categoryDetail"));
		        		 bun.putString("position",dataPager.get(mPager.getCurrentItem()).getString("position"));
		        		 bun.putString("cateID",dataPager.get(mPager.getCurrentItem()).getString("cateID"));
		        		
		        		if(dataPager.get(mPager.getCurrentItem()).getString("chooseCategory") == "false"){
		        			ImageView chooseCategory = (ImageView)findViewById(R.id.choose_category);
		        			chooseCategory.setVisibility(View.VISIBLE);
		        			bun.putString("chooseCategory","true");
		        			dataPager.set(mPager.getCurrentItem(), bun);
		        			}else{
		        			ImageView chooseCategory = (ImageView)findViewById(R.id.choose_category);
		        			chooseCategory.setVisibility(View.INVISIBLE);
		        			bun.putString("chooseCategory","false");
		        			dataPager.set(mPager.getCurrentItem(), bun);
		            	}
		                 // Returning false in every branch leaves the event to the ViewPager, so
		                 // swiping still works alongside the tap detection.
		                 return false;
		             }
		        }
		        return false;
		    }
		});
		
	}
	
	/**
	 * Runs the database work off the UI thread; the Boolean result picks the next screen in
	 * onPostExecute.
	 */
	private class CheckVersion extends AsyncTask<Void,Void,Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false unless every step below succeeds, so any exception or a CustomerID of
			// "0" leads to PolicyActivity.
			Boolean status = false;
			DB db = new DB(CategorySelectActivity.this);
			try {
				Util util = new Util();
				boolean is_CustIDExists = true;
				String CustID = util.GetPropertiesFile(CategorySelectActivity.this).getProperty("CustomerID");
				// A CustomerID of "0" (case-insensitive) skips all database work, so nothing is
				// written and the result stays false.
				if(CustID.equalsIgnoreCase("0")){
					is_CustIDExists = false;
			 	}
				if (is_CustIDExists) {
					// Home data is prepared before the follow flags are written, then each chosen
					// category is recorded by its categoryDetail text with the value 1.
					db.InitHomeData();
					for(int i = 0;i < dataPager.size();i++){
						if(dataPager.get(i).get("chooseCategory") == "true") {
							db.UpdateCategoryFollow(dataPager.get(i).getString("categoryDetail"), 1);
						}
					}
					status = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Intent intent = new Intent();
			// Runs on the UI thread: true opens HomeAppActivity and false opens PolicyActivity;
			// the progress dialog is dismissed first, and finish() removes this screen so Back
			// does not return to it.
			if (result) 
				intent = new Intent(CategorySelectActivity.this,HomeAppActivity.class);
			else 
				intent = new Intent(CategorySelectActivity.this,PolicyActivity.class);
			progDailog.dismiss();
			startActivity(intent);
			CategorySelectActivity.this.finish();
		}
		
	}
	
	 /**
     * A simple pager adapter that represents one ScreenSlidePageFragment per
     * category, in sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Builds one page fragment per dataPager entry on demand.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The Bundle at that index becomes the fragment's arguments, so page content follows
            // the list order.
            return ScreenSlidePageFragment.create(dataPager.get(position));
        }

        @Override
        public int getCount() {
            // Page count follows the list size, 11 here.
            return dataPager.size();
        }
    }
}
